/*
 * Turns media-button key events into numeric player commands for RunnerBackgroundService. Static
 * fields shared by all receiver instances pair each key press with its release, and a command is
 * usually sent on release. Events that are not newer than the last one handled are dropped.
 */
package com.pelvivio.aps.runner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;

import app.launcher.PlayerServiceLauncher;

public class RemoteControlReceiver
        extends BroadcastReceiver
{
    /**
     * These fields are static so that press state survives from one receiver instance to the next.
     */
    private static  long lastEventTime = 0;
    private static int lastKeyCode = 0;

    private  void sendPlayerCommand(Context context, int playerCommand) {
        // Commands are dropped while the service has no live instance, so a button press never
        // starts the service.
        if (!RunnerBackgroundService.hasLiveInstance()) {
            return;
        }
        Intent intent = new Intent(context, RunnerBackgroundService.class);
        intent.putExtra("EXTRA_PLAYER_COMMAND", playerCommand);
        PlayerServiceLauncher.start(intent, context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!"android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        // An event with the same or an earlier time than the last one handled is a repeat delivery
        // and is ignored.
        if ((keyEvent == null) || (keyEvent.getEventTime() <= lastEventTime)) {
            return;
        }
        lastEventTime = keyEvent.getEventTime();
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Holding the headset button sends command 4 at repeat 10. Repeat 11 then clears
            // lastKeyCode, so the release sends nothing more. A release at exactly repeat 10 still
            // matches the stored key and also sends command 10.
            if (keyEvent.getRepeatCount() > 10) {
                lastKeyCode = 0;
            } else {
                lastKeyCode = keyEvent.getKeyCode();
                // A long press on the headset button skips ahead
                if (KeyEvent.KEYCODE_HEADSETHOOK == keyEvent.getKeyCode()) {
                    if (keyEvent.getRepeatCount() == 10) {
                        sendPlayerCommand(context, 4);
                    }
                }
            }
        } else {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // A release that doesn't match the last pressed key, or that follows a cleared
                // long press, is ignored.
                if (lastKeyCode != keyEvent.getKeyCode()) {
                    return;
                }
                lastKeyCode = 0;
                if ((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyEvent.getKeyCode()) ||
                        (KeyEvent.KEYCODE_HEADSETHOOK == keyEvent.getKeyCode())) {
                    // Play/pause and a short headset press both send command 10. Previous sends 3,
                    // and next sends 4, the same command as a long headset press.
                    sendPlayerCommand(context, 10);
                } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyEvent.getKeyCode()) {
                    sendPlayerCommand(context, 3);
                } else if (KeyEvent.KEYCODE_MEDIA_NEXT == keyEvent.getKeyCode()) {
                    sendPlayerCommand(context, 4);
                }
            }
        }
    }
}
