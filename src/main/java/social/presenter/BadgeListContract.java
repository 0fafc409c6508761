/*
 * Presenter contract adding one operation that starts loading the badge list.
 */
package social.presenter;

import app.presenter.Presenter;

public interface BadgeListContract extends Presenter {

    void loadBadges();
}
