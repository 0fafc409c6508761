package app.ui;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * The scheduler of the main (UI) thread.
 */
public final class UiSchedulers {
    private UiSchedulers() {
    }

    public static Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
