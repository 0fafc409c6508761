/*
 * Drives a MusicView from Messages and shared preferences. The constructor seeds musicEnabled from
 * the default preferences, handleMessage switches on msg.arg1, and loadSettings rereads a
 * preference, pushes it to the view and updates musicEnabled for later status messages. Both
 * methods cast the inherited view field to MusicView, so a MusicView must be attached first.
 */
package music;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import app.presenter.BasePresenter;
import app.settings.SettingsKeys;

public class MusicPresenter extends BasePresenter implements MusicCallback {

    private boolean musicEnabled;

    public MusicPresenter(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        musicEnabled = prefs.getBoolean("settings_music", true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once before the switch; only the status and track cases use it, and it is null when
        // the bundle has no such key.
        String arg = msg.getData().getString("BUNDLE_KEY_STRING_PARAMETER");
        // Any arg1 value not listed matches no case and the message is ignored.
        switch (msg.arg1) {
            case 131074:
                ((MusicView) view).setPlaying(false);
                break;

            case 131075:
                ((MusicView) view).setPlaying(false);
                break;

            case 131076:
                ((MusicView) view).setPlaying(true);
                break;

            case 131077:
            case 131078:
                ((MusicView) view).setPlaying(true);
                break;

            case 131079:
                ((MusicView) view).showStatus(arg, musicEnabled);
                break;

            case 131080:
                ((MusicView) view).showTrack(arg);
                break;
        }
    }

    @Override
    public void loadSettings(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // One flag drives repeat, status visibility and shuffle together, and it defaults to true
        // when the key is missing.
        boolean enabled = prefs.getBoolean(SettingsKeys.musicKey, true);
        ((MusicView) view).setRepeat(enabled);
        ((MusicView) view).showStatus(null, enabled);
        ((MusicView) view).setShuffle(enabled);
        this.musicEnabled = enabled;
    }
}
