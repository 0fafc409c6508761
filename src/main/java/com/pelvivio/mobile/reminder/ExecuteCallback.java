package com.pelvivio.mobile.reminder;

/**
 * Told when the reminder service's messages have been fetched and stored.
 */
public interface ExecuteCallback {
    void onMessageUpdated();
}
