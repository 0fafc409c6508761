/*
 * Picks imperial or metric distance units. An explicit "imperial" or "metric" in the default
 * shared preferences wins, and any other value, including the default "auto", falls back to the
 * device locale's country. The two constants carry no fields and are told apart only by identity.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import java.util.Locale;

public class DistanceUnit
{
   public static DistanceUnit IMPERIAL = new DistanceUnit();
   public static DistanceUnit METRIC   = new DistanceUnit();

   public static DistanceUnit fromLocale()
   {
      String country = Locale.getDefault().getCountry();
      // Only US, LR and MM map to imperial; an empty country gives METRIC.
      if ("US".equals(country))
         return IMPERIAL;
      if ("LR".equals(country)) // Liberia
         return IMPERIAL;
      if ("MM".equals(country)) // Myanmar (Burma)
         return IMPERIAL;
      return METRIC;
   }
   
   public static DistanceUnit getCurrent()
   {
      // Requires the application instance to exist.
      return fromPreferences(RunnerAndroidApplication.getInstance());
   }

   public static DistanceUnit fromPreferences(Context context)
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String            val   = prefs.getString("settings_distance_unit", "auto");
      if ("imperial".equals(val)) return IMPERIAL;
      if ("metric"  .equals(val)) return METRIC;
      return                                    fromLocale();
   }
}
