/*
 * Reports device details: a fixed support flag, an OS version label and a dp-to-pixel conversion.
 */
package app.utils;

import android.content.res.Resources;
import android.os.Build;

public abstract class DeviceInfo
{
   public static boolean isSupported()
   {
      return true;
   }

   public static String getOsVersionString()
   {
      return "Android " + android.os.Build.VERSION.RELEASE + " (API " + Integer.toString(android.os.Build.VERSION.SDK_INT) + ")";
   }

   public static int dpToPx(Resources resources, int dp)
   {
      float scale = resources.getDisplayMetrics().density;
      // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
      return (int) (dp * scale + 0.5f);
   }
}
