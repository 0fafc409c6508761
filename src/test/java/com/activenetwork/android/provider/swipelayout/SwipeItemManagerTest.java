/*
 * Tests SwipeItemManager with rows built by row(). Each row is a FrameLayout holding a SwipeLayout
 * with a 100-px drag view on the right edge over a 400-px surface. It is measured and laid out at
 * 400×80 so opening and closing have real sizes. The manager gets a function from position to the
 * swipe layout's view id. bind ties a row to a position, and the manager reports open rows by
 * position. The tests check what happens when another row opens, a row is removed or a row is
 * rebound.
 */
package com.activenetwork.android.provider.swipelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The log's swipe rows: one open at a time, positions follow a removal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeItemManagerTest {
    /**
     * Any existing resource id serves; row() sets it and the manager's position-to-id function
     * returns it, so the manager finds the SwipeLayout by it.
     */
    private static final int SWIPE_ID = androidx.appcompat.R.id.action_bar;

    @Test
    public void oneRowOpenAtATime() {
        SwipeItemManager manager = new SwipeItemManager(position -> SWIPE_ID);
        FrameLayout first = row();
        FrameLayout second = row();
        manager.bind(first, 0);
        manager.bind(second, 1);
        SwipeLayout firstSwipe = first.findViewById(SWIPE_ID);
        SwipeLayout secondSwipe = second.findViewById(SWIPE_ID);

        firstSwipe.open(false);
        assertEquals(Collections.singletonList(0), manager.getOpenItems());
        secondSwipe.open(false);
        // The list changes at once, while the first row's view only starts sliding shut.
        assertEquals(Collections.singletonList(1), manager.getOpenItems());
        // the first row slides shut
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the clock moves on, computeScroll steps the scroll so the first layout actually
        // reaches its closed position.
        firstSwipe.computeScroll();
        assertFalse(firstSwipe.isOpen());

        manager.removeItem(0);
        // Removing position 0 shifts the open row from 1 down to 0.
        assertEquals(Arrays.asList(0), manager.getOpenItems());
        manager.closeAllItems();
        assertFalse(manager.hasOpenItems());
    }

    @Test
    public void aReboundRowShowsItsPositionsState() {
        SwipeItemManager manager = new SwipeItemManager(position -> SWIPE_ID);
        FrameLayout row = row();
        manager.bind(row, 3);
        SwipeLayout swipe = row.findViewById(SWIPE_ID);
        swipe.open(false);
        // The same view bound to position 4, which was never opened, shows closed; binding it back
        // to 3 reopens it, so open state follows the position, not the view.
        manager.bind(row, 4);
        assertFalse(swipe.isOpen());
        manager.bind(row, 3);
        assertTrue(swipe.isOpen());
    }

    private static FrameLayout row() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout item = new FrameLayout(context);
        SwipeLayout swipe = new SwipeLayout(context);
        swipe.setId(SWIPE_ID);
        View remove = new View(context);
        // First child is the 100-px view behind the surface, second the 400-px surface; addDrag
        // then makes the first the right-edge drag view.
        swipe.addView(remove, new FrameLayout.LayoutParams(100, 80));
        swipe.addView(new View(context), new FrameLayout.LayoutParams(400, 80));
        swipe.addDrag(SwipeLayout.DragEdge.Right, remove);
        item.addView(swipe);
        // Views outside a window are never laid out, so without this measure and layout the swipe
        // would have zero sizes to open across.
        item.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 400, 80);
        return item;
    }
}
