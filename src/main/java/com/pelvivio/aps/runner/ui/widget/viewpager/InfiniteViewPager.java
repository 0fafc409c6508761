/*
 * ViewPager that scrolls endlessly over an InfinitePagerAdapter, which exposes three back-to-back
 * copies of the real items. The pager keeps the user in the middle copy: when a page in the first
 * or last copy is selected, a delayed handler message jumps without animation to the matching page
 * in the middle. PageIndexMath converts between real indexes, used by the public getCurrentItem
 * and setCurrentItem, and raw adapter positions, used by the private raw helpers. Only middle-copy
 * selections reach the OnPageChangedListener, and they arrive as real indexes.
 */
package com.pelvivio.aps.runner.ui.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * ViewPager capable of infinitely scrolling the same set of items.
 */
public class InfiniteViewPager extends ViewPager
{
    /**
     * With real count n, raw positions 0..n-1 hold the first copy, n..2n-1 the middle copy and
     * 2n..3n-1 the last copy; the multiplier matches the factor of three in
     * InfinitePagerAdapter.getCount.
     */
    abstract static class PageIndexMath
    {
        // Number of copies of the real items exposed by the underlying adapter.
        private final static int elementMultiplier = 3;

        /**
         * Maps a raw position to its real index; for example, with 4 real items raw 6 gives 2. An
         * empty or missing adapter gives 0.
         */
        static int toRealPosition(InfiniteViewPager vp, int pos) 
        {
            int count = vp.getAdapterSize() / elementMultiplier;
            return (count == 0) ? 0 : pos % count;
        }

        /**
         * Keeps the copy the pager is in now and swaps in the requested real index. With 4 real
         * items and current raw 5, that copy starts at 4, so currentPos 2 gives raw 6.
         */
        static int toVirtualPosition(InfiniteViewPager vp, int currentPos) 
        {
            int count = vp.getAdapterSize() / elementMultiplier;
            if (count == 0)
            {
                return 0;
            }
            
            int raw = vp.getFakeCurrentItem();
            int rawRelativeToTrio = raw % count;
            int floorOfRelativePos = raw - rawRelativeToTrio;
            return floorOfRelativePos + (currentPos % count);
        }

        static int realCount(InfiniteViewPager vp) 
        {
            boolean isInfinite = vp.isInfiniteAdapter();
            int rawCount = vp.getAdapterSize();
            return isInfinite ? (rawCount / elementMultiplier) : rawCount;
        }

        /**
         * Moves a raw position into the middle copy at the same real index. With 4 real items the
         * middle copy is 4..7: raw 3 becomes (7+1)-4+3 = 7, raw 8 becomes 4+0 = 4, and raw 0
         * becomes 4.
         */
        static int normalizePosition(InfiniteViewPager vp, int pos) 
        {
            int realCount = realCount(vp);
            if (realCount == 0) 
            {
                return 0;
            }
            
            int firstIndex = firstIndex(vp);
            int lastIndex = lastIndex(vp);

            if (pos < firstIndex) 
            {
                pos = pos % realCount;
                pos = (lastIndex + 1) - realCount + pos;
            }

            if (pos > lastIndex) 
            {
                pos = pos % realCount;
                pos = firstIndex + pos;
            }

            return pos;
        }

        static int firstIndex(InfiniteViewPager vp) 
        {
            int firstIndex = vp.getAdapterSize() / elementMultiplier;
            return firstIndex;
        }

        static int lastIndex(InfiniteViewPager vp) 
        {
            // Last raw index of the middle copy, 2n-1; with 12 raw pages this is 7.
            int lastIndex = ((vp.getAdapterSize() / elementMultiplier) * (elementMultiplier - 1)) - 1;
            return lastIndex;
        }
    }

    /**
     * Handles delayed page position fixes.
     */
    private static class PagerHandler extends Handler {
        /**
         * Held weakly so a pending delayed fix does not keep the pager reachable; once the pager
         * is collected, the message is dropped.
         */
        private WeakReference<InfiniteViewPager> pagerRef;

        public PagerHandler(InfiniteViewPager viewPager) 
        {
            pagerRef = new WeakReference<InfiniteViewPager>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            InfiniteViewPager pager = pagerRef.get();
            if (pager != null)
            {
                pager.onHandlerMessage(msg);
            }
        }
    }

    /**
     * Interface used to receive notifications when a particular element has been selected.
     */
    public static interface OnPageChangedListener
    {
        /**
         * Called when a page in the middle copy is selected.  The index within the underlying items is passed.
         * 
         * @param index position within the real items
         */
        void onPageSelected(int index);
    }
    
    private PagerHandler pagerHandler;
    private boolean adapterIsInfinite;
    private OnPageChangedListener pageChangeListener;

    public InfiniteViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPager();
    }

    private void initPager()
    {
        setOffscreenPageLimit(1);
        pagerHandler = new PagerHandler(this);
        // This takes ViewPager's single page-change listener slot, so outside code should register
        // through setPageChangeListener; calling setOnPageChangeListener would replace this
        // listener and stop the recentring.
        setOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Outside the middle copy: move back into it after a short delay.
                if ((position < PageIndexMath.firstIndex(InfiniteViewPager.this))
                        || (position > PageIndexMath.lastIndex(InfiniteViewPager.this)))
                {

                    // Drops any earlier pending fix so only the latest out-of-middle selection is
                    // corrected, 500 ms after it was made; arg1 carries the raw position.
                    pagerHandler.removeMessages(MESSAGE_FIX_CURRENT_PAGE);
                    Message msg = pagerHandler.obtainMessage(MESSAGE_FIX_CURRENT_PAGE);
                    msg.arg1 = position;
                    pagerHandler.sendMessageDelayed(msg, 500);
                }
                else if (pageChangeListener != null)
                {
                    pageChangeListener.onPageSelected(PageIndexMath.toRealPosition(InfiniteViewPager.this, position));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Do nothing
            }
        });
    }

    private static final int MESSAGE_FIX_CURRENT_PAGE = 1;

    /**
     * Called from PagerHandler. The jump uses the raw setter because the overridden setCurrentItem
     * would read the position as a real index.
     */
    public void onHandlerMessage(Message msg)
    {
        switch (msg.what)
        {
        case MESSAGE_FIX_CURRENT_PAGE:
            int newPos = PageIndexMath.normalizePosition(InfiniteViewPager.this, msg.arg1);
            setCurrentItemRaw(newPos, false);
            break;
        }
    }

    private boolean isInfiniteAdapter()
    {
        return this.adapterIsInfinite;
    }

    private void setCurrentItemRaw(int item, boolean smoothScroll)
    {
        super.setCurrentItem(item, smoothScroll);
    }

    private int getAdapterSize()
    {
        if (getAdapter() == null)
        {
            return 0;
        }
        
        return getAdapter().getCount();
    }

    private int getFakeCurrentItem()
    {
        return super.getCurrentItem();
    }

    /**
     * Takes a real index; for example, with 4 real items and the pager at raw 4, item 1 lands on
     * raw 5.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        super.setCurrentItem(PageIndexMath.toVirtualPosition(this, item), smoothScroll);
    }

    @Override
    public int getCurrentItem()
    {
        int realPosition = PageIndexMath.toRealPosition(this, getFakeCurrentItem());
        return realPosition;
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);
        // Set before normalizePosition, since realCount reads it to divide the raw count by three.
        this.adapterIsInfinite = (getAdapter() instanceof InfinitePagerAdapter);

        if (!this.adapterIsInfinite)
        {
            // Any other adapter, null included, is rejected here, after super.setAdapter has
            // already run.
            throw new IllegalArgumentException("Currently, only InfinitePagerAdapter is supported");
        }
        // Starts on raw position n, the first page of the middle copy, which is real index 0.
        setCurrentItemRaw(PageIndexMath.normalizePosition(InfiniteViewPager.this, 0), false);
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(PageIndexMath.toVirtualPosition(this, item));
    }

    /**
     * Receives the real indexes of pages selected in the middle copy.
     */
    public void setPageChangeListener(OnPageChangedListener listener)
    {
        this.pageChangeListener = listener;
    }

}
