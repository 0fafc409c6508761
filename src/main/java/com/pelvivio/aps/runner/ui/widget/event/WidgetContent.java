package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

/**
 * widget for rendering {@link #labelView} and {@link #contentView} for the simple text content in the
 * Event detail view
 */
public class WidgetContent extends EventLinearLayoutWidget {

    private TextView labelView;
    private TextView contentView;

    public WidgetContent(Context context) {
        this(context, null);
    }

    public WidgetContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.widget_event_content, this);
        labelView = (TextView) findViewById(R.id.tv_label_name);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * Creates a simple text content view for an event
     * @param context - context called
     * @param parent - view group the widget is added to
     * @param title - Text title label
     * @param text - Text body in detail
     * @return {@link WidgetContent} added to the parent
     */
    public static WidgetContent create(Context context, ViewGroup parent, String title, String text) {
        // Added to the parent first, then bound, so the label and body are set on a widget already
        // in the hierarchy.
        WidgetContent widget = new WidgetContent(context);
        parent.addView(widget);
        widget.bindContent(title, text);
        return widget;
    }

    
    private void bindContent(String title, String text) {
        // The text is parsed as HTML in compact mode, so markup and entities in the event text
        // render instead of showing raw.
        Spanned desc = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        // The null checks cover a layout without these ids; the widget then stays empty.
        if (labelView != null) {
            labelView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(desc);
            // Without this, links in the HTML render but do not respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void setCustomizePadding(Context context) {
        // Same as the base padding, except 20dp at the bottom instead of 15dp.
        float scale = context.getResources().getDisplayMetrics().density;
        int sidePad = dpToPx(scale, 18);
        setPadding(sidePad, dpToPx(scale, 15), sidePad, dpToPx(scale, 20));
    }

}
