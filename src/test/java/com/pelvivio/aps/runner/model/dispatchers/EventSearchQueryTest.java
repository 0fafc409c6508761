/*
 * Initialises AS3Client for "PROD" with a Volley queue that has no cache. It then gets search
 * requests from A3Dispatcher and reads only their URLs. The first call's query parameters are
 * checked one by one against its arguments. The second call, with near "USA", an empty query and
 * no date range, is checked only for its radius and page number.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.as3client.AS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event search the list sends: the app's search URL, page numbers from 1, place and radius. */
@RunWith(RobolectricTestRunner.class)
public class EventSearchQueryTest {

    @Test
    public void searchAsksForOpenEventsNearThePlace() {
        AS3Client.initialize(new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())), "PROD");
        // The first argument is the page index from 0: 0 here yields current_page 1 below, and 1
        // in the second call yields 2. The radius argument 25 and the true flag show up as radius
        // and registerable_only.
        String url = A3Dispatcher.getInstance().searchEvents(0, "10K Runner", "river", "Austin, TX", false,
                "2027-01-01..2027-02-01", null, 25, true, "distance", events -> { }, error -> { }).getUrl();
        assertTrue(url.startsWith(RunnerAndroidApplication.getBaseUrl()));
        Uri uri = Uri.parse(url);
        assertEquals("eventPassthrough", uri.getQueryParameter("action"));
        assertEquals("event", uri.getQueryParameter("category"));
        assertEquals("river", uri.getQueryParameter("query"));
        assertEquals("1", uri.getQueryParameter("current_page"));
        // per_page is 30 even though no argument of the call carries that number.
        assertEquals("30", uri.getQueryParameter("per_page"));
        assertEquals("Austin, TX", uri.getQueryParameter("near"));
        assertEquals("25", uri.getQueryParameter("radius"));
        assertEquals("true", uri.getQueryParameter("registerable_only"));
        // A search by text and place sends no id parameter.
        assertNull(uri.getQueryParameter("id"));

        String everywhere = A3Dispatcher.getInstance().searchEvents(1, "10K Runner", "", "USA", false,
                null, null, 25, false, null, events -> { }, error -> { }).getUrl();
        // With near "USA" the asserted radius is 3000, not the 25 passed in.
        assertEquals("3000", Uri.parse(everywhere).getQueryParameter("radius"));
        assertEquals("2", Uri.parse(everywhere).getQueryParameter("current_page"));
    }
}
