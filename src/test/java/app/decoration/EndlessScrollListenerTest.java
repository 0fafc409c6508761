package app.decoration;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The next page is asked for near the list's end, once per page, and from the start after a reload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EndlessScrollListenerTest {
    private int itemCount;
    private int lastVisible;
    private final List<Integer> pages = new ArrayList<>();

    @Test
    public void asksOncePerPageNearTheEnd() {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        EndlessScrollListener listener = new EndlessScrollListener(new FakeLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView v) {
                pages.add(page);
            }
        };
        listener.setStartPage(1);

        scroll(listener, view, 20, 10);     // far from the end
        scroll(listener, view, 20, 16);     // within 5 of the end: page 2
        scroll(listener, view, 20, 19);     // still loading page 2
        scroll(listener, view, 40, 36);     // page 2 arrived, near its end: page 3
        assertEquals(List.of(2, 3), pages);

        scroll(listener, view, 0, -1);      // reloaded
        scroll(listener, view, 20, 18);     // first page arrived again: page 2
        assertEquals(List.of(2, 3, 2), pages);
    }

    private void scroll(EndlessScrollListener listener, RecyclerView view, int count, int last) {
        itemCount = count;
        lastVisible = last;
        listener.onScrolled(view, 0, 10);
    }

    private class FakeLayoutManager extends LinearLayoutManager {
        FakeLayoutManager() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    }
}
