package app.net.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Volley's request queue over the given HTTP stack (the app's OkHttpStack), with Volley's disk
 * cache in the app's cache folder; the queue is started before it is returned.
 */
public final class RequestQueueFactory {

    private static final String CACHE_DIR = "volley";

    private RequestQueueFactory() {
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
