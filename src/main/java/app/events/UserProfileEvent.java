/*
 * Wraps a single UserProfile for the shared bus. The profile is stored as given and no getter
 * exposes it.
 */
package app.events;

import com.pelvivio.aps.runner.model.data.UserProfile;

public class UserProfileEvent
{
    private UserProfile mProfile;

    private UserProfileEvent(UserProfile profile)
    {
        mProfile = profile;
    }

    public static void post(UserProfile profile)
    {
        EventBusHolder.getBus().post(new UserProfileEvent(profile));
    }
}
