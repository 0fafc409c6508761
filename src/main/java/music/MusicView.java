/*
 * View contract a music presenter drives: play state, track label, shuffle, repeat and status
 * display.
 */
package music;

import app.presenter.PresenterView;

public interface MusicView extends PresenterView {

    void setPlaying(boolean playing);

    void showTrack(String label);

    void setShuffle(boolean shuffle);

    void setRepeat(boolean repeat);

    void showStatus(String status, boolean show);
}
