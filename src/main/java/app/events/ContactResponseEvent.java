/*
 * Posts a list of contact responses on the shared bus. No getter exposes the list, so only
 * toString reveals its contents.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class ContactResponseEvent
{
    private List mContactResponses;

    private ContactResponseEvent(List contactResponse)
    {
        mContactResponses = contactResponse;
    }

    public static void post(List contactResponse)
    {
        if(contactResponse != null) {
            Arrays.toString(contactResponse.toArray());
        }
        EventBusHolder.getBus().post(new ContactResponseEvent(contactResponse));
    }

    @Override
    public String toString()
    {
        // A null list prints as null. Any other list is expanded element by element with
        // Arrays.toString, which avoids calling toArray on null.
        return "RunnerContactResponse{" +
                "mContactResponses=" + (mContactResponses == null ? "null" : Arrays.toString(mContactResponses.toArray())) +
                '}';
    }
}
