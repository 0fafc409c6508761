/*
 * Resolves the device's current place into a "city, region, country" string and broadcasts it with
 * MessageEvent.post, posting null on failure. requestLocationIfNeeded does nothing while a cached
 * string is under an hour old or fine-location permission is missing. Otherwise requestLocation
 * runs a LocationFetcher with a three-second timeout. onLocationFound stores the fix and starts
 * ReverseGeocodeTask, and its onPostExecute caches the string and posts it. The cache lives in
 * default SharedPreferences as a string plus the time it was written.
 */
package app.location;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.analytics.PermissionHelper;
import app.events.MessageEvent;

import java.io.IOException;
import java.util.List;

public class LocationResolver
{
	private static final String TAG = "i";

	private static Location cachedLocation;
	
	void notifyFailure()
	{
		reportFailure();
	}
	
	void notifySuccess(String cityName)
	{
		reportSuccess(cityName);
	}
	
	static String getTag()
	{
		return TAG;
	}

	private class ReverseGeocodeTask extends AsyncTask<Location, Void, String>
	{
		protected String doInBackground(Location... locations)
		{
			try
			{
				Location location = locations[0];

				Geocoder geoCoder = new Geocoder(RunnerAndroidApplication.getInstance());
				// Asks for at most one address for the fix.
				List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

				if (!addresses.isEmpty())
				{
					Address address = addresses.get(0);
					
					String addressString = LocationResolver.formatAddress(address, false);
					
					return addressString;
				}
			}
			catch (IOException e)
			{
				// An IOException falls through to null, which onPostExecute reports as failure.
				getTag();
			}

			return null;
		}

		protected void onPostExecute(String cityName)
		{
			// Runs on the main thread once doInBackground returns, so an empty or null result
			// becomes a posted failure.
			if (TextUtils.isEmpty(cityName))
			{
				notifyFailure();
				return;
			}

			cacheLocation(cityName);
			notifySuccess(cityName);
		}
	}

	public static String formatAddress(Address address, boolean requireUsa)
	{
		String outputString = "";
		
		if(address != null)
		{
			String country = address.getCountryCode();
			
			
			// With requireUsa, a missing or non-US country code yields "". Example: locality
			// "Denver", admin area "Colorado", code "US" gives "Denver, Colorado, US"; with only
			// code "FR" and requireUsa false the result is "FR".
			if(!requireUsa || (!TextUtils.isEmpty(country) && country.equals("US")))
			{
				if(!TextUtils.isEmpty(address.getLocality()))
					outputString += address.getLocality();
	
				if(!TextUtils.isEmpty(address.getAdminArea()))
				{
					if(!TextUtils.isEmpty(outputString))
						outputString += ", " + address.getAdminArea();
					else
						outputString += address.getAdminArea();
				}
	
				if(!TextUtils.isEmpty(country))
				{
					if(!TextUtils.isEmpty(outputString))
						outputString += ", " + country;
					else
						outputString += country;
				}
			}
		}
		
		return outputString;
	}
	
	public static String getCachedLocation()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());

		long timestamp = prefs.getLong("PREFERENCE_CACHED_LOCATION_TIME", 0);

		// A time of 0 means no cache or a cleared one. A string written 30 minutes ago is
		// returned; one written 61 minutes ago gives "".
		if(timestamp > 0 && System.currentTimeMillis() - timestamp < DateUtils.HOUR_IN_MILLIS)
		{
			return prefs.getString("PREFERENCE_CACHED_LOCATION", "");
		}
		
		return "";
	}

	private void onLocationFound(Location location)
	{
		if (location == null)
		{
			reportFailure();
			return;
		}
		
		LocationResolver.cachedLocation = location;

		new ReverseGeocodeTask().execute(location);
	}

	public static void requestLocationIfNeeded()
	{
		if(!TextUtils.isEmpty(getCachedLocation()))
		{
			return;
		}
		
		if (!PermissionHelper.hasFineLocationPermission(RunnerAndroidApplication.getInstance()))
		{
			return;
		}

		LocationResolver resolver = new LocationResolver();
		resolver.requestLocation();
	}

	private void reportFailure()
	{
		MessageEvent.post(null);
	}

	private void reportSuccess(String location)
	{
		MessageEvent.post(location);
	}

	public static void cacheLocation(String location)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());

		SharedPreferences.Editor editor = sp.edit();

		// Clearing writes time 0, which getCachedLocation treats as no cache.
		if(TextUtils.isEmpty(location))
		{
			editor.putLong("PREFERENCE_CACHED_LOCATION_TIME", 0);
			editor.putString("PREFERENCE_CACHED_LOCATION", "");
		}
		else
		{
			editor.putLong("PREFERENCE_CACHED_LOCATION_TIME", System.currentTimeMillis());
			editor.putString("PREFERENCE_CACHED_LOCATION", location);
		}

		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public void requestLocation()
	{
		LocationFetcher fetcher = new LocationFetcher();
		// The timeout is 3 × 1000 = 3000 ms.
		boolean requested = fetcher.startLocating(location -> onLocationFound(location), (long) (3 * DateUtils.SECOND_IN_MILLIS));

		// The fetcher returns false when no provider is enabled or permission is missing; its
		// callback then never comes, so failure is reported here.
		if(!requested)
		{
			reportFailure();
		}
	}
}
