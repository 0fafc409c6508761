package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shrinks the text size until the text fits the width on one line, between 10dp and the size the
 * view started with.
 */
public class AutoFitTextView extends AppCompatTextView {
    // Minimum text size for this text view
    private float minTextSize;

    // Maximum text size for this text view, this is the default value
    private float maxTextSize;

    // Instance variables
    private Paint measurePaint;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    private void initSizes() {
        maxTextSize = getTextSize();
        Context c = getContext();
        Resources r = (c == null) ? Resources.getSystem() : c.getResources();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

        measurePaint = new Paint();
        measurePaint.set(this.getPaint());
    }

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void fitText(String text, final int textViewWidth) {
        if (textViewWidth <= 0) {
            return;
        }

        final int targetWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
        float high = maxTextSize;
        float low = minTextSize;

        // Copies the current paint so typeface and style match what is drawn.
        measurePaint.set(this.getPaint());

        // Binary search to within 0.5 px, for example six halvings for a 20 px gap. low is the
        // largest size known to fit, or the minimum if even that overflows, so the result stays
        // just below maxTextSize.
        while ((high - low) > 0.5f) {
            final float size = (high + low) / 2.0f;

            measurePaint.setTextSize(size);

            if (measurePaint.measureText(text) >= targetWidth) {
                high = size;
            } else {
                low = size;
            }
        }

        // maxTextSize is unchanged here, so later fits search from the original size again.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    /**
     * While measuring our view we call super to find the preferred width
     * and height. We then re-fit the text size because it has the constraint
     * that it may not have a width more than our current width.  This is
     * because a wrap_content layout will grow to use as much room as
     * possible as long as the text is smaller than the text view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();

        fitText(getText().toString(), width);

        // Uses the full width from the spec even for wrap_content, keeping the width the text was
        // fitted to.
        setMeasuredDimension(width, height);
    }

    /**
     * If the text view size changed, fit the text to the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitText(this.getText().toString(), w);
        }
    }

    /**
     * Refit the text when it changes.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Before layout getWidth() is 0, so fitText returns at once.
        fitText(text.toString(), getWidth());
    }

    /**
     * Sets the text size and takes it as the new maximum size for fitting.
     */
    public void setTextSizeFit(int unit, float size) {
        setTextSize(unit, size);

        // After setTextSize, so the new size becomes the maximum for fitting.
        this.initSizes();
    }
}
