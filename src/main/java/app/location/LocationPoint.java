/*
 * Holds one recorded track point: position, accuracy, heading, a numeric type and a timestamp.
 * Only position, time and type can be read back, and MapUtils.splitSegments uses these to cut a
 * track into segments. The color is always green, and the stroke paint is static and set up once.
 */
package app.location;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;

public class LocationPoint 
{
	private static Paint strokePaint = new Paint();
	
	static
	{
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1.5f);
		strokePaint.setAntiAlias(false);
	}
	
	private LatLng position;	
	private float accuracy;
	private float heading;
	
	private long time;
	
	private int type;
	private int color;
	
	public LocationPoint(LatLng position, float accuracy, float heading, int type, long time)
	{
		this.position = position;
		
		this.type = type;
		this.color = Color.GREEN;
		
		this.accuracy = accuracy;
		this.heading = heading;
		
		this.time = time;
	}

	public LatLng getPosition() {
		return position;
	}

	public long getTime() {
		return time;
	}
	
	public int getType()
	{
		return type;
	}
}
