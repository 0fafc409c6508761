/*
 * Smooths a stream of fixes in place with a Kalman model built from the strength. The first fix
 * only sets the time reference. Each later fix updates the filter with the seconds since the
 * previous fix and gets the filtered latitude and longitude written back. A strength of 0 or less
 * leaves fixes untouched.
 */
package app.location;

import android.location.Location;

import app.math.kalman.KalmanModels;
import app.math.kalman.KalmanState;

public class LocationSmoother
{
	private double strength;
	private KalmanState filter;
	
	private long lastTime = -1;
	private double[] smoothed = new double[2];
	
	public LocationSmoother(double strength)
	{
		this.strength = strength;
		
		filter = KalmanModels.createModel(strength);
	}
	
	public LocationSmoother()
	{
		this(5f);
	}
	
	public Location smooth(Location location)
	{
		if(strength > 0)
		{
			if(lastTime >= 0)
			{
				KalmanModels.update(filter, location.getLatitude(), location.getLongitude(), (location.getTime() - lastTime) / 1000d);
				KalmanModels.extractPosition(filter, smoothed);
				
				location.setLatitude(smoothed[0]);
				location.setLongitude(smoothed[1]);
			}
			
			lastTime = location.getTime();
		}
		
		return location;
	}
}
