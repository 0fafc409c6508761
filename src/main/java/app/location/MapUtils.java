/*
 * Map helpers for drawing a recorded track. addPolyline draws a point array, dotted if asked.
 * splitSegments turns LocationPoints into LatLng segments and fills a types list the caller passes
 * in. cameraBoundsFor fits the camera to drawn polylines and falls back to a fixed view of the
 * contiguous United States. kalmanStrength picks the split mode: smoothing breaks segments where
 * the type crosses between negative and non-negative and filters the points, while plain mode
 * closes a segment at a type -100 point.
 */
package app.location;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Polyline;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.math.kalman.KalmanModels;
import app.math.kalman.KalmanState;

public abstract class MapUtils
{
	public static final PatternItem DOT_PATTERN = new Dot();
	public static final PatternItem DASH_PATTERN = new Dash(20);
	public static final PatternItem GAP_PATTERN = new Gap(15);
	
	public static final List GAP_DOT_PATTERN = Arrays.asList(GAP_PATTERN, DOT_PATTERN);
	
	public static Polyline addPolyline(GoogleMap map, LatLng[] points, int color, float width, boolean dashed)
	{
		// With fewer than two points no line can be drawn, so null is returned and nothing is
		// added to the map.
		if(points == null || points.length < 2)
			return null;

		PolylineOptions polylineOptions = new PolylineOptions()
				.color(color)
				.width(width)
				.geodesic(false)
				.add(points);

		if(dashed)
		{
			polylineOptions.pattern(GAP_DOT_PATTERN);
		}
		
		return map.addPolyline(polylineOptions);
	}
	
	public static List splitSegments(ArrayList<LocationPoint> points, double kalmanStrength, List types)
	{
		// A null or empty list returns null, not an empty list, and leaves types untouched.
		if(points == null || points.size() < 1)
		{
			return null;
		}
		
		List<List<LatLng>> pathSegments = new ArrayList<List<LatLng>>();
		
		if(kalmanStrength > 0)
		{
			KalmanState filter = KalmanModels.createModel(kalmanStrength);
			
			double[] smoothed = new double[2];

			int lastType = -1;
			
			long lastTime = 0;
			
			List<LatLng> currentPathSegment = new ArrayList<LatLng>();

			for(LocationPoint point: points)
			{
				int type = point.getType();

				// Example: types 0, 0, -5, -5, 2 open three segments and append 0, -5 and 2 to
				// types.
				if((type > -1 && lastType <= -1) || (lastType > -1 && type <= -1))
				{
					types.add(type);

					currentPathSegment = new ArrayList<LatLng>();
					pathSegments.add(currentPathSegment);

					lastTime = 0;
				}

				LatLng position = point.getPosition();
				
				// Points are filtered unless the previous type is exactly -1, so the first point
				// of the run goes in raw. Just after a segment break lastTime is 0, so the elapsed
				// time passed to the filter is the point's whole timestamp in seconds.
				if(lastType != -1)
				{
					KalmanModels.update(filter, position.latitude, position.longitude, (point.getTime() - lastTime) / 1000d);
					KalmanModels.extractPosition(filter, smoothed);
					
					currentPathSegment.add(new LatLng(smoothed[0], smoothed[1]));
				}
				else
				{
					currentPathSegment.add(position);
				}
				
				lastTime = point.getTime();
				lastType = type;
			}
		}
		else
		{
			List<LatLng> currentPathSegment = new ArrayList<LatLng>();

			for(int i = 0; i < points.size(); i++)
			{
				LocationPoint point = points.get(i);

				// Example: types 0, 0, -100, 0 close the first two points as a segment, appending
				// -101. The -100 point then starts the next segment. A segment with fewer than two
				// points is not closed early.
				if(point.getType() == -100 && currentPathSegment.size() > 1)
				{
					// a point of type -100 closes the current segment, which is recorded with type -101
					types.add(-101);
					pathSegments.add(currentPathSegment);

					currentPathSegment = new ArrayList<LatLng>();
				}

				int currentPointType = point.getType();

				currentPathSegment.add(point.getPosition());

				types.add(currentPointType);
			}

			// A trailing segment of one point is dropped.
			if(currentPathSegment.size() > 1)
			{
				pathSegments.add(currentPathSegment);
			}
		}

		return pathSegments;
	}

	public static com.google.android.gms.maps.CameraUpdate cameraBoundsFor(MapView mapView, List<Polyline> segments)
	{
		if(segments == null || mapView == null)
			return null;

		// Start values lie beyond any real latitude or longitude, so the first point replaces all
		// four.
		double minLat = 81000000d;
		double maxLat = -81000000d;
		double minLng = 181000000d;
		double maxLng = -181000000d;

		boolean changedBounds = false;

		for(Polyline polyline : segments)
		{
			if(polyline == null || polyline.getPoints() == null || polyline.getPoints().isEmpty())
			{
				continue;
			}

			for(LatLng location : (List<LatLng>) polyline.getPoints())
			{
				if(location.latitude < minLat)
				{
					minLat = location.latitude;
					changedBounds = true;
				}

				if(location.latitude > maxLat)
				{
					maxLat = location.latitude;
					changedBounds = true;
				}

				if(location.longitude < minLng)
				{
					minLng = location.longitude;
					changedBounds = true;
				}

				if(location.longitude > maxLng)
				{
					maxLng = location.longitude;
					changedBounds = true;
				}
			}
		}

		// No points in any polyline leaves the sentinels in place, so the US view is used instead.
		if(!changedBounds)
		{
			return usCameraUpdate();
		}

		LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

		// Padding is 19% of the smaller view side; a 1080×1920 view gets 205 px.
		int insetRegion = (int) Math.min(mapView.getWidth() * 0.19, mapView.getHeight() * 0.19);
		return com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, insetRegion);
	}

	public static final com.google.android.gms.maps.CameraUpdate usCameraUpdate()
	{
		// A fixed box from latitude 23 to 50 and longitude -131 to -61, with no padding.
		LatLngBounds usBounds = new LatLngBounds(new LatLng(23, -131), new LatLng(50, -61));
		return com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(usBounds, 0);
	}
}
