/*
 * Starts a local back end, builds an event-search URL against it with the passthrough parameter
 * builder, fetches the reply over HTTP and parses it with the event list's parser. The assertions
 * tie this query's values (the word, registerable-only flag, place and radius) to the back end's
 * data: exactly one event, open for registration, with a date.
 */
package com.pelvivio.as3client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.parameters.EventPassthroughParameters;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.request.EventSearchRequest;
import localbackend.LocalBackend;

/** A search by a word, as the event list sends it, lists the open events that match it. */
public class EventSearchServerTest {

    @Test
    public void aWordListsTheMatchingOpenEvents() throws Exception {
        // Port 0 lets the back end take any free port, and baseUrl() then reports the one it took,
        // so the URL below never hard-codes a port.
        LocalBackend.Handle server = LocalBackend.start(0);
        try {
            String url = new EventPassthroughParameters.EventPassthroughParametersBuilder()
                    .addAppName("10K Runner")
                    .addIntParam("apiVersion", 3)
                    .addParam("query", "marathon")
                    .addIntParam("current_page", 1)
                    .addIntParam("per_page", 30)
                    .addParam("sort", "date_asc")
                    .addBooleanParam("registerable_only", true)
                    .addParam("near", "USA")
                    .addIntParam("radius", 3000)
                    .setBaseUrl(server.baseUrl() + "/as3/search")
                    .build().getUrl();
            String body;
            // Try-with-resources closes the stream even if reading fails, and the whole reply is
            // decoded as UTF-8 before parsing.
            try (InputStream in = new URL(url).openStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            ArrayList<Event> events = EventSearchRequest.parseEvents(body);
            assertEquals(1, events.size());
            assertEquals("San Antonio Half Marathon", events.get(0).getEventName());
            assertEquals(Event.EventRegStatus.REG_OPEN, events.get(0).getEventRegStatus());
            assertNotNull(events.get(0).getEventDate());
        } finally {
            // Stopping in finally releases the server even when an assertion above fails.
            server.stop();
        }
    }
}
