/*
 * Holds detached views for reuse, with one SparseArray per view type keyed by the position each
 * view last showed. setViewTypeCount must run before any add or get, because it creates the
 * arrays. With a single type, the type argument is ignored and all views share singleScrap.
 */
package app.view.recycling;

import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private View[] activeViews = new View[0];
    private SparseArray[] scrapViews;
    private SparseArray singleScrap;
    private int viewTypeCount;
    private int[] activeViewTypes = new int[0];

    /**
     * Returns the view stored at the same position if there is one; otherwise it takes the entry
     * with the largest key, since SparseArray keeps keys in ascending order. The returned entry is
     * removed either way. Example: with keys {1, 4}, asking for 2 returns the view at 4. An empty
     * array gives null.
     */
    static View retrieveFromScrap(SparseArray nonRecycledViews, int position) {
        int count = nonRecycledViews.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int positionKey = nonRecycledViews.keyAt(i);
                View v = (View) nonRecycledViews.get(positionKey);
                if (positionKey == position) {
                    nonRecycledViews.remove(positionKey);
                    return v;
                }
            }
            int index = count - 1;
            View r = (View) nonRecycledViews.valueAt(index);
            nonRecycledViews.remove(nonRecycledViews.keyAt(index));
            return r;
        }
        return null;
    }

    void addScrapView(View scrap, int position, int viewTypeCount) {
        if (this.viewTypeCount == 1) {
            this.singleScrap.put(position, scrap);
        } else {
            this.scrapViews[viewTypeCount].put(position, scrap);
        }
        // Clears any accessibility delegate, so a reused view does not keep one from its last use.
        scrap.setAccessibilityDelegate(null);
    }

    View getScrapView(int position, int viewType) {
        if (this.viewTypeCount == 1) {
            return retrieveFromScrap(this.singleScrap, position);
        }
        if (viewType < 0 || viewType >= this.scrapViews.length) {
            return null;
        }
        return retrieveFromScrap(this.scrapViews[viewType], position);
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount >= 1) {
            // New arrays replace the old ones, so any views already stored are dropped.
            SparseArray[] scrapViews = new SparseArray[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new SparseArray();
            }
            this.viewTypeCount = viewTypeCount;
            this.singleScrap = scrapViews[0];
            this.scrapViews = scrapViews;
            return;
        }
        throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
    }
}
