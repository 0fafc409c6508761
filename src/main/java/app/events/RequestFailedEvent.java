/*
 * Reports a failed API request on the shared bus. It bundles the method name, the RunnerException
 * describing the failure, an arbitrary tag and the request id. All four fields are set once
 * through the private constructor and have no setters. Subscribers match a failure to their own
 * call with getRequestId and inspect the cause with getError.
 */
package app.events;

import com.pelvivio.aps.runner.exception.RunnerException;

import java.util.Objects;

public class RequestFailedEvent
{
    private String       apiMethod;
    private RunnerException      error;
    /**
     * Caller-supplied context of any type. It has no getter and appears only in toString, through
     * its own toString or as null.
     */
    private Object               tag;
    private String               requestId;

    private RequestFailedEvent(String method, RunnerException error, Object tag, String requestId)
    {
        this.apiMethod = method;
        this.error = error;
        this.tag = tag;
        this.requestId = requestId;
    }

    /**
     * The only way to create the event. Any argument may be null; null values print as null in
     * toString.
     */
    public static void post(String method, RunnerException error, Object tag, String requestId)
    {
        Objects.toString(error);
        EventBusHolder.getBus().post(new RequestFailedEvent(method, error, tag, requestId));
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public RunnerException getError()
    {
        return error;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "RequestFailedEvent{" +
                "apiMethod='" + apiMethod + '\'' +
                ", error=" + error +
                ", tag=" + tag +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}
