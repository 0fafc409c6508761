package aps.runner.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.util.Preconditions;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;

/**
 * Entry points for fetching fonts for a {@link FontRequest}.
 */
public abstract class FontsContract {

    /**
     * Receives the result of a font fetch.
     */
    abstract public static class FontCallback {

        /**
         * key is the fetch status code, e.g. -1 when the provider package is not found.
         */
        abstract public void onFontRetrievalFailed(int key);

        /**
         * Called on the handler's thread through CallbackDispatcher.
         */
        abstract public void onFontRetrieved(Typeface typeface);
    }

    /**
     * Builds a typeface from the given font infos.
     */
    public static Typeface fetchFonts(Context context, CancellationSignal signal, FontInfo[] fonts) {
        // Always uses Typeface.NORMAL; requestFont takes other styles.
        return TypefaceCompat.createFromFontInfo(context, signal, fonts, Typeface.NORMAL);
    }

    /**
     * Fetches the font family result for the request.
     */
    public static FontFamilyResult fetchFontFamily(Context context,
                                                   CancellationSignal cancellationSignal, FontRequest request)
            throws PackageManager.NameNotFoundException {
        // The argument order differs here: the mapper takes the request before the signal.
        return RealmBadgeMapper.fetchFontFamily(context, request, cancellationSignal);
    }

    /**
     * Fetches a Typeface for a {@link FontRequest}. The fetch is performed synchronously or
     * asynchronously based on {@code isBlocking}. The callback is posted to the handler.
     */
    public static Typeface requestFont(Context context,
            FontRequest request,
            int style,
            boolean isBlocking,
            int timeout,
            Handler handler,
            FontCallback callback
    ) {
        CallbackDispatcher dispatcher;
        dispatcher = new CallbackDispatcher(callback, handler);
        // timeout applies only when blocking. The async path uses the shared executor and returns
        // a typeface only on a cache hit.
        if (isBlocking) {
            return FontProvider.requestFontWithTimeout(context,
                    request, dispatcher, style, timeout);
        }
        return FontProvider.requestFontAsync(context, request,
                style, null, dispatcher);
    }

    /**
     * Info about a font returned in a {@link FontFamilyResult}.
     */
    public static class FontInfo {
        private final Uri uri;
        private final int weight;
        private final boolean italic;
        private final int ttcIndex;
        private final int resultCode;

        /**
         * ttcIndex comes before weight, and swapping them still compiles. uri is checked for null
         * here.
         */
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            this.uri = Preconditions.checkNotNull(uri);
            this.resultCode = resultCode;
            this.ttcIndex = ttcIndex;
            this.italic = italic;
            this.weight = weight;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }


        /**
         * The result code for this font file; 0 means success.
         */
        public int getResultCode() {
            return resultCode;
        }

        /**
         * The URI for this font file.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * The TTC index for the font file.
         */
        public int getTtcIndex() {
            return ttcIndex;
        }

        /**
         * The weight value for this font file.
         */
        public int getWeight() {
            return weight;
        }

        /**
         * The italic value for this font file.
         */
        public boolean isItalic() {
            return italic;
        }
    }

    /**
     * Result code and fonts of a font family fetch.
     */
    public static class FontFamilyResult {
        private final int resultCode;
        private final FontInfo[] fonts;

        /**
         * fonts may be null. FontProvider turns code 0 with null or empty fonts into result 1.
         */
        public FontFamilyResult(int resultCode, FontInfo[] fonts) {
            this.resultCode = resultCode;
            this.fonts = fonts;
        }

        static FontFamilyResult create(int resultCode, FontInfo[] fonts) {
            return new FontFamilyResult(resultCode, fonts);
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * The loaded font files.
         */
        public FontInfo[] getFonts() {
            return fonts;
        }
    }
}
