/*
 * Presenter contract adding one operation that publishes the current badge as a post.
 */
package social.presenter;

import app.presenter.Presenter;

public interface BadgePostContract extends Presenter {

    void publishBadge();
}
