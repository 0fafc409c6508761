/*
 * Immutable event made of an optional Integer code, a payload and a Priority. Both factories
 * create an EventValue with a null code and differ only in priority.
 */
package app.transport;

import com.google.android.datatransport.Priority;

public abstract class Event2 {
    public static Event2 withHighestPriority(Object payload) {
        return new EventValue(null, payload, Priority.HIGHEST);
    }

    public static Event2 withDefaultPriority(Object payload) {
        return new EventValue(null, payload, Priority.DEFAULT);
    }

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();
}
