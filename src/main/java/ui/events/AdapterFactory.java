/*
 * Builds the three list adapters used by the event screens, each wired to click listeners supplied
 * by the caller. The query-history adapter is filled from SearchHistoryStore and the
 * recommendation adapter from a string-array resource, both when they are created. The event
 * adapter starts from whatever list the caller passes.
 */
package ui.events;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OnItemClickListener;
import app.search.SearchHistoryStore;

import com.pelvivio.aps.tenk.R;

import java.util.List;

/**
 * Only static factory methods are declared, and the abstract modifier keeps the type from being
 * instantiated.
 */
public abstract class AdapterFactory {
    public static EventListAdapter createEventAdapter(OnItemClickListener eventClickListener,
                                                      OnItemClickListener loadMoreClickListner,
                                                      List events) {
        EventListAdapter adapter = new EventListAdapter(eventClickListener, loadMoreClickListner, events);
        return adapter;
    }

    public static RecyclerView.Adapter createQueryHistoryAdapter(Context context,
                                                                 OnItemClickListener itemClickListener,
                                                                 QueryHistoryAdapter.ClearClickListener clearListener,
                                                                 QueryHistoryAdapter.QueryClickListener queryListener) {
        QueryHistoryAdapter adapter = new QueryHistoryAdapter(itemClickListener, clearListener, queryListener);
        // History is read once here, so later store changes reach this adapter only through
        // another setHistory call.
        adapter.setHistory(SearchHistoryStore.load(context));
        return adapter;
    }

    public static RecyclerView.Adapter createRecommendationAdapter(Context context,
                                                                   OnItemClickListener clickListener) {
        Resources res = context.getResources();
        // Each array entry becomes one recommendation row, in resource order.
        String[] recommendations = res.getStringArray(R.array.event_recommendations);
        return new RecommendationAdapter(recommendations, clickListener);
    }
}
