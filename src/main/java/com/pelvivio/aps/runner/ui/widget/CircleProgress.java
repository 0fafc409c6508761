/*
 * Draws a circular progress ring: a thin translucent background circle and a thicker arc that runs
 * clockwise from the 3 o'clock position over progress/max of a full turn. Small round dots mark
 * the arc's start and, near completion, its end, and an optional tick bitmap rides on the arc's
 * tip. Colors come from the current trainer's resources. The centre, radius and sweep gradient are
 * only known after the first global layout, so the listener registered in initPaints must fire
 * before drawing lands in place. setProgress and setUsingProgress set the state that onDraw reads.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

public class CircleProgress extends View {

    private Bitmap tickBitmap;
    private Paint backgroundPaint, progressPaint, capPaint;
    private Paint progressEndPaint; //标识跑步结束，绘制的一小段绳子
    float centerX;
    float centerY;
    float radius;
    private float backgroundStrokeWidth;
    private Paint bitmapPaint;
    private float viewWidth;
    private float viewHeight;
    private float arcStrokeWidth;
    private int progress;
    private int max;
    int ringOffset;
    private boolean usingProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so onDraw is actually called for this View.
        setWillNotDraw(false);

        initPaints(RunnerAndroidApplication.getInstance().getTrainer(),
            true);
    }

    public void setTickShown(boolean showTick) {
        if (showTick) {
            tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_workout_done_tick);
        } else {
            tickBitmap = null;
        }
    }

    public void setProgress(int progress, int max) {
        //超过后循环计数
        if (progress > max) {
            // Progress past max wraps around: 250 of 100 becomes 50, while exactly max stays a
            // full circle. max must be nonzero once progress exceeds it, since int modulo by zero
            // throws ArithmeticException.
            this.progress = progress % max;
        } else {
            this.progress = progress;
        }
        this.max = max;
        invalidate();
    }

    /**
     * Rebuilds every paint from the trainer's start and end colors, so it can be called again to
     * recolor the view. Each call also registers a fresh one-shot layout listener and re-enables
     * drawing of the arc. The arc, start dot and end dot share the 14 dp width so their round caps
     * line up.
     */
    public void initPaints(Trainer trainer, boolean showTick) {
        Context context = getContext();
        final int sweepGradientStartColor = context.getResources().getColor(trainer
            .getTrainerResource().getColorProgressStart());
        final int sweepGradientEndColor = context.getResources().getColor(trainer
            .getTrainerResource().getColorProgressEnd());
        /* 初始化底部背景环 */
        backgroundStrokeWidth = DensityUtils.dpToPx(4);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#40ffffff"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        /*  初始化前景颜色环 */
        arcStrokeWidth = DensityUtils.dpToPx(14);
        progressPaint = new Paint();
        progressPaint.setColor(sweepGradientStartColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(arcStrokeWidth);

        /* 初始化动画开始小圆点 */
        capPaint = new Paint();
        capPaint.setColor(sweepGradientStartColor);
        capPaint.setAntiAlias(true);
        capPaint.setStyle(Paint.Style.STROKE);
        capPaint.setStrokeCap(Paint.Cap.ROUND);
        capPaint.setStrokeWidth(arcStrokeWidth);

        /*  初始化结束时小绳子 */
        progressEndPaint = new Paint();
        progressEndPaint.setColor(sweepGradientEndColor);
        progressEndPaint.setAntiAlias(true);
        progressEndPaint.setStyle(Paint.Style.STROKE);
        progressEndPaint.setStrokeCap(Paint.Cap.ROUND);
        progressEndPaint.setStrokeWidth(arcStrokeWidth);

        bitmapPaint = new Paint();

        initLayoutListener();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setTickShown(showTick);

        usingProgress = true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        //绘制圆弧进度的之前，当前处于未使用状态不绘制，避免各个界面不用重复创建view
        if (usingProgress) {
            // 开始角度
            float startAngle = 0;
            // 画出弧度的矩形
            RectF rectF = new RectF();
            rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            float sweepAngle = 0;
            if (max != 0) {
                // Example: progress 30 of max 120 gives 90 degrees, ending at the bottom of the
                // ring. A max of 0 leaves the arc empty.
                sweepAngle = ((float) progress / max) * 360;
            }

            //使用圆角
            canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);
            /* 起点处的小圆点 */
            canvas.drawArc(rectF, 0, 0.6f, false, capPaint);

            // 352.8 is 98 percent of 360, so the end-color dot appears only when the arc is nearly
            // closed.
            if (sweepAngle > 352.8) {
                /* 获取角度 */
                canvas.drawArc(rectF, sweepAngle, 0.6f, false, progressEndPaint);
            }

            /* 实时获取圆环的进度位置处 */
            double x = centerX + radius * Math.cos(sweepAngle * Math.PI / 180);
            // Canvas y grows downward, so this point follows the arc's clockwise tip: at 90
            // degrees it is (centerX, centerY + radius). The tick is centered on it by subtracting
            // half its size.
            double y = centerY + radius * Math.sin(sweepAngle * Math.PI / 180);
            if (tickBitmap != null) {
                canvas.drawBitmap(tickBitmap, (float) (x - tickBitmap.getWidth() / 2.0), (float) (y - tickBitmap
                        .getHeight() / 2.0),
                    bitmapPaint); //对勾
            }
        }
    }

    /**
     * Takes effect on the next redraw; nothing here calls invalidate.
     */
    public void setUsingProgress(boolean using) {
        usingProgress = using;
    }

    private void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    private void initLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
            .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the geometry is computed only once, on the first layout
                // after registration.
                removeLayoutListener(this);
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();

                int pentWidth;
                if(tickBitmap != null) {
                    pentWidth = tickBitmap.getWidth();
                } else {
                    pentWidth = (int) arcStrokeWidth;
                }
                ringOffset = (int) ((pentWidth - backgroundStrokeWidth)/2.0);
                /* 获取圆环的中心点以及半径 */
                centerX = viewWidth / 2;
                centerY = viewHeight / 2;
                // The radius comes from the width alone and is inset by half the widest thing
                // drawn on the ring, either the tick or the arc stroke. For example, width 300
                // with a 40 px tick gives centerX 150 and radius 130.
                radius = centerX - pentWidth/2.0f;

                Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
                final int sweepGradientStartColor = getContext().getResources().getColor
                        (trainer.getTrainerResource().getColorProgressStart());
                final int sweepGradientEndColor = getContext().getResources().getColor
                        (trainer.getTrainerResource().getColorProgressEnd());
                // The gradient needs the centre, so it can only be built here. It runs clockwise
                // from the start color at 0 degrees to the end color at 360.
                Shader sweepGradient = new SweepGradient(centerX, centerY, sweepGradientStartColor,
                        sweepGradientEndColor);
                progressPaint.setShader(sweepGradient);
            }
        });
    }

}
