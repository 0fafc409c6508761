/*
 * Draws a square viewfinder over whatever lies beneath it. computeRectInfo centers a square whose
 * side is the view's smaller dimension minus a 20 dp margin on each side. onDraw then dims
 * everything outside that square with four translucent black rectangles and outlines the square in
 * white. The geometry is recomputed from the measured size on every draw, and computeRectInfo is
 * public so callers can read the same square the overlay shows.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.Serializable;

public class AvatarTextureView extends View {

    /**
     * Snapshot of the overlay geometry in pixels: the full view size plus the square's side and
     * edges, with rightX = leftX + squareWidth and bottomY = topY + squareWidth.
     */
    public static class RectInfo implements Serializable {
        private int width;
        private int height;
        private int topY;
        private int leftX;
        private int rightX;
        private int bottomY;
        private int squareWidth;

        public RectInfo(int width, int height, int squareWidth, int leftX, int topY, int rightX,
                        int bottomY) {
            this.width = width;
            this.height = height;
            this.topY = topY;
            this.leftX = leftX;
            this.rightX = rightX;
            this.bottomY = bottomY;
            this.squareWidth = squareWidth;
        }

        public int getBottomY() {
            return bottomY;
        }

        public int getHeight() {
            return height;
        }

        public int getLeftX() {
            return leftX;
        }

        public int getRightX() {
            return rightX;
        }

        public int getSquareWidth() {
            return squareWidth;
        }

        public int getTopY() {
            return topY;
        }

        public int getWidth() {
            return width;
        }
    }

    private Paint paint = new Paint();
    
    public AvatarTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline rather than by the logical
     * density, so 20 dp on a 480 xdpi screen gives round(20 * 3) = 60 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public RectInfo computeRectInfo() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int padding = dpToPx(20);
        int min = Math.min(height, width);
        // Example with 60 px padding: a 1080 x 1920 view gives side 1080 - 120 = 960, topY (1920 -
        // 960) / 2 = 480, leftX 60, rightX 1020 and bottomY 1440. A 1920 x 1080 view gives topY
        // 60, leftX 480, rightX 1440 and bottomY 1020. A view smaller than twice the padding
        // yields a negative side.
        int side = min - 2 * padding; // 任意边的长度
        int topY = (height - side) / 2;
        // When the view is taller than wide, padding equals (width - side) / 2 anyway, so both
        // choices center the square horizontally. rightX is leftX + side in either branch.
        int leftX = height > width ? padding : (width - side) / 2;
        int rightX = height > width ? leftX + side : leftX + side;
        int bottomY = topY + side;
        return new RectInfo(width, height, side, leftX, topY, rightX, bottomY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.paint.setColor(0xFF000000);
        this.paint.setStrokeWidth(3);
        // setAlpha must follow setColor, because setColor resets alpha from the color's own 0xFF;
        // the result is black at 150/255 opacity.
        this.paint.setAlpha(150);

        RectInfo rectInfo = computeRectInfo();
        int topY = rectInfo.getTopY();
        int leftX = rectInfo.getLeftX();
        int rightX = rectInfo.getRightX();
        int bottomY = rectInfo.getBottomY();

        // Portrait fills full-width bands above and below the square and narrow strips beside it.
        // Landscape fills full-height bands left and right and short strips above and below.
        // Either way the four rectangles surround the square without overlapping it.
        if (rectInfo.getHeight() > rectInfo.getWidth()) {
            // top
            canvas.drawRect(0, 0, rectInfo.getWidth(), topY, this.paint);
            // bottom
            canvas.drawRect(0, bottomY, rectInfo.getWidth(), getBottom(), this.paint);
            // left
            canvas.drawRect(0, topY, leftX, bottomY, this.paint);
            // right
            canvas.drawRect(rightX, topY, rectInfo.getWidth(), bottomY, this.paint);
        } else {
            // left
            canvas.drawRect(0, 0, leftX, rectInfo.getHeight(), this.paint);
            // right
            canvas.drawRect(rightX, 0, rectInfo.getWidth(), rectInfo.getHeight(), this.paint);
            // top
            canvas.drawRect(leftX, 0, rightX, topY, this.paint);
            // bottom
            canvas.drawRect(leftX, bottomY, rightX, rectInfo.getHeight(), this.paint);
        }

        // draw white line anyway
        this.paint.setColor(0xFFFFFFFF);
        this.paint.setStrokeWidth(4);
        this.paint.setAlpha(255);

        canvas.drawLine(leftX, topY, rightX, topY, this.paint);
        // The vertical edges run 2 px past the top and bottom, half the 4 px stroke, so the
        // butt-ended horizontal lines and the vertical ones meet in filled corners.
        canvas.drawLine(rightX, topY - 2, rightX, bottomY + 2, this.paint);
        canvas.drawLine(rightX, bottomY, leftX, bottomY, this.paint);
        canvas.drawLine(leftX, bottomY + 2, leftX, topY - 2, this.paint);

        int width = rectInfo.getWidth();
        int height = rectInfo.getHeight();
    }
}
