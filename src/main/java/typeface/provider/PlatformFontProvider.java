/*
 * Builds Typeface objects with the android.graphics.fonts API. The two multi-font methods turn
 * each entry into a Font, gather those that load into one FontFamily, then use findBestFont,
 * scored by styleDistance, to pick the member closest to the requested Typeface style flags and
 * give its style to the result. The single-resource method wraps one font in a family directly.
 * Failures inside the build steps yield null rather than an exception.
 */
package typeface.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

public class PlatformFontProvider extends FontProvider {

    private Font findBestFont(FontFamily family, int style) {
        // Maps the Typeface flags onto weight 700 or 400 and italic or upright; for example
        // BOLD|ITALIC requests weight 700 italic.
        FontStyle requestedStyle = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                        : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT);

        // Index 0 exists because both callers build the family only after at least one font was
        // added.
        Font bestFont = family.getFont(0);
        int bestScore = styleDistance(requestedStyle, bestFont.getStyle());

        for (int i = 1; i < family.getSize(); i++) {
            Font currentFont = family.getFont(i);
            int currentScore = styleDistance(requestedStyle, currentFont.getStyle());
            // Strict comparison keeps the earlier font on ties. Example: for a weight 700 italic
            // request, a 400 italic font scores 3 and a 700 upright font scores 2, so the upright
            // bold one wins.
            if (currentScore < bestScore) {
                bestFont = currentFont;
                bestScore = currentScore;
            }
        }
        return bestFont;
    }

    // Weight difference in steps of 100, plus a penalty of 2 for a differing slant.
    private static int styleDistance(FontStyle a, FontStyle b) {
        // Integer division truncates, so 450 against 400 counts as 0 and 550 against 400 as 1.
        int distance = Math.abs(a.getWeight() - b.getWeight()) / 100;
        if (a.getSlant() != b.getSlant()) {
            distance += 2;
        }
        return distance;
    }

    @Override
    public Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry result,
                                       Resources resources, int style) {
        try {
            // FontFamily.Builder needs a first font in its constructor, so it is created lazily
            // from whichever entry loads first.
            FontFamily.Builder builder = null;

            for (FontResourcesParserCompat.FontFileResourceEntry fontInfo : result.getEntries()) {
                // Only IOException is skipped per font; any other exception leaves the loop and
                // the outer catch returns null for the whole family.
                try {
                    Font font = new Font.Builder(resources, fontInfo.getResourceId())
                            .setWeight(fontInfo.getWeight())
                            .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fontInfo.getTtcIndex())
                            .setFontVariationSettings(fontInfo.getVariationSettings())
                            .build();

                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        // addFont throws IllegalArgumentException for a font whose style is
                        // already in the family, which ends in the outer catch and a null result.
                        builder.addFont(font);
                    }
                } catch (IOException e) {
                    // skip fonts that fail to load
                }
            }

            if (builder != null) {
                FontFamily family = builder.build();
                return new Typeface.CustomFallbackBuilder(family)
                        .setStyle(findBestFont(family, style).getStyle())
                        .build();
            }
            // No entry loaded, so there is no family to build from.
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Typeface createFromFontFiles(Context context, CancellationSignal cancellation,
                                        FontsContractCompat.FontInfo[] fontInfos, int style) {
        // This call sits outside the try, so an exception here reaches the caller instead of
        // becoming null.
        ContentResolver resolver = context.getContentResolver();

        try {
            FontFamily.Builder builder = null;

            for (FontsContractCompat.FontInfo fontInfo : fontInfos) {
                // try-with-resources closes each descriptor once its entry is handled; the
                // cancellation signal goes to the open call, and a cancellation surfaces as a
                // runtime exception caught below, giving null.
                try (ParcelFileDescriptor pfd =
                             resolver.openFileDescriptor(fontInfo.getUri(), "r", cancellation)) {
                    // A provider can return null for a URI; that entry is skipped like a load
                    // failure.
                    if (pfd == null) {
                        continue;
                    }

                    Font font = new Font.Builder(pfd)
                            .setWeight(fontInfo.getWeight())
                            .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fontInfo.getTtcIndex())
                            .build();

                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException e) {
                    // skip fonts that fail to load
                }
            }

            if (builder != null) {
                FontFamily family = builder.build();
                return new Typeface.CustomFallbackBuilder(family)
                        .setStyle(findBestFont(family, style).getStyle())
                        .build();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int resourceId,
                                       String path, int style) {
        try {
            // The family holds just this font, and the Typeface takes the style Font.Builder read
            // from the resource rather than any requested one.
            Font font = new Font.Builder(resources, resourceId).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(font.getStyle())
                    .build();
        } catch (Exception e) {
            return null;
        }
    }
}
