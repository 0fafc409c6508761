/*
 * Draws a grouped bar chart with horizontal grid lines, value labels on every other line, a
 * caption under each group, an optional goal line with its label, and a unit caption turned
 * sideways on the left. init loads colours, sizes and paints from resources and, in the layout
 * editor only, fills in sample groups. updateLayout works out the plot borders and slot widths and
 * then invalidates. onDraw scales every value against 1.2 times the largest of minValue and all
 * bar values, so the tallest bar reaches about 83% of the plot height. Most setters call
 * updateLayout; setMinValue and setUnitLabel only store their value.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActiveRunnerChart extends View {
    private int[] barColors;
    private String goalLabel;
    private float fontSize;
    private int frameColor;
    private int goalColor;
    private String unitLabel;

    /**
     * Raw list of ChartGroup, drawn left to right with one group slot each; when null, onDraw
     * draws only the grid, the goal and the unit caption.
     */
    private List groups;
    private int groupWidth;
    private int minBarWidth;
    /**
     * Lower bound for the scale maximum, so a chart whose bars are all zero still has a nonzero
     * range.
     */
    private float minValue;
    private float goalValue;
    private int textColor;

    private Paint centerTextPaint;
    private Paint rightTextPaint;
    private Paint leftTextPaint;
    private Paint goalLabelPaint;
    private Paint frameLinePaint;
    private Paint hairPaint;
    private Paint goalLinePaint;
    private Paint framePaint;
    private Paint emptyBarPaint;
    /**
     * Reused in onDraw for both the clip rectangle and each bar rectangle.
     */
    private RectF scratchRect;
    private Paint barFillPaint;
    /**
     * Set to true only by setGoal; no method here sets it back to false.
     */
    private boolean hasGoal;

    private Context context;
    /**
     * Left and top hold insets, while right and bottom hold absolute coordinates (size minus
     * inset); see updateBounds.
     */
    private int topBorder;
    private int bottomBorder;

    private int leftBorder;
    private int rightBorder;

    /**
     * Equals groupSlotWidth divided by getMaxBarCount, so each bar gets a third of its group's
     * slot.
     */
    private float barSlotWidth;
    private float groupSlotWidth;

    private float barRoundRadius;

    private float legendTileWidth;
    private float legendRoundRadius;
    private float legendMargin;

    private int hairColor;
    private int emptyBarColor;

    public ActiveRunnerChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ActiveRunnerChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Right and bottom are measured back from the given size; for example a width of 1080 with a
     * right inset of 16 gives rightBorder 1064. updateLayout passes the screen's smaller side and
     * the current height, and onSizeChanged passes the real size, so whichever runs last sets the
     * borders.
     */
    protected void updateBounds(int width, int height) {
        final Resources resources = getResources();
        leftBorder = resources.getDimensionPixelSize(R.dimen.chart_left_border);
        rightBorder = width - resources.getDimensionPixelSize(R.dimen.chart_right_border);

        topBorder = resources.getDimensionPixelSize(R.dimen.chart_top_border);
        bottomBorder = height - resources.getDimensionPixelSize(R.dimen.chart_bottom_border);
    }

    protected void init(Context context) {
        this.context = context;
        final Resources resources = getResources();

        scratchRect = new RectF();

        textColor = resources.getColor(R.color.white);
        frameColor = resources.getColor(R.color.chart_frame);

        goalColor = resources.getColor(R.color.chart_goal);
        hairColor = resources.getColor(R.color.chart_hair);
        // Reads the same colour resource as hairColor, so empty-bar lines and bar outlines start
        // out in one colour.
        emptyBarColor = resources.getColor(R.color.chart_hair);

        fontSize = resources.getDimension(R.dimen.chart_font_size);

        barRoundRadius = resources.getDimension(R.dimen.chart_bar_round_radius);

        legendMargin = resources.getDimension(R.dimen.chart_legend_margin);
        legendRoundRadius = resources.getDimension(R.dimen.chart_legend_round_radius);
        legendTileWidth = resources.getDimension(R.dimen.chart_legend_tile_width);

        centerTextPaint = new Paint();
        centerTextPaint.setColor(textColor);
        centerTextPaint.setTextSize(fontSize);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        centerTextPaint.setAntiAlias(true);

        rightTextPaint = new Paint();
        rightTextPaint.setColor(textColor);
        rightTextPaint.setTextSize(fontSize);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rightTextPaint.setAntiAlias(true);

        leftTextPaint = new Paint();
        leftTextPaint.setColor(textColor);
        leftTextPaint.setTextSize(fontSize);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        leftTextPaint.setAntiAlias(true);

        frameLinePaint = new Paint();
        frameLinePaint.setStrokeWidth(resources.getDimension(R.dimen.chart_frame_thickness));
        frameLinePaint.setColor(frameColor);
        frameLinePaint.setStyle(Paint.Style.STROKE);

        hairPaint = new Paint();
        // A stroke width of 0 gives Android's hairline mode, one pixel wide whatever the canvas
        // scale.
        hairPaint.setStrokeWidth(0);
        hairPaint.setColor(hairColor);
        hairPaint.setStyle(Paint.Style.STROKE);
        hairPaint.setAntiAlias(true);

        emptyBarPaint = new Paint();
        emptyBarPaint.setStrokeWidth(0);
        emptyBarPaint.setColor(emptyBarColor);
        emptyBarPaint.setStyle(Paint.Style.STROKE);
        emptyBarPaint.setAntiAlias(true);

        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setAntiAlias(true);

        goalLinePaint = new Paint();
        goalLinePaint.setStrokeWidth(resources.getDimension(R.dimen.chart_goal_thickness));
        goalLinePaint.setColor(goalColor);
        goalLinePaint.setStyle(Paint.Style.STROKE);

        goalLabelPaint = new Paint();
        goalLabelPaint.setColor(goalColor);
        goalLabelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The goal label is drawn 1.25 times larger than the other text.
        goalLabelPaint.setTextSize(fontSize * 1.25f);
        goalLabelPaint.setTextAlign(Paint.Align.LEFT);
        goalLabelPaint.setAntiAlias(true);

        unitLabel = "Units";

        minValue = 10;

        groupWidth = resources.getDimensionPixelSize(R.dimen.chart_group_width);
        minBarWidth = resources.getDimensionPixelSize(R.dimen.chart_min_bar_width);

        barFillPaint = new Paint();
        barFillPaint.setColor(resources.getColor(R.color.chart_bar_1));
        barFillPaint.setAntiAlias(true);

        // isInEditMode is true only in the layout editor preview, which gets nine sample groups of
        // three bars each, a goal of 5 labelled "5K", and a floor of 5.
        if (isInEditMode()) {
            groups = new ArrayList<ChartGroup>();
            ChartGroup m = new ChartGroup("W1");
            m.getBars().add(new BarValue(7.23f));
            m.getBars().add(new BarValue(0));
            m.getBars().add(new BarValue(3.0f));
            groups.add(m);

            m = new ChartGroup("W2");
            m.getBars().add(new BarValue(3.47f));
            m.getBars().add(new BarValue(4.12f));
            m.getBars().add(new BarValue(2.96f));
            groups.add(m);

            m = new ChartGroup("W3");
            m.getBars().add(new BarValue(4.12f));
            m.getBars().add(new BarValue(6.34f));
            m.getBars().add(new BarValue(12.3f));
            groups.add(m);

            m = new ChartGroup("W4");
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(0f));
            groups.add(m);

            m = new ChartGroup("W5");
            m.getBars().add(new BarValue(7.24f));
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(6.78f));
            groups.add(m);

            m = new ChartGroup("W6");
            m.getBars().add(new BarValue(3.47f));
            m.getBars().add(new BarValue(4.12f));
            m.getBars().add(new BarValue(2.96f));
            groups.add(m);

            m = new ChartGroup("W7");
            m.getBars().add(new BarValue(4.12f));
            m.getBars().add(new BarValue(6.34f));
            m.getBars().add(new BarValue(12.3f));
            groups.add(m);

            m = new ChartGroup("W8");
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(0f));
            groups.add(m);

            m = new ChartGroup("W9");
            m.getBars().add(new BarValue(7.24f));
            m.getBars().add(new BarValue(0f));
            m.getBars().add(new BarValue(6.78f));
            groups.add(m);

            setGoal("5K", 5);
            // setMinValue does not relayout by itself; the updateLayout call at the end of init
            // redraws afterwards.
            setMinValue(5);
        }

        updateLayout();
    }

    /**
     * Recomputes the borders and slot widths, then requests a redraw. If the context is not an
     * Activity, screenWidth stays 0. getHeight() is 0 before the first layout, so bottomBorder is
     * negative until onSizeChanged supplies the real height.
     */
    public void updateLayout() {
        final Resources res = getResources();

        int screenWidth = 0;
        if (this.context != null && this.context instanceof Activity) {
            Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
            screenWidth = Math.min(display.getHeight(), display.getWidth());
        }

        updateBounds(screenWidth, getHeight());

        // Splits the plot width into nine slots by integer division, but never narrower than
        // groupWidth; for example a plot 900 wide gives 100, and with groupWidth 120 the slot is
        // 120, so each bar slot is 40.
        groupSlotWidth = Math.max((rightBorder - leftBorder) / 9, groupWidth);
        barSlotWidth = groupSlotWidth / getMaxBarCount();

        setMinimumWidth(screenWidth);
        // The minimum height is the top inset plus the bottom inset, which leaves a plot area of
        // zero height.
        setMinimumHeight(topBorder + res.getDimensionPixelSize(R.dimen.chart_bottom_border));

        invalidate();
    }

    /**
     * Starts from minValue, so the result is never below it, and negative bar values never lower
     * it.
     */
    public float getMaxValue() {
        float max = minValue;
        if (groups != null) {
            for (ChartGroup b : (List<ChartGroup>) groups) {
                max = Math.max(max, b.getMaxBarValue());
            }
        }
        return max;
    }

    public void setGoal(String goalLabel, float goalValue) {
        this.goalLabel = goalLabel;
        this.goalValue = goalValue;
        hasGoal = true;
        updateLayout();
    }

    public int[] getBarColors() {
        return barColors;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public int getGoalColor() {
        return goalColor;
    }

    public String getGoalLabel() {
        return goalLabel;
    }

    public float getGoalValue() {
        return goalValue;
    }

    public int getGroupWidth() {
        return groupWidth;
    }

    public List<ChartGroup> getGroups() {
        return groups;
    }

    public int getMaxBarCount() {
        return 3;
    }

    public int getMinBarWidth() {
        return minBarWidth;
    }

    public float getMinValue() {
        return minValue;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float maxValue = getMaxValue();
        // The grid step is the maximum divided by nine, rounded up to a whole number; for example
        // a maximum of 12.3 gives ceil(1.367) = 2 and maxRange 14.76.
        float stepIncrement = (float) Math.ceil(maxValue / 9f);
        float maxRange = maxValue * 1.2f;
        // Despite the name this is a quarter of a slot, used on each side of the centre, so each
        // bar is half a slot wide.
        float barSlotWidthHalf = barSlotWidth * 0.25f;

        // draw horizontal lines and line captions first

        float i = 0f;
        boolean useDot = true;
        // Walks upward from the baseline one step at a time. The first pass sits on bottomBorder
        // and draws nothing, and useDot flips on every pass, so labels appear at 2, 4, 6 steps and
        // so on. If maxRange is 0 the step in pixels becomes NaN, so the loop ends after its first
        // pass.
        float py = bottomBorder;
        while (py > topBorder) {
            if (py < bottomBorder) {
                canvas.drawLine(leftBorder, py, rightBorder, py, frameLinePaint);
                final String tag = String.format(Locale.US, "%.01f", i);
                if (useDot) {
                    // The label is right-aligned half a font size left of the plot; subtracting
                    // half of descent plus ascent centres the text vertically on the line.
                    canvas.drawText(tag, leftBorder - fontSize * 0.5f, py - (rightTextPaint.descent() + rightTextPaint.ascent()) * 0.5f, rightTextPaint);
                }
            }

            useDot = !useDot;
            // Converts one value step into pixels; for example a plot 500 high with step 2 and
            // maxRange 14.76 gives about 67.8 px per line.
            py -= ((bottomBorder - topBorder) * stepIncrement / maxRange);
            i += stepIncrement;
        }

        // draw groups
        if (groups != null && maxRange > 0f) {

            canvas.save();
            // Clipping to the plot area cuts off the bar rectangles, which reach down to
            // getHeight(), at bottomBorder, so only their top corners show rounded.
            scratchRect.set(leftBorder, topBorder, rightBorder, bottomBorder);
            canvas.clipRect(scratchRect);

            for (int g = 0; g < groups.size(); g++) {
                final ChartGroup group = (ChartGroup) groups.get(g);
                float groupX = leftBorder + g * groupSlotWidth;
                for (int b = 0; b < group.getBarCount(); b++) {
                    // The bar centre sits in the middle of its third of the group slot; bar 1
                    // lands at groupX + 1.5 × barSlotWidth.
                    float centerX = groupX + barSlotWidth * (b + 0.5f);
                    BarValue bv = (BarValue) group.getBars().get(b);
                    // Despite the name this is the full bar height in pixels, with negatives
                    // clamped to 0; for example a value of 6 in a plot 500 high with maxRange
                    // 14.76 gives about 203 px.
                    float halfHeight = (float) Math.max(0, bv.getValue() * (bottomBorder - topBorder) / maxRange);
                    // Zero or near-zero bars are drawn as a short flat line on the baseline
                    // instead of a rectangle.
                    if (halfHeight > 0.01) {
                        scratchRect.set(centerX - barSlotWidthHalf, bottomBorder - halfHeight, centerX + barSlotWidthHalf, getHeight());
                        canvas.drawRoundRect(scratchRect, barRoundRadius, barRoundRadius, barFillPaint);
                        scratchRect.set(centerX - barSlotWidthHalf, bottomBorder - halfHeight, centerX + barSlotWidthHalf, getHeight());
                        // The outline is drawn over the fill with the hairline paint, which
                        // setFrameColor recolours.
                        canvas.drawRoundRect(scratchRect, barRoundRadius, barRoundRadius, hairPaint);
                    } else {
                        canvas.drawLine(centerX - barSlotWidthHalf, bottomBorder, centerX + barSlotWidthHalf, bottomBorder, emptyBarPaint);
                    }
                }
            }

            // Removes the clip so the group captions below bottomBorder can be drawn.
            canvas.restore();

            for (int g = 0; g < groups.size(); g++) {
                final ChartGroup group = (ChartGroup) groups.get(g);
                float groupX = leftBorder + g * groupSlotWidth;

                canvas.save();
                // Ascent is negative, so ty puts the caption's baseline one ascent below the axis,
                // with the top of the text about at the axis; tx moves it right by 0.3 of that
                // height from the slot centre.
                float tx = groupX + groupSlotWidth * 0.5f - rightTextPaint.ascent() * 0.3f, ty = bottomBorder - rightTextPaint.ascent();
                canvas.drawText(group.name, tx, ty, centerTextPaint);
                canvas.restore();
            }

        }

        // draw goal
        if (hasGoal && goalValue < maxRange) {
            float goalOffset = bottomBorder - goalValue * (bottomBorder - topBorder) / maxRange;
            canvas.drawLine(leftBorder, goalOffset, rightBorder, goalOffset, this.goalLinePaint);
            // The label sits at the left of the plot, just above the goal line, raised by the
            // label's descent plus a quarter font size.
            canvas.drawText(goalLabel, leftBorder + fontSize * 0.5f, goalOffset - goalLabelPaint.descent() - fontSize * 0.25f, goalLabelPaint);
        }

        // draw Y axis
        canvas.save();
        // The caption is anchored 1.5 font sizes from the left edge at the plot's vertical middle;
        // rotating -90° about that point makes it read from bottom to top.
        final float txt = fontSize * 1.5f,
                tyt = (topBorder + bottomBorder) * 0.5f;
        canvas.rotate(-90f, txt, tyt);
        canvas.drawText(unitLabel, txt, tyt, centerTextPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the borders are updated here; the slot widths keep the values from the last
        // updateLayout.
        updateBounds(w, h);
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        updateLayout();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        frameLinePaint.setColor(frameColor);
        // The bar outlines also take the frame colour.
        hairPaint.setColor(this.frameColor);
        updateLayout();
    }

    public void setGoalColor(int goalColor) {
        this.goalColor = goalColor;
        goalLinePaint.setColor(goalColor);
        goalLabelPaint.setColor(this.goalColor);
        updateLayout();
    }

    public void setGroupWidth(int groupWidth) {
        this.groupWidth = groupWidth;
        updateLayout();
    }

    public void setGroups(List<ChartGroup> groups) {
        // The list is stored by reference, so later changes to it appear on the next draw.
        this.groups = groups;
        updateLayout();
    }

    public void setMinBarWidth(int minBarWidth) {
        this.minBarWidth = minBarWidth;
        updateLayout();
    }

    public void setMinValue(float minValue) {
        // There is no relayout or invalidate here; the new floor is used the next time onDraw
        // calls getMaxValue.
        this.minValue = minValue;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        centerTextPaint.setColor(textColor);
        rightTextPaint.setColor(this.textColor);
        leftTextPaint.setColor(this.textColor);
        updateLayout();
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    /**
     * This is an inner non-static class, so code outside the chart needs a chart instance to
     * create one (chart.new BarValue(v)).
     */
    public class BarValue {
        private float value;

        public BarValue(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * This is also an inner class; name is the caption drawn under the group, and bars holds
     * BarValue items in drawing order.
     */
    public class ChartGroup {
        private List bars = new ArrayList();
        private String name;

        public ChartGroup() {
        }

        public ChartGroup(String name) {
            this();
            this.name = name;
        }

        public int getBarCount() {
            if (bars == null) {
                return 0;
            }
            return bars.size();
        }

        public List getBars() {
            return bars;
        }

        /**
         * Starts at 0, so an empty group, or one with only negative values, reports 0.
         */
        public float getMaxBarValue() {
            float max = 0;
            if (bars != null) {
                for (BarValue v : (List<BarValue>) bars) {
                    max = Math.max(max, v.getValue());
                }
            }
            return max;
        }
    }
}
