/*
 * An LRU bitmap cache for Volley's image loader, keyed by URL and sized in bytes. The limit is
 * given either directly or as a fraction of the heap limit.
 */
package app.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import androidx.collection.LruCache;

public class BitmapMemoryCache extends LruCache implements ImageLoader.ImageCache
{
    public BitmapMemoryCache(int maxSize)
    {
        super(maxSize);
    }

    public BitmapMemoryCache(float cachePercent)
    {
        this(calculateSize(cachePercent));
    }

    private static int calculateSize(float cachePercent)
    {
        // Only 0.05 to 0.8 inclusive is accepted; any other value throws before the cache is
        // built.
        if (cachePercent < 0.05f || cachePercent > 0.8f)
        {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
        }

        // For example, 0.25 with a 268,435,456-byte maxMemory gives 67,108,864 bytes.
        return Math.round(cachePercent * Runtime.getRuntime().maxMemory());
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }

    /**
     * Measure an item in bytes rather than units which is more practical for a bitmap
     * cache
     */
    @Override
    protected int sizeOf(Object key, Object value)
    {
        return sizeOf((String) key, (Bitmap) value);
    }

    protected int sizeOf(String url, Bitmap bitmap)
    {
        // Row bytes times height: 800 row bytes over 100 rows count as 80,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
