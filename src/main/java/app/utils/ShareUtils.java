/*
 * Sharing helpers: converting dp to pixels, sending the invite email to one or several addresses,
 * and checking for an active network. sendEmail builds a send intent with the invite subject and
 * HTML body and puts the addresses in To or Bcc. It opens a chooser only when some activity
 * matches the intent; otherwise it shows an alert built from the no-email title and message
 * strings.
 */
package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareUtils
{
   public static int dpToPx(Context context, float dp)
   {
      float scale = context.getResources().getDisplayMetrics().density;
      // Rounds to nearest: 1.5 dp at density 3 gives 4.5 + 0.5, so 5 px.
      return (int) (dp * scale + 0.5f);
   }
   
   public static void shareByEmail(String email, Context context)
   {
      // Wraps the single address as a To recipient.
      List listOfEmails = new ArrayList<String>();
      listOfEmails.add(email);
      sendEmail(listOfEmails, context,false);
   }

   public static void sendEmail(List emailIds, Context context,boolean isBCC)
   {
      Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.buddies_invite_email_subject));

      // A null or empty list sends the intent with no recipients.
      if (emailIds != null && emailIds.size() > 0)
      {
         if(isBCC)
         {
            // The list must hold only Strings, or toArray throws ArrayStoreException.
            emailIntent.putExtra(Intent.EXTRA_BCC, (String[]) emailIds.toArray(new String[emailIds.size()]));
         }
         else
         {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) emailIds.toArray(new String[emailIds.size()]));
         }
      }

      emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(context.getString(R.string.buddies_invite_email_content)));
      // queryIntentActivities matches this type, so it decides whether the chooser or the alert
      // appears.
      emailIntent.setType("html/text");

      List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
      if (resInfo != null && resInfo.size() != 0)
      {
         context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.buddies_invite_via_title)));
      }
      else
      {
         // The context must be able to show a dialog, such as an activity.
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setMessage(context.getResources().getString(R.string.buddies_invite_no_email_message))
                .setTitle(context.getResources().getString(R.string.buddies_invite_no_email_title))
                .setPositiveButton(context.getResources().getString(android.R.string.ok), null);

         AlertDialog dialog = builder.create();
         dialog.show();
      }
   }

   public static boolean isNetworkAvailable(Activity context)
   {
      // A missing service is reported as no network.
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null)
         return false;

      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // Requires an active network that is both available and connected; a null active network
      // gives false.
      return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
   }
}
