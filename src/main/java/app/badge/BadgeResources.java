package app.badge;

import android.content.Context;

import com.pelvivio.runner.dataset.badge.res.IBadgeProvider;

public abstract class BadgeResources implements IBadgeProvider {
    /**
     * Returns 0 when no drawable with that name exists in this package.
     */
    public static int resolveDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
}
