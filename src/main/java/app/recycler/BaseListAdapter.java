package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.activenetwork.android.provider.swipelayout.SwipeItemManager;
import com.activenetwork.android.provider.swipelayout.util.Attributes;

import app.swipe.SwipeIdProvider;

/**
 * A RecyclerView adapter whose rows can be swiped open; swipeAdapter keeps which rows are open.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeIdProvider {
    protected final SwipeItemManager swipeAdapter = new SwipeItemManager(this);

    public Attributes.Mode getMode() {
        return swipeAdapter.getMode();
    }

    public void setMode(Attributes.Mode mode) {
        swipeAdapter.setMode(mode);
    }
}
