package social.presenter;

import app.presenter.Presenter;

/**
 * Presenter for the user summary screen; results go to UserSummaryView.
 */
public interface UserSummaryContract extends Presenter {

    /**
     * Loads the summary information including the list of badges
     */
    void loadUserSummary();
}
