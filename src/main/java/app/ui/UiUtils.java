/*
 * Static helpers for capitalising text, checking screen size, getting a theme highlight colour and
 * showing toasts that use a custom layout with an optional image. isCompactLayout combines the
 * navigation-bar check with the screen height in dp. Both showToast overloads and showBitmapToast
 * inflate view_toast through inflateToastView, which chooses between a resource icon, a bitmap or
 * no image.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import androidx.core.content.ContextCompat;

public abstract class UiUtils {

    /**
     * Splits on single spaces, capitalises the first character of each word and lowercases the
     * rest, then rejoins the words with spaces; for example, "hELLO wORLD" becomes "Hello World".
     * Leading and trailing spaces are dropped, while runs of inner spaces are kept. Null or empty
     * input is returned unchanged.
     */
    public static String capitalizeWords(String str) {
        if (str != null && str.length() > 0) {
            String[] charArray = str.split("[ ]");
            for (int i = 0; i < charArray.length; i++) {
                if (!charArray[i].isEmpty()) {
                    charArray[i] = Character.toUpperCase(charArray[i].charAt(0)) + charArray[i].substring(1).toLowerCase();
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String aCharArray : charArray) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(aCharArray);
            }
            str = sb.toString();
        }
        return str;
    }

    // The qemu.hw.mainkeys system property, when set, overrides the resource flag.
    public static boolean hasSoftNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, which leaves the flag
        // false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = id > 0 ? resources.getBoolean(id) : false;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure falls back to the resource flag.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            String qemu = (String) systemPropertiesClass.getMethod("get", String.class).invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" reports no soft bar and "0" reports one; any other value, such as an unset
            // property, keeps the resource flag.
            if ("1".equals(qemu)) {
                return false;
            }
            if ("0".equals(qemu)) {
                return true;
            }
            return hasNav;
        } catch (Exception e) {
            return hasNav;
        }
    }

    private static View createIconToastView(Context context, String message, int icon) {
        return inflateToastView(context, message, icon, null);
    }

    private static View inflateToastView(Context context, String message, int icon, Bitmap bitmap) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        ImageView v = (ImageView) view.findViewById(R.id.image_view);
        // A positive icon resource takes precedence over the bitmap; with neither, the image view
        // is hidden so only the text shows.
        if (icon > 0) {
            v.setVisibility(View.VISIBLE);
            v.setImageResource(icon);
        } else if (bitmap != null) {
            v.setVisibility(View.VISIBLE);
            v.setImageBitmap(bitmap);
        } else {
            v.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.text_view)).setText(message);
        return view;
    }

    private static View createBitmapToastView(Context context, String message, Bitmap bitmap) {
        return inflateToastView(context, message, 0, bitmap);
    }

    public static int getHighlightColor(Context context) {
        // Resolves the colour resource id supplied by the application's current trainer into a
        // colour int.
        return ContextCompat.getColor(context, RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHighlight());
    }

    public static int getScreenHeightDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Pixels divided by density, truncated: 1920 px at density 3.0 gives 640 dp, which still
        // counts as compact in isCompactLayout.
        return (int) (displaymetrics.heightPixels / displaymetrics.density);
    }

    public static boolean isCompactLayout(Context context) {
        return hasSoftNavigationBar(context) && getScreenHeightDp(context) <= 640;
    }

    public static void showToast(Context context, String message, int duration) {
        // Icon 0 means the toast shows text only.
        showToast(context, message, 0, duration);
    }

    public static void showToast(Context context, String message, int icon, int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 17, 17);
        toast.setDuration(duration);
        toast.setView(createIconToastView(context, message, icon));
        toast.show();
    }

    public static void showBitmapToast(Context context, String message, Bitmap icon, int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 17, 17);
        toast.setDuration(duration);
        toast.setView(createBitmapToastView(context, message, icon));
        toast.show();
    }
}
