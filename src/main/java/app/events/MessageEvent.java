/*
 * Sends a single text message over the shared bus.
 */
package app.events;

import android.text.TextUtils;

public class MessageEvent
{
    private String mValue;

    private MessageEvent(String message)
    {
        mValue = message;
    }

    public static void post(String message)
    {
        EventBusHolder.getBus().post(new MessageEvent(message));
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * Returns false for both null and empty strings, via Android TextUtils.isEmpty. " " counts as
     * a value.
     */
    public boolean hasValue()
    {
        return !TextUtils.isEmpty(mValue);
    }
}
