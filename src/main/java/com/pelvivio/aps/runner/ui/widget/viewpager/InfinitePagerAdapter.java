package com.pelvivio.aps.runner.ui.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import app.view.recycling.RecyclingPagerAdapter;

/**
 * Uses the recycling pager adapter implementation.  However, the return count has been multiplied by factor of three.  
 *  The real count is used within the getView call to allow for infinite scrolling.
 *  
 *  This class should be used behind InfiniteViewPager.java
 *
 */
public abstract class InfinitePagerAdapter extends RecyclingPagerAdapter
{
    @Override
    public final int getCount()
    {
        // Three copies. This factor must equal elementMultiplier in
        // InfiniteViewPager.PageIndexMath. For example, 5 real items give 15 positions.
        return getRealCount() * 3;
    }

    public abstract int getRealCount();

    public abstract View getRealView(int position, View convertView, ViewGroup container);

    @Override
    protected View getView(int position, View convertView, ViewGroup container)
    {
        // Guards the modulo below against division by zero.
        if (getRealCount() == 0)
        {
            return null;
        }

        // With 5 real items, adapter position 7 shows real view 2.
        return getRealView(position % getRealCount(), convertView, container);
    }
}
