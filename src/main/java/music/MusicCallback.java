/*
 * Presenter contract that takes incoming Messages and reloads settings from a Context.
 */
package music;

import android.content.Context;
import android.os.Message;

import app.presenter.Presenter;

public interface MusicCallback extends Presenter {

    void handleMessage(Message msg);

    void loadSettings(Context context);
}
