package app.playlist;

import android.content.Context;
import android.content.Intent;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;

import app.launcher.PlayerServiceLauncher;

/**
 * Lets a track preview hold the workout's music: a preview that starts sends its player command
 * (2, pause) to a running RunnerBackgroundService. The music stays paused when the preview stops;
 * the music bar resumes it.
 */
public class PlaybackNotifier {

    private final Context context;

    public PlaybackNotifier(Context context) {
        this.context = context;
    }

    public void notifyStarted(int playerCommand) {
        if (RunnerBackgroundService.hasLiveInstance()) {
            Intent intent = new Intent(context, RunnerBackgroundService.class);
            intent.putExtra("EXTRA_PLAYER_COMMAND", playerCommand);
            PlayerServiceLauncher.start(intent, context);
        }
    }

    public void notifyStopped(int playerCommand) {
    }
}
