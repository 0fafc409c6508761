package app.ui.adapter;

/**
 * Told which item of a list was clicked (the item, or null for an action row).
 */
public interface OnItemClickListener {
    void onItemClick(Object item);
}
