/*
 * Turns a free-text place query into one display string and reports the outcome to a Handler by
 * message code. Code 1 carries a serializable list holding one GeoLocation under
 * "MSG_DATA_KEY_LOCATIONS". An empty message with code 2 covers a blank query, an unusable
 * response, a thrown exception or a request error. The query is URL-encoded and, with the
 * application's base URL, sent as a SearchCityRequest through the application's request queue, so
 * the Handler hears back later; only a blank query is answered at once.
 */
package app.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.GeoLocation;
import com.pelvivio.aps.runner.model.data.MmoGeoAddress;
import com.pelvivio.aps.runner.model.data.MmoResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.SearchCityRequest;

public abstract class GeocodeHelper
{
	public static void geocodeQuery(String query, final Handler handler)
	{
		if(query == null || query.trim().length() == 0)
		{
			handler.sendEmptyMessage(2);
			return;
		}

		String escapedQuery;

		try
		{
			escapedQuery = URLEncoder.encode(query, "UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			// If UTF-8 encoding throws, the trimmed query goes out with only its spaces escaped.
			escapedQuery = query.trim().replaceAll(" ", "%20");
		}

		String baseUrl = RunnerAndroidApplication.getBaseUrl().replaceAll("/+$", ""); // the path below starts with its own slash

		SearchCityRequest request = new SearchCityRequest(baseUrl, escapedQuery, query, response ->
		{
			MmoResult mmoResponse = (MmoResult) response;

			if(mmoResponse != null && mmoResponse.getCode() == 1 && mmoResponse.getResult() != null)
			{
				try
				{
					MmoGeoAddress place = (MmoGeoAddress) mmoResponse.getResult();

					String country = place.getCountry();
					String city = place.getCity();
					String state = place.getStateName();
					String formattedAddress = place.getFormattedAddress();

					// Example: city "Austin", state "Texas", country "US" gives "Austin, Texas,
					// US"; if any of the three is empty, the server's formatted address is kept as
					// is.
					if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(city))
						formattedAddress = String.format("%s, %s, %s", city, state, country);

					Message msg = new Message();
					Bundle b = new Bundle();
					ArrayList<GeoLocation> locations = new ArrayList<GeoLocation>();
					locations.add(new GeoLocation(formattedAddress));

					b.putSerializable("MSG_DATA_KEY_LOCATIONS", locations);
					msg.setData(b);
					msg.what = 1;
					handler.sendMessage(msg);
				}
				catch(Exception ex)
				{
					// Also reached when the result is not an MmoGeoAddress, since the cast above
					// throws.
					handler.sendEmptyMessage(2);
				}
			}
			else
			{
				handler.sendEmptyMessage(2);
			}
		}, error ->
		{
			handler.sendEmptyMessage(2);
		});

		RunnerAndroidApplication.getRequestQueue().add(request);
	}
}
