package com.pelvivio.aps.runner.model.dispatchers;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.exception.app.RunnerSessionMissedException;

import app.events.RequestFailedEvent;

import aps.runner.user.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the back-end dispatchers. Each is a singleton that DispatcherPool creates at start; a
 * failed call is reported by posting a RequestFailedEvent.
 */
public abstract class Dispatcher {

    protected RunnerAndroidApplication mApp;

    protected abstract void setupAPIs(boolean withSession);

    protected abstract void clearAPIs();

    /**
     * Binds the application and sets up the APIs.
     */
    public void onCreate() {
        mApp = RunnerAndroidApplication.getInstance();
        setupAPIs(UserSession.isLoggedIn());
    }

    public void onDestroy() {
        clearAPIs();
    }

    /**
     * False, after reporting the call as failed with RunnerSessionMissedException, when no user is
     * signed in.
     */
    protected boolean verifySession(String path) {
        if (UserSession.isLoggedIn()) {
            return true;
        }
        onRequestFailed(path, new RunnerSessionMissedException());
        return false;
    }

    protected void onRequestFailed(String path, RunnerException e) {
        onRequestFailed(path, e, null);
    }

    protected void onRequestFailed(String path, RunnerException e, String requestId) {
        RequestFailedEvent.post(path, e, this, requestId);
    }

    /**
     * Creates every dispatcher once, at application start.
     */
    public static final class DispatcherPool {

        private static final List<Dispatcher> dispatchers = new ArrayList<>();

        private DispatcherPool() {
        }

        public static synchronized void createDispatchers() {
            if (!dispatchers.isEmpty()) {
                return;
            }
            dispatchers.add(AccountDispatcher.getInstance());
            dispatchers.add(CommentDispatcher.getInstance());
            dispatchers.add(FeedDispatcher.getInstance());
            dispatchers.add(FeedNaDispatcher.getInstance());
            dispatchers.add(NotificationDispatcher.getInstance());
            dispatchers.add(WorkoutDispatcher.getInstance());
            dispatchers.add(WorkoutNotificationDispatcher.getInstance());
            dispatchers.add(A3Dispatcher.getInstance());
            for (Dispatcher dispatcher : dispatchers) {
                dispatcher.onCreate();
            }
        }
    }
}
