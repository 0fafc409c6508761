/*
 * Gets one Location for a caller by listening to the GPS and network providers, and after a
 * timeout falls back to the newer of their last known fixes. startLocating stores the callback,
 * registers one listener with each enabled provider and schedules LocationTimeoutTask on a Timer.
 * Whichever of the listener and the task fires first cancels the timer, removes the listener and
 * passes its fix to updateLocation. That method is synchronized and guarded by locationDelivered,
 * so the callback runs at most once per startLocating call, even if the listener and the timer
 * thread race. The static accessors let the inner classes reach the instance fields.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import java.util.Timer;
import java.util.TimerTask;

import app.permission.PermissionRequest2;

public class LocationFetcher
{
	public interface LocationCallback
	{
		void onLocation(Location location);
	}

	class LocationTimeoutTask extends TimerTask
	{
		public void run()
		{
			// Cancelling the timer from inside its own task lets the timer thread end after this
			// run.
			getTimer(LocationFetcher.this).cancel();

			if(PermissionRequest2.hasPermission(RunnerAndroidApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION))
			{
				getLocationManager(LocationFetcher.this).removeUpdates(listener);
			}

			Location gpsLocation;
			
			if(isGpsEnabled(LocationFetcher.this))
				gpsLocation = getLocationManager(LocationFetcher.this).getLastKnownLocation(LocationManager.GPS_PROVIDER);
			else
				gpsLocation = null;
			
			Location networkLocation;
			
			if(isNetworkEnabled(LocationFetcher.this))
				networkLocation = getLocationManager(LocationFetcher.this).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			else
				networkLocation = null;
			
			if(gpsLocation != null && networkLocation != null)
			{
				// Example: a GPS fix stamped 1000 and a network fix stamped 900 deliver the GPS
				// fix; on equal times the network fix wins.
				if(gpsLocation.getTime() > networkLocation.getTime())
					deliverLocation(LocationFetcher.this, gpsLocation);
				else
					deliverLocation(LocationFetcher.this, networkLocation);
			}
			else if(gpsLocation != null)
				deliverLocation(LocationFetcher.this, gpsLocation);
			else if(networkLocation != null)
				deliverLocation(LocationFetcher.this, networkLocation);
			else
				deliverLocation(LocationFetcher.this, null);
		}
	}
	
	/**
	 * Static, so every fetcher shares it; only non-null deliveries overwrite it.
	 */
	private static Location lastLocation;

	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	/**
	 * Set by the first delivery and cleared by startLocating, which makes any later delivery a
	 * no-op.
	 */
	private boolean locationDelivered = false;

	private Timer timer;
	private LocationManager locationManager;
	private LocationCallback callback;
	
	LocationListener listener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			getTimer(LocationFetcher.this).cancel();
			
			deliverLocation(LocationFetcher.this, location);
			
			if(PermissionRequest2.hasPermission(RunnerAndroidApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION))
			{
				getLocationManager(LocationFetcher.this).removeUpdates(this);
			}
		}

		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};
	
	static boolean isGpsEnabled(LocationFetcher locationFetcher)
	{
		return locationFetcher.gpsEnabled;
	}
	
	static Timer getTimer(LocationFetcher locationFetcher)
	{
		return locationFetcher.timer;
	}
	
	static LocationManager getLocationManager(LocationFetcher locationFetcher)
	{
		return locationFetcher.locationManager;
	}
	
	static boolean isNetworkEnabled(LocationFetcher locationFetcher)
	{
		return locationFetcher.networkEnabled;
	}
	
	static void deliverLocation(LocationFetcher locationFetcher, Location location)
	{
		locationFetcher.updateLocation(location);
	}
	
	private synchronized void updateLocation(Location location)
	{
		if(locationDelivered)
			return;
		locationDelivered = true;

		callback.onLocation(location);

		if(location != null)
			lastLocation = location;
	}

	public boolean startLocating(LocationCallback callback, long timeout)
	{
		this.callback = callback;
		// Resetting the flag lets a reused fetcher deliver again on a new run.
		locationDelivered = false;

		if(locationManager == null)
		{
			locationManager = (LocationManager)RunnerAndroidApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		}

		try
		{
			// If this throws, the flag keeps its earlier value, which is false on a fresh fetcher.
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{

		}

		try
		{
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex)
		{

		}

		// Returning false means nothing was registered or scheduled, so the callback will never
		// run and the caller must treat false as failure.
		if(!gpsEnabled && !networkEnabled)
		{
			return false;
		}
		else
		{
			// make sure we have permission..
			if(PermissionRequest2.hasPermission(RunnerAndroidApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION))
			{
				if(gpsEnabled)
				{
					// A minimum time and distance of 0 ask for fixes as fast as the provider sends
					// them; the first one ends the run.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
				}

				if(networkEnabled)
				{
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
				}

				// A new Timer is made on each run, because the old one is cancelled once it has
				// fired or been beaten.
				timer = new Timer();
				timer.schedule(new LocationTimeoutTask(), timeout);

				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
