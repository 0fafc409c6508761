/*
 * Shows a bitmap in a full-screen, title-less dialog that closes when the preview is tapped.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.aps.tenk.R;

public abstract class ImagePreviewDialog
{
    public static void showImagePreview(Context context, Bitmap image)
    {
        AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        // The dialog is shown before its content is set, so the custom view replaces the layout
        // the alert dialog builds when shown.
        dialog.show();

        Window window = dialog.getWindow();

        View view = View.inflate(context, R.layout.dialog_image_preview, null);
        ((ImageView)view.findViewById(R.id.image_view)).setImageBitmap(image);
        window.setContentView(view);
        view.setOnClickListener(v -> dialog.dismiss());
    }
}
