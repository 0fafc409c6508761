/*
 * Gives ViewPager the convert-view reuse that list adapters have. A page removed by destroyItem is
 * stored in a ViewRecycler under its position and view type, and instantiateItem offers a stored
 * view of the same type to getView, which returns the page to add. The page View is itself the key
 * object, so isViewFromObject is an identity check.
 */
package app.view.recycling;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    protected abstract View getView(int i, View view, ViewGroup viewGroup);

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        this.recycler = viewRecycler;
        // Called from the constructor, so an overriding getViewTypeCount runs before subclass
        // fields are set and must not depend on them.
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup container, int position) {
        View viewPager;
        int viewType = getItemViewType(position);
        // View type -1 opts a page out of recycling: getView then always receives null, and the
        // page is not stored when destroyed.
        if (viewType != -1) {
            viewPager = this.recycler.getScrapView(position, viewType);
        } else {
            viewPager = null;
        }
        View view = getView(position, viewPager, container);
        container.addView(view);
        return view;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != -1) {
            this.recycler.addScrapView(view, position, viewType);
        }
    }
}
