/*
 * Opens the app's private generic shared-preferences file through the application instance.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

abstract public class AppPrefs
{
   public static SharedPreferences getGenericPrefs()
   {
      return getPrefs("app.sp.generic");
   }
   
   private static SharedPreferences getPrefs(String prefsName)
   {
      // Requires the application instance to exist already.
      return RunnerAndroidApplication.getInstance()
                                     .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
   }
}
