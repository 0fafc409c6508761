/*
 * Wraps Android's LocationManager to follow the GPS provider and turn its location, provider and
 * GNSS events into a small Status stream for one GpsStateListener. The constructor calls start,
 * which registers for GPS updates and a GnssStatus callback when permission is held, then reports
 * ENABLE or DISABLE. Statuses reach the listener only after startListening has set listening;
 * before that notifyStatus drops them, including the one start makes from the constructor. Every
 * delivered status and every fix restarts a 15-second timer on the handler, which reports FAILED
 * (or keeps DISABLE) if nothing arrives in time. stop removes the updates, the GNSS callback and
 * the timer.
 */
package com.pelvivio.aps.runner.model.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.permission.PermissionRequest2;

public class GpsManager implements LocationListener, GpsStatus.Listener {
	private Context context;
	private GnssStatus.Callback gnssCallback;
	/**
	 * Bound to the looper of the thread that constructs this object; the timeout task runs there.
	 */
	private Handler handler = new Handler();

	private LocationManager locationManager;
	/**
	 * Set by onLocationChanged; until the first fix, the satellite-status check never reports
	 * FAILED.
	 */
	private Location lastLocation;
	private Runnable timeoutTask;
	private boolean manualMode = false;
	private boolean listening = false;
	/**
	 * Set only after requestLocationUpdates succeeds, so a start that lacked permission or threw
	 * tries to register again next time.
	 */
	private boolean updatesRequested = false;
	/**
	 * Uses elapsedRealtime, the same clock onGpsStatusChanged compares against.
	 */
	private long lastFixTime;
	private GpsStateListener listener;

	/**
	 * Last delivered status. It starts as ENABLE and changes only through notifyStatus while
	 * listening.
	 */
	private Status status = Status.ENABLE;

	public static enum Status {
		ENABLE, DISABLE, STARTED, STOPPED, FIRSTFIXED, FAILED
	}

	public interface GpsStateListener {
		public void onStatusChange(Status status);
		public void onLocationUpdate(Location location);
	}

	public GpsManager(final Context context, GpsStateListener listener) {
		// Assigned once, so removeCallbacks matches the same Runnable instance that postDelayed
		// queued.
		timeoutTask = this::reportTimeout;
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
		// A null listener is replaced by a no-op one, so the callbacks below always have a target.
		if (this.listener == null) {
			this.listener = new GpsStateListener() {
				@Override
				public void onStatusChange(Status status) {

				}

				@Override
				public void onLocationUpdate(Location location) {

				}
			};
		}

		start();
	}

	public static Intent createLocationSettingsIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	private boolean hasFineLocationPermission() {
		return PermissionRequest2.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Static and based on the application instance, so it needs no GpsManager. It is true only
	 * when a LocationManager exists and the GPS provider is enabled.
	 */
	public static boolean isGpsEnabled() {
		LocationManager _locationManager = (LocationManager) RunnerAndroidApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		boolean locationEnabled = _locationManager != null && _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return locationEnabled;
	}

	/**
	 * Runs when 15 s pass without a delivered status or a fix. A DISABLE state is kept, so a
	 * turned-off provider is not reported as a failure.
	 */
	private void reportTimeout() {
		notifyStatus(Status.DISABLE.equals(status) ? status : Status.FAILED);
	}

	private void notifyStatus(Status status) {
		// A dropped status also leaves status and the timer untouched, so nothing is tracked while
		// not listening.
		if (!listening || listener == null) {
			return;
		}
		this.status = status;
		listener.onStatusChange(status);

		// Rearming here means each delivered status starts a fresh 15-second wait, including
		// FAILED from the timer itself. As a result, FAILED repeats every 15 s while no fix
		// arrives.
		scheduleTimeout();
	}

	private void warnMissingPermission() {
		if (!PermissionRequest2.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			Toast.makeText(context, context.getString(R.string.text_message_no_background_permission), Toast.LENGTH_SHORT).show();
		}
	}

	private void scheduleTimeout() {
		// Removing the pending task first keeps at most one timeout queued.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 15000);
	}

	public void stop() {
		// Updates and the GNSS callback are removed only while permission is held, but the timer
		// is cleared either way.
		if (hasFineLocationPermission()) {
			locationManager.removeUpdates(this);
			if (gnssCallback != null) {
				locationManager.unregisterGnssStatusCallback(gnssCallback);
			}
		}
		handler.removeCallbacks(timeoutTask);
	}

	public void start() {
		// Register the listener with the Location Manager to receive location updates
		if (!updatesRequested) {
			// Shows a toast when fine location permission is missing; registration below is then
			// skipped.
			warnMissingPermission();
			if (hasFineLocationPermission()) {

				// Each GNSS callback is mapped to the matching GpsStatus event, so the single
				// switch in onGpsStatusChanged handles both sources.
				gnssCallback = new GnssStatus.Callback() {
					@Override
					public void onFirstFix(int ttffMillis) {
						onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
					}

					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
						onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
					}

					@Override
					public void onStarted() {
						onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
					}

					@Override
					public void onStopped() {
						onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
					}
				};

				locationManager.registerGnssStatusCallback(gnssCallback);

				try {
					// A minimum time and distance of zero asks for every GPS fix. An exception
					// leaves updatesRequested false.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					updatesRequested = true;
				} catch (Exception e) {

				}
			}
		}

		// The reported status reflects permission and provider state now, whether or not
		// registration just happened.
		if (hasFineLocationPermission() && isGpsEnabled()) {
			notifyStatus(Status.ENABLE);
		} else {
			notifyStatus(Status.DISABLE);
		}
	}

	public boolean isLocationAvailable() {
		return hasFineLocationPermission() && isGpsEnabled();
	}

	public void enableManual() {
		start();

		manualMode = true;

		if (hasFineLocationPermission() && isGpsEnabled()) {
			notifyStatus(Status.ENABLE);
		} else {
			notifyStatus(Status.DISABLE);
		}

	}

	public void startListening() {
		start();
		// listening is set after start, so start's own report is dropped and the report below is
		// the first one the listener sees.
		listening = true;
		if (hasFineLocationPermission() && isGpsEnabled()) {
			notifyStatus(Status.ENABLE);
		} else {
			notifyStatus(Status.DISABLE);
		}
	}

	public void disableManual() {
		manualMode = false;
	}

	public void stopListening() {
		listening = false;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			notifyStatus(Status.FIRSTFIXED);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			notifyStatus(Status.STOPPED);
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			notifyStatus(Status.STARTED);
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// This check applies only after at least one fix. For example, a fix at 100000 ms and
			// a satellite event at 116000 ms gives 16000 > 15000, so FAILED is reported unless the
			// status is DISABLE.
			if (lastLocation != null) {
				long curTime = SystemClock.elapsedRealtime();
				if ((curTime - lastFixTime) > 15000) {
					notifyStatus(Status.DISABLE.equals(status) ? status : Status.FAILED);
				}
			}
			break;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;

		// Same clock as the satellite-status timeout check
		lastFixTime = SystemClock.elapsedRealtime();

		if (listener != null) {
			listener.onLocationUpdate(location);
		}

		// A fix pushes the timeout back 15 s without changing status. The location reaches the
		// listener even when not listening.
		scheduleTimeout();
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			notifyStatus(Status.DISABLE);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			notifyStatus(Status.ENABLE);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Re-sends the current status, which also restarts the timer, and does nothing while not
	 * listening.
	 */
	public void refreshStatus() {
		notifyStatus(status);
	}


}
