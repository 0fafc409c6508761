/*
 * Organizer section: create inflates a layout, appends it to the parent and shows the organizer
 * name. For a non-empty valid URL it also shows a link row whose URL text opens that address in
 * whichever app handles ACTION_VIEW; for any other URL the link row is hidden. Padding differs
 * from the base only at the bottom, 31 dp instead of 15.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

public class WidgetOrganizer extends EventLinearLayoutWidget {

    private TextView nameView;
    private TextView urlView;
    private View linkView;

    public WidgetOrganizer(Context context) {
        this(context, null);
    }

    public WidgetOrganizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetOrganizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.widget_event_organizer, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        urlView = (TextView) findViewById(R.id.tv_url);
        // bindOrganizer uses nameView, urlView and linkView without null checks, so the layout
        // must contain all three ids.
        linkView = findViewById(R.id.view_org_link);
    }

    private void onLinkClicked(String url, View v) {
        openUrl(url);
    }

    public static WidgetOrganizer create(Context context, ViewGroup parent, String name, String url) {
        WidgetOrganizer organizer = new WidgetOrganizer(context);
        parent.addView(organizer);
        organizer.bindOrganizer(name, url);
        return organizer;
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can handle the URI.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getContext().startActivity(i);
    }

    private void bindOrganizer(String name, final String url) {
        nameView.setText(name);

        // Same check as the header's image URL: an empty or schemeless value hides the whole link
        // row and installs no click listener; the listener goes on the URL text, not the row.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            linkView.setVisibility(VISIBLE);
            urlView.setText(url);
            urlView.setOnClickListener(v -> {
                onLinkClicked(url, v);
            });
        } else {
            linkView.setVisibility(GONE);
        }
    }

    @Override
    protected void setCustomizePadding(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        int sidePad = dpToPx(scale, 18);
        // At density 2.0 this gives 36 px at the sides, 30 px at the top and 62 px at the bottom.
        setPadding(sidePad, dpToPx(scale, 15), sidePad, dpToPx(scale, 31));
    }
}
