/*
 * Turns each FontResult into exactly one callback call, posted to the handler so it runs on that
 * handler's thread rather than the caller's. Status 0 goes to onFontRetrieved with the typeface,
 * and any other status goes to onFontRetrievalFailed with that code.
 */
package aps.runner.fonts;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Posts font fetch results to a callback on the given handler.
 */
class CallbackDispatcher {
    private final FontsContract.FontCallback callback;
    private final Handler handler;

    CallbackDispatcher(FontsContract.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    private void dispatchError(int error) {
        final int statusCode = error;
        // The callback and the value are copied into final locals so that the anonymous Runnable
        // can capture them.
        final FontsContract.FontCallback callback = this.callback;
        this.handler.post(new Runnable() {
            public void run() {
                callback.onFontRetrievalFailed(statusCode);
            }
        });
    }

    private void dispatchSuccess(Typeface typeface) {
        final Typeface tface = typeface;
        final FontsContract.FontCallback callback = this.callback;
        this.handler.post(new Runnable() {
            public void run() {
                callback.onFontRetrieved(tface);
            }
        });
    }

    void dispatch(FontProvider.FontResult result) {
        if (result.isSuccess()) {
            dispatchSuccess(result.typeface);
        } else {
            dispatchError(result.statusCode);
        }
    }
}
