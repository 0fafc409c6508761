package com.pelvivio.mobile.reminder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link (the store page of the upgrade) in the app that handles it.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static void openAppWithUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
