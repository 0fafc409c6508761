/*
 * Checks both halves of an event search without any network. One test checks how the passthrough
 * builder turns parameters into a query string. The other checks how parseEvents maps each element
 * of a JSON "results" array to an Event.
 */
package com.pelvivio.as3client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.parameters.EventPassthroughParameters;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

import app.request.EventSearchRequest;

public class EventSearchTest {

    @Test
    public void searchUrlKeepsOrderEncodesAndDropsNulls() {
        String url = new EventPassthroughParameters.EventPassthroughParametersBuilder()
                .addAppName("10K Runner")
                .addIntParam("current_page", 2)
                .addParam("start_date", null)
                .addBooleanParam("registerable_only", true)
                .addParam("near", "Austin, TX")
                .setBaseUrl("http://host/as3/search")
                .build().getUrl();
        // The builder puts action=eventPassthrough&category=event first, then the parameters in
        // call order, and the null start_date is dropped. Values are form-encoded, so a space
        // becomes "+" and a comma "%2C": "Austin, TX" turns into "Austin%2C+TX".
        assertEquals("http://host/as3/search?action=eventPassthrough&category=event&appName=10K+Runner"
                + "&current_page=2&registerable_only=true&near=Austin%2C+TX", url);
    }

    @Test
    public void parsesEventsOfTheResults() throws Exception {
        // The second result gives its status under "eventRegStatus" rather than "regStatus" and
        // has no name or date. The null asserted for it shows that key is not picked up.
        ArrayList<Event> events = EventSearchRequest.parseEvents("{\"results\":[{\"assetId\":\"a1\","
                + "\"eventName\":\"River 10K\",\"eventDate\":\"2027-05-02T08:00:00\",\"regStatus\":\"REG_OPEN\","
                + "\"latitude\":\"30.2\",\"assetImages\":[{\"imageUrlAdr\":\"http://i/1.jpg\"}]},"
                + "{\"assetId\":\"a2\",\"eventRegStatus\":\"SOLD_OUT\"}]}");
        assertEquals(2, events.size());
        Event first = events.get(0);
        assertEquals("a1", first.getAssetId());
        assertEquals(Event.EventRegStatus.REG_OPEN, first.getEventRegStatus());
        Calendar date = Calendar.getInstance();
        date.setTime(first.getEventDate());
        assertEquals(2027, date.get(Calendar.YEAR));
        assertEquals("30.2", first.getLatitude());
        // A field absent from the JSON, here longitude, stays null rather than becoming an empty
        // string.
        assertNull(first.getLongitude());
        // Each asset image is kept as its raw JSON text, with slashes escaped as "\/", not as a
        // parsed URL string.
        assertEquals("{\"imageUrlAdr\":\"http:\\/\\/i\\/1.jpg\"}", first.getAssetImages().get(0));
        assertNull(events.get(1).getEventRegStatus());
        // An empty results array yields an empty list, not null.
        assertEquals(0, EventSearchRequest.parseEvents("{\"results\":[]}").size());
    }
}
