/*
 * Draws a rounded rectangular outline around a trainer card, colored with a vertical gradient from
 * the trainer's progress colors. setTrainer loads the two colors and requests a redraw. onDraw
 * skips drawing until the view has a width and a start color, then builds the gradient shader once
 * and strokes the full bounds.
 */
package com.pelvivio.aps.runner.ui.view.trainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.aps.runner.model.data.trainer.Trainer;

import app.utils.DensityUtils;

public class ViewCardBorder extends View {
    /**
     * A value of 0 means no trainer has been set yet; onDraw draws nothing while startColor is 0.
     */
    private int startColor = 0;
    private int endColor = 0;

    private Paint paint;
    private Path path;
    private Context context;
    /**
     * Once this is true the shader is kept, so a later size change or setTrainer call reuses the
     * first gradient.
     */
    private boolean gradientApplied = false;

    public ViewCardBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    public ViewCardBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint(context);
    }

    private void initPaint(Context context) {
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the path, so about half of the 8 dp width lies outside the
        // view's rectangle. The 12 dp corner effect rounds the corners.
        paint.setStrokeWidth(DensityUtils.dpToPx(8));
        CornerPathEffect cornerPathEffect = new CornerPathEffect(DensityUtils.dpToPx(12));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerPathEffect);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        if(width == 0 || startColor == 0) {
            return;
        }

        path.reset();
        path.addRect(0, 0, width, height, Path.Direction.CCW);

        if(!gradientApplied) {
            gradientApplied = true;
            // The gradient runs from endColor at the top to startColor at the bottom, down the
            // horizontal centre.
            paint.setShader(new LinearGradient(width / 2f, 0, width / 2f, height, endColor, startColor, Shader.TileMode.CLAMP));
        }

        canvas.drawPath(path, paint);
    }

    public void setTrainer(Trainer trainer) {
        startColor = context.getResources().getColor(trainer.getTrainerResource().getColorProgressStart());
        endColor = context.getResources().getColor(trainer.getTrainerResource().getColorProgressEnd());

        invalidate();
    }
}
