/*
 * Turns HTTP failures from the Retrofit and Volley clients into this exception family, choosing a
 * subclass by status code so callers get a matching customer-facing message. The base class
 * supplies the connection title and a generic service message that subclasses override. Both
 * factories use the same ranges: 400–499 becomes the unavailable type, 500–599 the error type, and
 * exactly 200 the protocol type.
 */
package com.pelvivio.aps.runner.exception.server;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.tenk.R;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import retrofit2.HttpException;

/**
 * An exception class that signifies an error returned by the service. More detailed information
 * can be obtained by using the appropriate child class.
 */
public class RunnerServerException extends RunnerException {
    public RunnerServerException() {
    }

    public RunnerServerException(String detailMessage) {
        super(detailMessage);
    }

    public RunnerServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RunnerServerException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Only a Retrofit HttpException carries a status code here; any other throwable, null
     * included, yields a bare instance with no message or cause. An HttpException whose code fits
     * none of the ranges, such as 302 or 600, falls through to the generic instance that keeps the
     * message and cause. Example: code 503 gives the error subclass.
     */
    public static RunnerServerException buildException(Throwable error) {
        if (error instanceof HttpException) {
            HttpException retrofitError = (HttpException) error;
            int statusCode = retrofitError.code();
            if (statusCode >= 400 && statusCode < 500)
                return new RunnerServerUnavailableException(error.getLocalizedMessage(), error);
            if (statusCode >= 500 && statusCode < 600)
                return new RunnerServerErrorException(error.getLocalizedMessage(), error);
            if (statusCode == 200)
                return new RunnerServerProtocolException(error.getLocalizedMessage(), error);
        } else {
            return new RunnerServerException();
        }
        return new RunnerServerException(error.getLocalizedMessage(), error);
    }

    public static RunnerServerException buildExceptionFormRetrofitError(Throwable error){
        return buildException(error);
    }

    /**
     * Unlike the Retrofit path, the caller's message is used instead of the error's own text. With
     * a null error, no network response, or an unmatched code such as 304, the generic type wraps
     * the message and the possibly null error.
     */
    public static RunnerServerException buildExceptionFormVolleyError(VolleyError e, String message) {
        RunnerServerException exception = null;
        NetworkResponse networkResponse = null;

        if (e != null && e.networkResponse != null) {
            networkResponse = e.networkResponse;
            int statusCode = networkResponse.statusCode;

            if (statusCode >= 400 && statusCode < 500)
                exception = new RunnerServerUnavailableException(message, e);
            else if (statusCode >= 500 && statusCode < 600)
                exception = new RunnerServerErrorException(message, e);
            else if (statusCode == 200)
                exception = new RunnerServerProtocolException(message, e);
        }

        if (exception == null) {
            exception = new RunnerServerException(message, e);
        }

        return exception;
    }

    @Override
    public String getCustomerFriendlyMessage(String operationName) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_service, operationName);
    }

    @Override
    public String getCustomerFriendlyTitle() {
        return RunnerAndroidApplication.getString2(R.string.exception_title_connection);
    }
}
