/*
 * Asks the user for consent to share contacts and stores the answer under one boolean in the
 * generic preferences. isContactsShared reads that boolean back. Cancel, consent and decline each
 * write the flag, dismiss the dialog and pass the same value to the callback.
 */
package app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivio.aps.tenk.R;

public abstract class ContactsConsentDialog
{
   public static boolean isContactsShared()
   {
      SharedPreferences sharedPreferences = AppPrefs.getGenericPrefs();
      // Stays false until some choice has been stored.
      return sharedPreferences.getBoolean("share.encrypted.contacts", false);
   }

   public static AlertDialog createDialog(Context context, ConsentCallback callback)
   {
      return new AlertDialog.Builder(context)
             .setMessage(R.string.disclosure_share_contacts)
             .setCancelable(true)
             .setOnCancelListener(dialog -> {
                // Cancelling is stored and reported exactly as declining.
                AppPrefs.getGenericPrefs().edit().putBoolean("share.encrypted.contacts", false).apply();
                dialog.dismiss();
                callback.onResult(false);
             }).setPositiveButton(R.string.consent, (dialog, which) -> {
                AppPrefs.getGenericPrefs().edit().putBoolean("share.encrypted.contacts", true).apply();
                dialog.dismiss();
                callback.onResult(true);
             }).setNegativeButton(R.string.decline, (dialog, which) -> {
                AppPrefs.getGenericPrefs().edit().putBoolean("share.encrypted.contacts", false).apply();
                dialog.dismiss();
                callback.onResult(false);
             }).create();

   }

   public interface ConsentCallback
   {
      void onResult(boolean consent);
   }
}
