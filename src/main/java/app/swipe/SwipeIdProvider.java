package app.swipe;

/**
 * Gives the id of the SwipeLayout inside the item view at a position.
 */
public interface SwipeIdProvider {
    int getSwipeId(int position);
}
