/*
 * Posts a UserSummary together with a separate user id on the shared bus. The id is kept even when
 * the summary is null. Neither field has a getter.
 */
package app.events;

import com.pelvivio.aps.runner.model.data.feed.UserSummary;

public class UserSummaryEvent
{
    private UserSummary mUser;
    private long mUserId;

    private UserSummaryEvent(UserSummary user, long userId)
    {
        mUser = user;
        mUserId = userId;
    }

    public static void post(UserSummary user, long userId)
    {
        EventBusHolder.getBus().post(new UserSummaryEvent(user, userId));
    }
}
