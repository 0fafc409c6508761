/*
 * Singleton that serves the app's static search text, cached as JSON in the "AppContent"
 * preferences with built-in defaults as the fallback, and refreshes it from a URL through Volley.
 * initialize must run before refreshContent, which uses the queue and url it stores.
 * refreshContent fetches only when the cached local fetch time is missing or stale. It reads the
 * response's Last-Modified header with the shared date format, parses the body with ContentParser
 * and hands the result to saveContent. saveContent rebuilds the JSON and passes it to
 * parseAndCache, which stores it for loadContent to read back.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.AppStaticContent;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.network.JsonResponseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContentRepository
{
    /**
     * parse needs a "Search" object and throws JSONException when the input is null or lacks it;
     * absent message fields stay unset, so {"Search":{"searchGuidanceMsg":"x"}} yields guidance
     * "x" and no placeholder.
     */
    public static abstract class ContentParser
    {

        public static AppStaticContent parse(JSONObject jsonobject)
            throws JSONException
        {
            if (jsonobject == null)
                throw new JSONException("");
            if (!jsonobject.has("Search"))
                throw new JSONException("");
            JSONObject jsonobject1 = jsonobject.getJSONObject("Search");
            AppStaticContent appstaticcontent = new AppStaticContent();
            AppStaticContent.SearchContent searchcontent = new AppStaticContent.SearchContent();
            if (jsonobject1.has("searchPlaceholderMsg"))
                searchcontent.setPlaceholderMsg(jsonobject1.getString("searchPlaceholderMsg"));
            if (jsonobject1.has("searchGuidanceMsg"))
                searchcontent.setGuidanceMsg(jsonobject1.getString("searchGuidanceMsg"));
            appstaticcontent.setSearchContent(searchcontent);
            return appstaticcontent;
        }
    }

    /**
     * The nested holder is initialised on the first getInstance call, so the single instance and
     * its constructor's date format are created lazily, under the JVM's class-initialisation
     * locking.
     */
    private static abstract class InstanceHolder
    {

        static final AppContentRepository INSTANCE = new AppContentRepository();
    }


    /**
     * Shared fallback built once by ensureDefaultContent; loadContent returns this same object, so
     * a caller that mutates it changes the default for every later caller.
     */
    private static AppStaticContent defaultContent = null;
    private static final String TAG;
    /**
     * Static, but assigned only in the private constructor, so getDateFormat returns null until
     * getInstance has built the singleton.
     */
    private static SimpleDateFormat dateFormat;
    private String url;
    private RequestQueue requestQueue;

    static SimpleDateFormat getDateFormat()
    {
        return dateFormat;
    }

    static String getTag()
    {
        return TAG;
    }

    private AppContentRepository()
    {
        // Matches the RFC 1123 form used by HTTP Last-Modified headers; Locale.US keeps day and
        // month names parsing in English whatever the device locale.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    }

    private SharedPreferences getPreferences()
    {
        return RunnerAndroidApplication.getInstance().getSharedPreferences("AppContent", 0);
    }

    /**
     * Synchronized so concurrent first calls build the defaults only once.
     */
    private synchronized void ensureDefaultContent()
    {
        AppStaticContent.SearchContent searchcontent;
        if (defaultContent == null)
        {
            defaultContent = new AppStaticContent();
            defaultContent.setVersion(1);
            searchcontent = new AppStaticContent.SearchContent();
            searchcontent.setGuidanceMsg("Search by display name");
            searchcontent.setPlaceholderMsg("Don't know your friend's display name? Ask them to look in Settings.");
            defaultContent.setSearchContent(searchcontent);
        }
    }

    public static AppContentRepository getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Delegates to parseAndCache, so a successful parse also overwrites the stored JSON.
     */
    public AppStaticContent parseContent(String s)
    {
        return parseAndCache(s);
    }

    /**
     * Reads the raw "json" string, parses it, resets version and updated date, and restores the
     * saved local fetch time. Because ensureDefaultContent runs first, the result is never null.
     */
    public AppStaticContent loadContent()
    {
        ensureDefaultContent();
        SharedPreferences sharedpreferences = getPreferences();
        AppStaticContent appstaticcontent = null;
        String s = sharedpreferences.getString("json", null);
        if (s != null)
            try
            {
                JSONObject json = new JSONObject(s);
                appstaticcontent = ContentParser.parse(json);
                appstaticcontent.setVersion(1);
                appstaticcontent.setUpdatedDate(null);
                // The fetch time saveContent stored keeps refreshContent to one fetch a day.
                if (json.has("localUpdateDate"))
                    appstaticcontent.setLocalUpdateDate(new Date(json.getLong("localUpdateDate")));
            }
            catch (JSONException _ex) { }
        // Reached with null when nothing is stored or the stored JSON fails to parse, and in
        // either case the defaults are returned.
        if (appstaticcontent == null)
            appstaticcontent = defaultContent;
        return appstaticcontent;
    }

    /**
     * The string is written to preferences only after a successful parse, so invalid input returns
     * null and leaves the previous cache intact.
     */
    public AppStaticContent parseAndCache(String s)
    {
        try
        {
            AppStaticContent appstaticcontent = ContentParser.parse(new JSONObject(s));
            appstaticcontent.setVersion(1);
            appstaticcontent.setUpdatedDate(null);
            getPreferences().edit().putString("json", s).apply();
            return appstaticcontent;
        }
        catch (JSONException _ex)
        {
            return null;
        }
    }

    /**
     * Version and the server's updated date are not written, so loadContent fills them with 1 and
     * null on the next read.
     */
    public void saveContent(AppStaticContent appstaticcontent)
    {
        // Goes through parseAndCache, so it is written in the shape ContentParser reads (the
        // server's "Search" object), with the local fetch time beside it.
        try
        {
            AppStaticContent.SearchContent searchcontent = appstaticcontent.getSearchContent();
            JSONObject search = new JSONObject();
            search.put("searchPlaceholderMsg", searchcontent.getPlaceholderMsg());
            search.put("searchGuidanceMsg", searchcontent.getGuidanceMsg());
            JSONObject json = new JSONObject().put("Search", search);
            if (appstaticcontent.getLocalUpdateDate() != null)
                json.put("localUpdateDate", appstaticcontent.getLocalUpdateDate().getTime());
            parseAndCache(json.toString());
        }
        catch (JSONException _ex) { }
    }

    static 
    {
        TAG = "a";
    }

    /**
     * Stores the queue and URL that refreshContent uses; until this runs, refreshContent has no
     * queue to add its request to.
     */
    public void initialize(RequestQueue volley_request_queue, String s){
        requestQueue = volley_request_queue;
        url = s;
    }

    /**
     * For example, a local fetch 25 hours ago passes the staleness check and queues a request,
     * while one from 2 hours ago logs nothing and returns without fetching.
     */
    public void refreshContent(){
        final AppStaticContent content;
        content = getInstance().loadContent();
        final Date currentDate;
        currentDate = new Date();
        if (content == null || content.getLocalUpdateDate() == null || currentDate.getTime() - content.getLocalUpdateDate().getTime() > 0x5265c00L)
        {
            requestQueue.add(new JsonResponseRequest(0, url, new Response.Listener() {

                private void handleResponse(JsonResponseRequest.JsonResult jsonresult)
                {
                    getTag();
                    getTag();
                    Objects.toString(jsonresult.getJsonObject());
                    Map map = jsonresult.getHeaders();
                    Date date = null;
                    // date stays null if the header is absent or does not match the date format,
                    // and a null date skips the freshness comparison below.
                    if (map != null && map.get("Last-Modified") != null)
                    {
                        String s1 = (String)map.get("Last-Modified");
                        getTag();
                        getTag();
                        if (s1 != null)
                        {
                            try
                            {
                                date = getDateFormat().parse(s1);
                                getTag();
                                getTag();
                                Objects.toString(date);
                            }
                            catch (ParseException parseexception)
                            {
                                getTag();
                            }
                        }
                    }
                    AppStaticContent appstaticcontent1 = getInstance().loadContent();
                    // The early return happens only when the cached updated date and the header
                    // date are both present; otherwise the body is always parsed and saved.
                    if (appstaticcontent1 != null && appstaticcontent1.getUpdatedDate() != null && date != null)
                    {
                        getTag();
                        getTag();
                        date.toString();
                        Objects.toString(appstaticcontent1.getUpdatedDate());
                        // cache is current
                        if (appstaticcontent1.getUpdatedDate().getTime() >= date.getTime())
                            return;
                    }
                    try
                    {
                        // If the body lacks "Search", parse throws, and the cache and its local
                        // fetch time stay unchanged.
                        AppStaticContent appstaticcontent2 = ContentParser.parse(jsonresult.getJsonObject());
                        appstaticcontent2.setVersion(1);
                        appstaticcontent2.setUpdatedDate(date);
                        // This fetch time is what saveContent persists and what gates the next
                        // refreshContent call.
                        appstaticcontent2.setLocalUpdateDate(new Date());
                        getInstance().saveContent(appstaticcontent2);
                        getTag();
                        getTag();
                        appstaticcontent2.toString();
                    }
                    catch (JSONException jsonexception)
                    {
                        getTag();
                    }
                }

                @Override
                public void onResponse(Object obj)
                {
                    handleResponse((JsonResponseRequest.JsonResult)obj);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyerror)
                {
                    getTag();
                    getTag();
                    Objects.toString(volleyerror);
                    getTag();
                }

            }));
            return;
        }
        Objects.toString(content.getLocalUpdateDate());
    }


}
