/*
 * Builds AlertDialog builders from string resource ids, where an id of zero leaves that title or
 * button out. The caller still has to create and show the dialog from the returned builder.
 * createDialog is the one-button form and passes through to buildDialog with no negative button.
 */
package app.ui4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogHelper {
    public static AlertDialog.Builder createDialog(Context context,
                                                   int titleResourceId,
                                                   int messageResourceId,
                                                   int positiveResourceId,
                                                   DialogInterface.OnClickListener callback) {
        return buildDialog(context, titleResourceId, messageResourceId, positiveResourceId,
                callback, 0, null);

    }

    public static AlertDialog.Builder buildDialog(Context context,
                                                  int titleResourceId,
                                                  int messageResourceId,
                                                  int positiveResourceId,
                                                  DialogInterface.OnClickListener positiveCallback,
                                                  int negativeResourceId,
                                                  DialogInterface.OnClickListener negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Zero means no title, but the message has no such check and is always set from
        // messageResourceId.
        if (titleResourceId != 0)
            builder.setTitle(titleResourceId);
        builder.setMessage(messageResourceId);
        // A positive button needs both an id and a callback; a nonzero id with a null callback
        // yields no positive button at all.
        if (positiveResourceId != 0 && positiveCallback != null)
            builder.setPositiveButton(positiveResourceId, positiveCallback);
        // A negative id without a callback still gets a button, one whose click only dismisses the
        // dialog.
        if (negativeResourceId != 0) {
            if (negativeCallback != null)
                builder.setNegativeButton(negativeResourceId, negativeCallback);
            else
                builder.setNegativeButton(negativeResourceId,
                        (dialog, which) -> dialog.dismiss());
        }
        return builder;
    }
}
