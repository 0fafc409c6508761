/*
 * Abstract base for building Typeface objects from three sources: parsed font-family resource
 * entries, font files described by FontInfo records, and a single resource id. The first two take
 * a requested style, and subclasses decide how fonts are loaded and matched.
 */
package typeface.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.util.concurrent.ConcurrentHashMap;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

abstract class FontProvider {

    public abstract Typeface createFromFontInfo(Context context,
                                                FontResourcesParserCompat.FontFamilyFilesResourceEntry fontsResult,
                                                Resources resources, int style);

    public abstract Typeface createFromFontFiles(Context context,
                                                 CancellationSignal cancellationSignal,
                                                 FontsContractCompat.FontInfo[] fonts, int style);

    public abstract Typeface createFromResource(Context context, Resources resources,
                                                int id, String path, int cookie);

    /**
     * Concurrent map private to this base class, so subclasses cannot reach it directly.
     */
    private ConcurrentHashMap cache = new ConcurrentHashMap();
}
