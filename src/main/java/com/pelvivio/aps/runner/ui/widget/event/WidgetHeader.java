/*
 * Header section: create inflates a layout with a name label and a network image view, appends the
 * widget to the parent and binds the event name and image URL. The image is fetched through the
 * application's shared image loader only for a non-empty, valid URL; otherwise the image view
 * keeps what the layout defines.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.NetworkLoadingImageLayout;
import com.pelvivio.aps.tenk.R;

/**
 * Header of the event detail view showing the event name and image
 */
public class WidgetHeader extends EventLinearLayoutWidget {
    private TextView nameView;
    private NetworkLoadingImageLayout iconView;

    public WidgetHeader(Context context) {
        this(context, null);
    }

    public WidgetHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public static WidgetHeader create(Context context, ViewGroup parent, String name, String imgUrl) {
        WidgetHeader widget = new WidgetHeader(context);
        parent.addView(widget);
        widget.bindHeader(name, imgUrl);
        return widget;
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.widget_event_header, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        iconView = (NetworkLoadingImageLayout) findViewById(R.id.iv_icon);
    }

    private void bindHeader(String name, String imgUrl) {
        // Null checks let a layout without these ids still bind without failing.
        if (nameView != null) {
            nameView.setText(name);
        }

        if (iconView != null) {
            if ((!TextUtils.isEmpty(imgUrl)) && URLUtil.isValidUrl(imgUrl)) {
                iconView.setImageUrl(imgUrl, RunnerAndroidApplication.getInstance().getImageLoader());
            }
        }
    }
}
