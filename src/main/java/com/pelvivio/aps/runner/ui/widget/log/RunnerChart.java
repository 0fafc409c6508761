/*
 * Draws a grouped vertical-bar chart on a Canvas. Each row of a 2D float array is one group,
 * labelled w1, w2 and so on, and the chart adds a title, a seven-line value grid and an optional
 * horizontal goal line with its label. init reads paints, colours and spacing once from the
 * current trainer's resources and dimension values. setData or setDataWithGoal stores the data,
 * rounds the largest value up to an axis top and sets dataReady. onDraw draws nothing until then,
 * and it scales every bar and the goal line against axisValues[0].
 */
package com.pelvivio.aps.runner.ui.widget.log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

public class RunnerChart extends View {
    private Paint axisTextPaint;
    /**
     * Seven gridline labels from top to bottom, falling in equal steps to zero; element 0 is the
     * value that maps to the top of the grid.
     */
    private int[] axisValues;
    /**
     * The outer index is the group, drawn left to right; the inner index is the bar within that
     * group, and rows may differ in length.
     */
    private float[][] chartData;
    private boolean dataReady;
    private int groupCount;
    private Paint gridPaint;
    private int gridStrokeWidth;
    private Paint goalPaint;
    private Paint barPaint;
    private int goalStrokeWidth;
    private String goalLabel;
    private float goalValue;
    private Paint goalLabelPaint;
    private int goalLabelSize;
    private Rect textBounds;
    private Rect weekTextBounds;
    private Rect goalLabelBounds;
    private boolean hasGoal;
    private int goalLabelTextSize;
    private Paint weekTextPaint;
    private int weekTextSize;
    private int leftOffset;

    private int barStrokeWidth;

    private int titleLineOffset;
    private int lineWeekOffset;

    private String title;

    public RunnerChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunnerChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {

        // Taken from the application singleton, so the goal and bar colours come from whichever
        // trainer is current when the view is built.
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();


        dataReady = false;
        hasGoal = false;

        // line paint

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#33ffffff"));
        gridPaint.setAntiAlias(true);
        gridStrokeWidth = DensityUtils.dpToPx(1);
        gridPaint.setStrokeWidth(gridStrokeWidth);

        //goal paint
        int goalColor = trainer.getTrainerResource().getColorChartGoal();
        // getColorChartGoal yields a colour resource id, which is resolved here to an ARGB value
        // before the paints use it.
        goalColor = context.getResources().getColor(goalColor);

        goalPaint = new Paint();
        goalPaint.setColor(goalColor);
        goalPaint.setAntiAlias(true);
        goalStrokeWidth = DensityUtils.dpToPx(2);
        goalPaint.setStrokeWidth(goalStrokeWidth);

        goalLabelTextSize = (int) getResources().getDimensionPixelSize(R.dimen.chart_goal_label_size);

        //axis text paint
        axisTextPaint = new Paint();
        axisTextPaint.setColor(Color.WHITE);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setTextSize(goalLabelTextSize);
        axisTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        //w1...w9 paint
        weekTextSize = getResources().getDimensionPixelSize(R.dimen.chart_goal_label_size);
        weekTextPaint = new Paint();
        weekTextPaint.setColor(Color.WHITE);
        weekTextPaint.setAntiAlias(true);
        weekTextPaint.setTextSize(weekTextSize);
        weekTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        weekTextBounds = new Rect();
        // Measured once with "w1" and reused to center every week label, so longer labels such as
        // "w10" are centered as if they were two characters wide.
        weekTextPaint.getTextBounds("w1", 0, "w1".length(), weekTextBounds);

        titleLineOffset = getResources().getDimensionPixelSize(R.dimen.chart_title_and_line);
        int weekOffset = getResources().getDimensionPixelSize(R.dimen.chart_line_and_week);
        lineWeekOffset = weekOffset;
        leftOffset = getResources().getDimensionPixelSize(R.dimen.chart_line_and_left);
        textBounds = new Rect();

        //bar paint
        barStrokeWidth = DensityUtils.dpToPx(2);
        barPaint = new Paint();
        int barColor = trainer.getTrainerResource().getColorHighlight();
        barColor = context.getResources().getColor(barColor);
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(barStrokeWidth);

        //goal label paint
        goalLabelSize = getResources().getDimensionPixelSize(R.dimen.chart_goal_label_size);
        goalLabelPaint = new Paint();
        goalLabelPaint.setColor(goalColor);
        goalLabelPaint.setAntiAlias(true);
        goalLabelPaint.setTextSize(goalLabelSize);
        goalLabelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        goalLabelBounds = new Rect();

        // isInEditMode is true in the layout editor preview. Nine groups of three bars let the
        // chart render there without real data, and since 12.9 exceeds 6 the preview axis runs 18,
        // 15 down to 0.
        if(isInEditMode()) {
            float[][] demoData = new float[9][3];
            for (int i = 0; i < demoData.length; i++) {
                for (int j = 0; j < demoData[i].length; j++) {
                    demoData[i][j] = 12.9f;
                }
            }
            setData("min/mile", demoData);
        }

    }

    /**
     * Same as setDataWithGoal with a null label, which turns the goal line off; the 0.0 goal value
     * is then ignored.
     */
    public void setData(String title, float[][] data) {
        setDataWithGoal(title, data, 0.0f, null);
    }

    public void setDataWithGoal(String title, float[][] data, float goalValue, String goalLabel) {
        // Whether a goal is shown depends only on the label being non-empty, not on the goal
        // value.
        hasGoal = !TextUtils.isEmpty(goalLabel);
        this.title = title;
        this.chartData = data;
        // Seeding the maximum with the goal keeps the goal line within the grid even when every
        // bar is lower. Without a goal the seed is -1, so any non-negative value replaces it.
        float maxValue = goalValue;
        if(hasGoal) {
            this.goalLabel = goalLabel;
            this.goalValue = goalValue;
            goalLabelPaint.getTextBounds(goalLabel, 0, goalLabel.length(), goalLabelBounds);
        } else {
            maxValue = -1.0f;
        }

        // Must be non-zero by the time onDraw runs, because onDraw divides the chart width by it.
        groupCount = data.length;

        for(int i=0; i<data.length; i++) {
            for(int j=0; j<data[i].length; j++) {
                if(data[i][j] > maxValue) {
                    maxValue = data[i][j];
                }
            }
        }

        int maxValueInt = (int) Math.ceil(maxValue);
        // The bounds measured here set the width of the left label column and the left edge of the
        // chart in onDraw.
        axisTextPaint.getTextBounds(String.valueOf(maxValueInt), 0, 1, textBounds);
        int[] axisValues = new int[7];

        // Small data keep a fixed 6..0 axis with a step of 1.
        if(maxValue <= 6.0f) {
            for(int i=0; i<7; i++) {
                axisValues[i] = 6 - i;
            }
        } else {
            // Rounds the ceiling of the maximum up to the next multiple of 6 so the six gaps get
            // whole-number steps. For 12.9: ceil gives 13, 13 / 6 is 2 with a remainder, so 3; the
            // top is 18, the step 3, giving 18, 15, 12, 9, 6, 3, 0.
            boolean hasMod = maxValueInt % 6 > 0;
            int maxValue6 = (maxValueInt / 6);
            if(hasMod) {
                maxValue6++;
            }
            int maxGoldenValue = maxValue6 * 6;
            int inc = maxGoldenValue / 6;
            for(int i=0; i<7; i++) {
                axisValues[i] = maxGoldenValue - inc * i;
            }
        }

        this.axisValues = axisValues;

        // Set after every field that onDraw reads is in place; invalidate then schedules the
        // redraw.
        dataReady = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!dataReady) {
            return; //no data - no draw
        }
        int title_max_length_offset = DensityUtils.dpToPx(7);
        // Reuses the width measured in setDataWithGoal; axis labels are centered within this
        // column, which starts 7 dp from the left.
        int title_max_length = textBounds.width();
        // The title baseline sits one text size below the top so its glyphs stay inside the view.
        canvas.drawText(title, 0, axisTextPaint.getTextSize(), axisTextPaint);

        int padding = DensityUtils.dpToPx(7);
        int goalLabelPadding = DensityUtils.dpToPx(3);
        int chartLeft = (int) leftOffset + textBounds.width();
        // With a goal, space is reserved at the right for the goal label plus 3 dp, and the label
        // is drawn just past chartRight.
        int chartRight = hasGoal ? getWidth() - goalLabelBounds.width() - goalLabelPadding : getWidth();

        // The grid starts below the title row, the title-to-line gap and 7 dp of padding.
        int chartTop = goalLabelTextSize + titleLineOffset + padding;
        int chartBottomOffset = weekTextSize + lineWeekOffset;
        // Leaves room at the bottom for the week labels and twice the grid stroke width; lineSpace
        // is the whole-pixel gap between the seven lines.
        int gridHeight = getHeight() - chartTop - gridStrokeWidth*2 - chartBottomOffset;
        int lineSpace = (int) (gridHeight / 6.0);
        int chartBottom = gridHeight + chartTop;

        //draw axis grid
        Rect labelBounds = new Rect();
        for(int i=0; i<7; i++) {
            String axisText = String.valueOf(axisValues[i]);
            axisTextPaint.getTextBounds(axisText, 0, axisText.length(), labelBounds);
            // x centers each label in the left column; y is lowered by half the label height so
            // the text sits level with its gridline.
            float x = (title_max_length_offset + (title_max_length - labelBounds.width()) / 2.0f);
            float y = chartTop + (i*lineSpace);
            canvas.drawText(axisText, x, (y + labelBounds.height() / 2.0f), axisTextPaint);
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
        }

        //draw week labels
        int groupsSpace = (chartRight - chartLeft);
        // Integer division, so leftover pixels stay unused at the right end of the chart.
        int groupSpace = groupsSpace / groupCount;

        int weekLabelOffset = (int) ((groupSpace - weekTextBounds.width()) / 2.0);
        for(int i=0; i<groupCount; i++) {
            String weekLabel = "w" + (i+1);
            // Week labels are 1-based and their baseline sits one text size above the bottom edge.
            canvas.drawText(weekLabel, chartLeft + (i*groupSpace) + weekLabelOffset, getHeight() - weekTextPaint.getTextSize(), weekTextPaint);
        }

        //draw goal value
        int axisVal = axisValues[0];
        if(hasGoal) {
            int goalHeight = chartBottom - chartTop;
            // Uses the same scaling as the bars: a goal of 9 on an axis topped at 18 gives 1 -
            // 0.5, so the line lands halfway between chartTop and chartBottom.
            int goalValueY = chartTop + (int)(goalHeight * (1.0 - goalValue / axisVal));
            float textSize = goalLabelPaint.getTextSize();
            canvas.drawLine(chartLeft, goalValueY, chartRight, goalValueY, goalPaint);
            // The label baseline moves down by half the text size and up by the stroke width so
            // the text sits roughly centered on the goal line.
            canvas.drawText(goalLabel, chartRight + goalLabelPadding, (goalValueY + textSize / 2.0f - goalStrokeWidth), goalLabelPaint);
        }

        //draw column chart

        groupsSpace = chartRight - chartLeft;
        groupSpace = groupsSpace / groupCount;
        int chartHeight = chartBottom - chartTop;
        int barSpace = DensityUtils.dpToPx(11);

        for(int i=0; i<groupCount; i++) {
            int barCount = chartData[i].length;
            int maxBarsSpace = barCount - 1;
            // Bars are 11 dp apart and the set is centered in its group: three bars span 22 dp, so
            // marginLeft is half of groupSpace minus 22 dp.
            int marginLeft = (groupSpace - maxBarsSpace * barSpace) / 2;
            int groupLeft = chartLeft + (i*groupSpace) + marginLeft;
            for(int j=0; j<barCount; j++) {
                float value = chartData[i][j];
                double yVal = 1.0 - value / axisVal;
                // A value equal to the axis top reaches chartTop, and zero gives a zero-length
                // line at chartBottom.
                int topVal = chartTop + (int) (chartHeight * yVal);
                int bottomVal = chartBottom;
                float left = groupLeft + (j*barSpace);
                // Each bar is a vertical line whose thickness is barPaint's 2 dp stroke width.
                canvas.drawLine(left, topVal, left, bottomVal, barPaint);
            }

        }
    }
}
