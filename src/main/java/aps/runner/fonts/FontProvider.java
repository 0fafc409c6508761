/*
 * Turns a font request and style into a Typeface, reports every outcome through a
 * CallbackDispatcher, and stores successes in a shared 16-entry LRU cache keyed by identifier and
 * style. On the async path only the first caller for a key submits a fetch. Later callers join its
 * pending callback list, and the finished task delivers one result to all of them. The blocking
 * path fetches on the calling thread or waits on the shared executor.
 */
package aps.runner.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.collection.SimpleArrayMap;
import androidx.collection.LruCache;

import androidx.core.util.Consumer;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;

/**
 * Loads typefaces for font requests, caching the results and sharing
 * fetches that are already in progress for the same request.
 */
abstract class FontProvider {

    /**
     * statusCode 0 means success with a typeface, and any other code comes with a null typeface.
     */
    final static class FontResult {

        final Typeface typeface;
        final int statusCode;

        boolean isSuccess() {
            return statusCode == 0;
        }

        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }
    }

    /**
     * Only successful typefaces are stored, so a failed request is fetched again the next time it
     * is made.
     */
    static final LruCache typefaceCache = new LruCache(16);

    private static final ExecutorService fetchExecutor =
            ExecutorUtils.createExecutor("fonts-androidx", 10, 10000);

    static final Object pendingLock = new Object();

    /**
     * Maps a cache key to the callbacks waiting on its in-flight fetch, and is read and changed
     * only while holding pendingLock.
     */
    static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

    /**
     * Identifier "abc" with style 1 gives "abc-1", so each style is cached and fetched separately.
     */
    private static String buildCacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Family code 0 with null or empty fonts gives 1. Otherwise the first font with a nonzero code
     * decides: a negative code gives -3 and a positive one is passed through, so font codes {0, 2}
     * give 2, and all zeros give 0. Family code 1 gives -2, and any other family code gives -3.
     */
    private static int resultCodeFor(FontsContract.FontFamilyResult result) {
        int code;
        switch (result.getResultCode()) {
            case 0:
                FontsContract.FontInfo[] fontInfos = result.getFonts();
                // No fonts were fetched.
                if (fontInfos == null || fontInfos.length == 0) {
                    return 1;
                } else {
                    // Font fetch success.
                    code = 0;
                }
                for (FontsContract.FontInfo info : fontInfos) {
                    int singleResultCode = info.getResultCode();
                    if (singleResultCode != 0) {
                        if (singleResultCode < 0) {
                            return -3;
                        } else {
                            return singleResultCode;
                        }
                    }
                }
                return code;
            case 1:
                return -2;
            default:
                return -3;
        }
    }

    static FontResult fetchFont(String cacheKey, Context context, FontRequest request, int style) {
        // The cache is checked again because another fetch may have filled it since the caller
        // looked.
        Typeface tface = (Typeface) typefaceCache.get(cacheKey);
        if (tface != null) {
            return new FontResult(tface);
        }
        FontsContract.FontFamilyResult family;
        try {
            family = RealmBadgeMapper.fetchFontFamily(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }
        int code = resultCodeFor(family);
        if (code != 0) {
            return new FontResult(code);
        }
        // A null typeface still fails with -3, and only a non-null one is cached.
        Typeface tface2 = TypefaceCompat.createFromFontInfo(context, null,
                family.getFonts(), style);
        if (tface2 != null) {
            typefaceCache.put(cacheKey, tface2);
            return new FontResult(tface2);
        }
        return new FontResult(-3);
    }

    /**
     * Fetches the font on the worker (or the default executor) and delivers the
     * result through the dispatcher. Returns the typeface only when it is cached.
     */
    static Typeface requestFontAsync(Context context, FontRequest request, final int style,
                                     Executor worker, CallbackDispatcher dispatcher) {

        final String cacheKey = buildCacheKey(request, style);

        // A cache hit still posts the callback, as well as returning the typeface.
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            dispatcher.dispatch(new FontResult(typeface));
            return typeface;
        }

        // Turns a null result into -3 so that the dispatcher always gets a FontResult; it runs
        // when the completion callback walks the pending list.
        Consumer taskCallback = new Consumer() {
            public void onResult(FontResult result) {
                FontResult typefaceResult;
                if (result == null) {
                    typefaceResult = new FontResult(-3);
                } else {
                    typefaceResult = result;
                }
                dispatcher.dispatch(typefaceResult);
            }

            @Override
            public void accept(Object o) {
                onResult((FontResult) o);
            }
        };

        // If a fetch for this key is already pending, just wait for its result.
        synchronized (pendingLock) {
            ArrayList pendingList = (ArrayList)
                    pendingRequests.get(cacheKey);
            // A later caller joins the list and returns null without submitting a second task.
            if (pendingList != null) {
                pendingList.add(taskCallback);
                return null;
            }
            // The list is created under the lock before the task is submitted, so callers arriving
            // during the fetch find it.
            pendingList = new ArrayList();
            pendingList.add(taskCallback);
            pendingRequests.put(cacheKey, pendingList);
        }

        Callable<FontResult> task;
        task = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return fetchFont(cacheKey, context, request, style);
                } catch (Throwable ignore) {
                    return new FontResult(-3);
                }
            }
        };

        // Hands the result to every callback waiting on this key.
        taskCallback = new Consumer() {
            public void onResult(FontResult result) {
                int taskIndex = 0;
                ArrayList listeners;
                synchronized (pendingLock) {
                    listeners = (ArrayList)
                            pendingRequests.get(cacheKey);
                    if (listeners == null) {
                        return;
                    }
                    // Once the key is removed, a new request starts a fresh fetch, which hits the
                    // cache if this one succeeded.
                    pendingRequests.remove(cacheKey);
                }
                // Listeners run outside the lock, so new requests are not held up while the list
                // is walked.
                while (taskIndex < listeners.size()) {
                    ((Consumer) listeners.get(taskIndex))
                            .accept(result);
                    taskIndex++;
                }
            }

            @Override
            public void accept(Object o) {
                onResult((FontResult) o);
            }
        };
        // Requests from FontsContract.requestFont always take this fallback.
        if (worker == null) {
            worker = fetchExecutor;
        }
        ExecutorUtils.executeAsync(worker, task, taskCallback);
        // A cache miss returns null, and the typeface then arrives only through the dispatcher.
        return null;
    }

    /**
     * Fetches the font and waits for the result; a timeout of -1 fetches
     * on the calling thread.
     */
    static Typeface requestFontWithTimeout(Context context,
                                           FontRequest request, CallbackDispatcher dispatcher,
                                           int style, int timeout) {

        final String cacheKey = buildCacheKey(request, style);

        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            dispatcher.dispatch(new FontResult(typeface));
            return typeface;
        }

        if (timeout == -1) {
            FontResult result = fetchFont(cacheKey, context, request, style);
            dispatcher.dispatch(result);
            return result.typeface;
        }

        // This path skips pendingRequests, so concurrent blocking requests for one key each run
        // their own fetch.
        Callable<FontResult> task;
        task = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchFont(cacheKey, context, request, style);
            }
        };

        try {
            FontResult result = ExecutorUtils.executeWithTimeout(fetchExecutor, task, timeout);
            dispatcher.dispatch(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // An interrupted wait is reported as -3 and returns null.
            dispatcher.dispatch(new FontResult(-3));
            return null;
        }
    }
}
