/*
 * Starts a community popup activity that shows a list of badges, passed in as a parcelable list
 * extra named EXTRA_BADGE_LIST.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.content.Context;
import android.content.Intent;

import com.pelvivio.aps.runner.ui.view.community.CommunityPopupBaseActivity;

import java.util.ArrayList;

public class EventBadgePopupActivity extends CommunityPopupBaseActivity {

    public static void launch(Context context, ArrayList badges) {
        Intent i = new Intent(context, EventBadgePopupActivity.class);
        i.putParcelableArrayListExtra("EXTRA_BADGE_LIST", badges);
        context.startActivity(i);
    }

}
