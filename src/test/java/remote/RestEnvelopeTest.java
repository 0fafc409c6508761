/*
 * Parses reply envelopes from JSON text, wraps each in an Observable and checks through RxJava
 * TestObservers what RequestHelper.execute emits. A success emits the results entity. A failure
 * emits a ServerFailedException carrying the server's message and the request path. Empty results
 * complete without a value only when that is allowed.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvivio.runner.dataset.retrofit.exception.ServerFailedException;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.community.UserSummaryResults;
import com.pelvivio.runner.pojo.UserSummary;
import com.ralnoro.consumer.spider.rest.RestResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Test;

/** The reply envelope {success, errorString, results}: a success gives the entity, anything else an error. */
public class RestEnvelopeTest {

    /**
     * The anonymous TypeReference keeps the generic UserSummaryResults parameter, which a plain
     * class argument would lose to erasure.
     */
    private static Observable<RestResponse<UserSummaryResults>> reply(String json) throws Exception {
        RestResponse<UserSummaryResults> response = new ObjectMapper()
                .readValue(json, new TypeReference<RestResponse<UserSummaryResults>>() { });
        return Observable.just(response);
    }

    @Test
    public void successGivesTheResultsEntity() throws Exception {
        // Observable.just emits on subscription, so test() has already seen the whole stream when
        // the assertions below run.
        TestObserver<UserSummary> observer = RequestHelper.getInstance().execute(reply(
                "{\"success\":true,\"results\":{\"userSummaryResult\":{\"totalPosts\":3,\"displayName\":\"Ann\",\"public\":false}}}"),
                "/fitness/getUserSummary").test();
        observer.assertComplete();
        UserSummary summary = observer.values().get(0);
        assertEquals(3, summary.getTotalPosts());
        assertEquals("Ann", summary.getDisplayName());
        // The JSON field "public" is what isAccess reports.
        assertEquals(false, summary.isAccess());
    }

    @Test
    public void simpleResultsSucceedWhateverTheyHold() throws Exception {
        RestResponse<SimpleResults> response = new ObjectMapper().readValue(
                "{\"success\":true,\"results\":{\"saved\":1}}", new TypeReference<RestResponse<SimpleResults>>() { });
        // With SimpleResults the emitted value is Boolean.TRUE, whatever the results object holds.
        RequestHelper.getInstance().execute(Observable.just(response), "/fitness/followUsers").test()
                .assertValue(Boolean.TRUE);
    }

    @Test
    public void failureCarriesTheServersErrorString() throws Exception {
        TestObserver<UserSummary> observer = RequestHelper.getInstance().execute(reply(
                "{\"success\":false,\"errorString\":\"No such user\"}"), "/fitness/getUserSummary").test();
        // The predicate checks the type, the message copied from errorString, and the path that
        // was passed to execute.
        observer.assertError(e -> e instanceof ServerFailedException && "No such user".equals(e.getMessage())
                && "/fitness/getUserSummary".equals(((ServerFailedException) e).getPath()));
    }

    @Test
    public void missingResultsFailUnlessEmptyIsAllowed() throws Exception {
        // The reply reports success, but its results object has no entity to emit.
        String json = "{\"success\":true,\"results\":{}}";
        // Without the extra flag this counts as a failure. Passing true makes the same reply
        // complete without any value.
        RequestHelper.getInstance().execute(reply(json), "/p").test().assertError(ServerFailedException.class);
        TestObserver<UserSummary> allowed = RequestHelper.getInstance().execute(reply(json), true, "/p").test();
        allowed.assertComplete();
        assertTrue(allowed.values().isEmpty());
    }
}
