/*
 * Writes request objects and reads a response object with a plain Jackson ObjectMapper after
 * DatasetManager is initialised. It checks that request bodies carry the configured app name and
 * an API version. It also checks that dates go out and come back as UTC ISO 8601 with
 * milliseconds.
 */
package com.pelvivio.runner.dataset.retrofit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvivio.runner.dataset.retrofit.request.community.CommentCheerTotalRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserPostsRequest;
import com.pelvivio.runner.pojo.Post;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentRequest;

import dataset.DatasetManager;
import datasetconfig.DatasetConfig;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** Request bodies carry the app name and API version; dates go to and from the servers' ISO 8601 form. */
public class JsonRulesTest {

    /**
     * The mapper is left at its defaults, so the date form and key names checked below come from
     * the classes themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void setUp() {
        // A ContextWrapper with a null base would fail on its default getApplicationContext, so
        // the override returns the wrapper itself.
        Context context = new ContextWrapper(null) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // The app name configured here, "runner10k", is the value the request bodies below must
        // carry as appName.
        DatasetManager.initialize(context, new DatasetConfig("runner10k", "4.5.8"));
    }

    @Test
    public void requestBodiesCarryAppNameAndApiVersion() throws Exception {
        WorkoutCommentRequest comment = new WorkoutCommentRequest();
        comment.setGuid("g-1");
        comment.setMessage("Nice run");
        JsonNode json = mapper.readTree(mapper.writeValueAsString(comment));
        assertEquals("runner10k", json.get("appName").asText());
        // The API version 3 appears nowhere in the config, so the request class supplies it on its
        // own.
        assertEquals(3, json.get("apiVersion").asInt());
        assertEquals("g-1", json.get("guid").asText());
        assertEquals("Nice run", json.get("message").asText());

        CommentCheerTotalRequest totals = new CommentCheerTotalRequest();
        // The list set through setGuidList is written under the key "guids", with each entry as an
        // object holding a "guid" field.
        totals.setGuidList(Arrays.asList(new CommentCheerTotalRequest.Guid("a"), new CommentCheerTotalRequest.Guid("b")));
        json = mapper.readTree(mapper.writeValueAsString(totals));
        assertEquals("runner10k", json.get("appName").asText());
        assertEquals("b", json.get("guids").get(1).get("guid").asText());
    }

    private static Calendar utcAfternoon() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field first, so nothing from the current time leaks into the
        // instant; the milliseconds are then set explicitly to 250.
        utc.clear();
        utc.set(2026, Calendar.MARCH, 1, 15, 5, 30);
        utc.set(Calendar.MILLISECOND, 250);
        return utc;
    }

    @Test
    public void boundaryDateIsWrittenInUtcIso8601() throws Exception {
        UserPostsRequest request = new UserPostsRequest();
        request.setBoundaryDateTime(utcAfternoon().getTime());
        JsonNode json = mapper.readTree(mapper.writeValueAsString(request));
        // The written form keeps millisecond precision and ends in "Z", the instant in UTC
        // whatever the JVM's default zone.
        assertEquals("2026-03-01T15:05:30.250Z", json.get("boundaryDateTime").asText());
    }

    @Test
    public void createdDateIsReadAsUtcIso8601() throws Exception {
        Post post = mapper.readValue("{\"postId\":7,\"createdDate\":\"2026-03-01T15:05:30.250Z\"}", Post.class);
        // Reading that same string back must give exactly the same instant, milliseconds included.
        assertEquals(utcAfternoon().getTime(), post.getCreatedDate());
        assertEquals(Long.valueOf(7), post.getPostId());
    }
}
