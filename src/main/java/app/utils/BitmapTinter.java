package app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Colours images: each opaque pixel takes the colour and keeps its alpha (the "_base" images are
 * shapes meant for this).
 */
public final class BitmapTinter {
    private BitmapTinter() {
    }

    /** A new bitmap of the same size in the colour. */
    public static Bitmap tint(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Shows the bitmap in the colour in the view. */
    public static void tint(Bitmap source, ImageView view, int color) {
        view.setImageBitmap(tint(source, color));
    }

    public static void applyTint(Bitmap source, ImageView view, int color) {
        tint(source, view, color);
    }

    public static void tintBitmap(Bitmap source, ImageView view, int color) {
        tint(source, view, color);
    }

    public static void setTintedBitmap(Bitmap source, ImageView view, int color) {
        tint(source, view, color);
    }

    /** Colours whatever the view shows. */
    public static void tint(ImageView view, int color) {
        ImageViewCompat.setImageTintMode(view, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }

    public static void tintImage(ImageView view, int color) {
        tint(view, color);
    }

    public static Bitmap loadBitmap(Context context, int drawableRes) {
        return BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    public static Bitmap createBitmap(Context context, int drawableRes) {
        return loadBitmap(context, drawableRes);
    }

    public static Bitmap decodeResource(Context context, int drawableRes) {
        return loadBitmap(context, drawableRes);
    }

    /** Writes the bitmap as PNG to name.png in the temporary (cache) directory; null if that fails. */
    public static File saveToFile(String name, Bitmap bitmap) {
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
