/*
 * Custom-drawn horizontal progress bar: init loads the bar height, marker bitmap, colours and
 * marker size from resources, and onDraw paints a background track, a filled part in proportion to
 * progress over max, and a marker image under the end of the fill. The track is inset by half the
 * marker width on each side, so the marker can sit centred on either end without being clipped.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.aps.tenk.R;

public class ProgressBarLite extends View {
    @SuppressWarnings("unused")
    private int progress, max;

    private Context context;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint markerPaint;
    private Rect markerSrcRect;
    private RectF markerDestRect;

    private int lastProgress = -1;
    private int lastMax = -1;
    private int lastWidth = -1;

    private float markerWidth, markerHeight;


    private Bitmap marker;//could be any image, icon.
    private float barHeight;

    //progress start at 0
    public ProgressBarLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBarLite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        Resources res = getResources();
        // Pixel sizes come back as rounded ints and are kept as floats for the drawing calls.
        barHeight = res.getDimensionPixelSize(R.dimen.log_report_progress_bar_height);
        marker = BitmapFactory.decodeResource(res, R.drawable.progress_point_marker);

        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(0);
        backgroundPaint.setColor(res.getColor(R.color.log_progressbar_bkg));

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(0);
        progressPaint.setColor(res.getColor(R.color.log_green));

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        markerSrcRect = new Rect();
        markerDestRect = new RectF();

        markerWidth = res.getDimensionPixelSize(R.dimen.log_report_progress_marker_width);
        markerHeight = res.getDimensionPixelSize(R.dimen.log_report_progress_marker_height);

        progress = 0;
        max = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero max would divide by zero in the fill width below, so nothing is drawn until max
        // is nonzero.
        if (max == 0) return;

        int left = (int) (markerWidth / 2);
        int right = getWidth();

        // Fill width is the track width scaled by progress over max, using integer division.
        // Example: width 300 and marker width 20 give left 10 and a track of 280; progress 25 of
        // 100 gives 70, so the fill spans 10 to 80.
        int leftProgress = (right - left * 2) * progress / max;

        canvas.drawRect(left, 0, right - left, barHeight, backgroundPaint);
        canvas.drawRect(left, 0, left + leftProgress, barHeight, progressPaint);

        markerSrcRect.set(0, 0, marker.getWidth(), marker.getHeight());
        // The marker starts one bar height below the bar's bottom edge and is scaled from the
        // bitmap's full size to the configured size; its left edge at leftProgress puts its centre
        // at about left plus leftProgress, the end of the fill (80 in the example above).
        markerDestRect.set(leftProgress, barHeight * 2, leftProgress + markerWidth, barHeight * 2 + markerHeight);
        canvas.drawBitmap(marker, markerSrcRect, markerDestRect, markerPaint);
    }
}
