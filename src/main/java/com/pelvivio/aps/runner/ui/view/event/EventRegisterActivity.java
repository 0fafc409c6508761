/*
 * Web-view screen for event registration; start passes the page URL in the Intent under the key
 * "extra.web.url".
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.app.Activity;
import android.content.Intent;

import com.pelvivio.aps.runner.ui.view.base.AbsWebViewActivity;

public class EventRegisterActivity extends AbsWebViewActivity {

    public static void start (Activity activity, String url) {
        Intent starter = new Intent(activity, EventRegisterActivity.class);
        starter.putExtra("extra.web.url", url);
        activity.startActivity(starter);
    }

}
