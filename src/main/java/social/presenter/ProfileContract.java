/*
 * Presenter contract adding one operation that loads a user's profile.
 */
package social.presenter;

import app.presenter.Presenter;

public interface ProfileContract extends Presenter {

    void loadProfile();
}
