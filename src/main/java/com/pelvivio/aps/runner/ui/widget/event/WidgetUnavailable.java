/*
 * Inflates its fixed layout resource into itself, and sizes itself through setupLayout: full
 * parent width, a height given in dp, and a background colour parsed from a string.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvivio.aps.tenk.R;

/**
 * Widget to display the event unavailable info.
 */

public class WidgetUnavailable extends EventRelativeLayoutWidget {
	public WidgetUnavailable(Context context) {
		this(context, null);
	}

	public WidgetUnavailable(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WidgetUnavailable(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.widget_event_reg_unavailable, this);
	}

	/**
	 * Builds the widget with no attributes and style 0, attaches it to parent, and returns it so
	 * the caller can configure it further.
	 */
	public static WidgetUnavailable create(Context context, ViewGroup parent) {
		WidgetUnavailable createMenuBote = new WidgetUnavailable(context);
		parent.addView(createMenuBote);
		return createMenuBote;
	}

	@Override
	protected void setupLayout(Context context, int height, String colorString) {
		// The height arrives in dp and is converted to pixels by dpToPx using the display density;
		// Color.parseColor throws IllegalArgumentException if colorString is not a colour it
		// recognises.
		float scale = context.getResources().getDisplayMetrics().density;
		int pixelHeight = dpToPx(scale, height);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				pixelHeight));
		setBackgroundColor(Color.parseColor(colorString));
	}
}
