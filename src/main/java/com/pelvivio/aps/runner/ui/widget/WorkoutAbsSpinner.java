package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * An abstract base class for spinner widgets.
 */
public abstract class WorkoutAbsSpinner extends WorkoutAdapterView<SpinnerAdapter> {
	/**
	 * Subclasses lay out children. This base keeps the adapter, the selection and a per-position
	 * cache of item views.
	 */
	SpinnerAdapter adapter;

	int spinnerPaddingLeft = 0;
	int spinnerPaddingTop = 0;
	int spinnerPaddingRight = 0;
	int spinnerPaddingBottom = 0;

	/**
	 * Effective padding is rebuilt on every measure from the larger of the view padding and the
	 * spinner padding.
	 */
	final Rect spinnerPadding = new Rect();

	private DataSetObserver dataSetObserver;

	private Rect hitRect;

	final ScrapViews scrapViews = new ScrapViews();

	/**
	 * While true, requestLayout() is ignored so placing children does not queue extra layout
	 * passes.
	 */
	boolean blockLayoutRequests;

	int widthMeasureSpec;
	int heightMeasureSpec;

	/**
	 * Instantiates a new abs spinner.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attributes
	 */
	public WorkoutAbsSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new abs spinner.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attributes
	 * @param defStyle
	 *            the def style
	 */
	public WorkoutAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SpinnerAdapter getAdapter() {

		return adapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The observer is unregistered before the swap so the old adapter stops driving this view.
		if (null != this.adapter) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
			resetList();
		}
		this.adapter = adapter;

		// -1 means no selection. It becomes 0 only when the new adapter has items.
		int position = -1;

		// Old selection is cleared so the next check reports a change.
		oldSelectedPosition = -1;
		oldSelectedRowId = Long.MIN_VALUE;
		// AdapterView is reset
		if (null != adapter) {
			oldItemCount = itemCount;
			itemCount = adapter.getCount();
			checkFocus();

			dataSetObserver = new AdapterDataSetObserver();
			adapter.registerDataSetObserver(dataSetObserver);

			// Select the first item if there is one
			if (itemCount > 0) {
				position = 0;
			}
			setSelectedPositionInt(position);
			setNextSelectedPositionInt(position);

			// An empty adapter reports "nothing selected" at once. With items, the selection is
			// reported after layout.
			if (itemCount == 0) {
				// Nothing selected
				checkSelectionChanged();
			}

		} else {
			checkFocus();
			resetList();
			// Nothing selected
			checkSelectionChanged();
		}

		requestLayout();
	}

	private void init() {
		setFocusable(true);
		setWillNotDraw(false);
	}

	/**
	 * Clears the children and the selection.
	 */
	void resetList() {
		// Drops pending sync state along with the children, so a stale restore cannot apply to a
		// new adapter.
		dataChanged = false;
		needSync = false;
		removeAllViewsInLayout();
		oldSelectedPosition = -1;
		oldSelectedRowId = Long.MIN_VALUE;
		setSelectedPositionInt(-1);
		setNextSelectedPositionInt(-1);
		invalidate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return itemCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelection(int position) {

		setNextSelectedPositionInt(position);
		requestLayout();
		invalidate();
	}

	/**
	 * Get the view that is currently selected. This will be a child of the
	 * Spinner.
	 * 
	 * @return the currently selected view
	 */
	@Override
	public View getSelectedView() {
		if ((itemCount > 0) && (selectedPosition >= 0)) {

			// Children are indexed from firstPosition, e.g. firstPosition 3 and selectedPosition 5
			// give child 2.
			return getChildAt(selectedPosition - firstPosition);
		} else {
			return null;
		}
	}

	/**
	 * Override to prevent spamming ourselves with layout requests as we place
	 * views.
	 */
	@Override
	public void requestLayout() {
		if (!blockLayoutRequests) {
			super.requestLayout();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Override to allow type-checking of LayoutParams.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Maps a point to an adapter position, or -1 when no visible child contains it. The Rect is
	 * reused across calls.
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = hitRect;
		if (frame == null) {
			hitRect = new Rect();
			frame = hitRect;
		}

		int count = this.getChildCount();
		// Scans from the last child so the child drawn on top wins where children overlap.
		for (int i = count - 1; i >= 0; i--) {
			View child = this.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return firstPosition + i;
				}
			}
		}
		return -1;
	}

	/**
	 * Figure out the size of this view. We must respect the AT_MOST
	 * specification from our parent if we have one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final Rect padding = spinnerPadding;
		// The larger value wins, e.g. view padding 4 and spinner padding 10 give 10.
		padding.left = getPaddingLeft() > spinnerPaddingLeft ? getPaddingLeft()
				: spinnerPaddingLeft;
		padding.top = getPaddingTop() > spinnerPaddingTop ? getPaddingTop()
				: spinnerPaddingTop;
		padding.right = getPaddingRight() > spinnerPaddingRight ? getPaddingRight()
				: spinnerPaddingRight;
		padding.bottom = getPaddingBottom() > spinnerPaddingBottom ? getPaddingBottom()
				: spinnerPaddingBottom;

		if (dataChanged) {
			handleDataChanged();
		}
		int preferredHeight = 0;
		int preferredWidth = 0;
		boolean needsMeasuring = true;

		// Only the selected item is measured. Its view comes from the scrap cache or the adapter,
		// and goes back into the cache so layout can reuse it.
		int selectedPosition = getSelectedItemPosition();
		if (selectedPosition >= 0 && null != adapter
				&& selectedPosition < adapter.getCount()) {
			// Try looking in the recycler. (Maybe we were measured once
			// already)
			View view = scrapViews.getScrapView(
					selectedPosition);
			if (view == null) {
				// Make a new one
				view = adapter.getView(
						selectedPosition, null, this);
			}

			if (view != null) {
				// Put in recycler for re-measuring and/or layout
				scrapViews.addScrapView(selectedPosition,
						view);
			}

			if (view != null) {
				if (view.getLayoutParams() == null) {
					// setLayoutParams() requests a layout that reaches this view, so requests are
					// blocked around it.
					blockLayoutRequests = true;
					view.setLayoutParams(generateDefaultLayoutParams());
					blockLayoutRequests = false;
				}
				measureChild(view, widthMeasureSpec, heightMeasureSpec);

				// For example, a child 40 high with padding 5 and 5 gives 50.
				preferredHeight = getChildHeight(view) + padding.top
						+ padding.bottom;
				preferredWidth = getChildWidth(view) + padding.left
						+ padding.right;

				needsMeasuring = false;
			}
		}

		if (needsMeasuring) {
			// No views -- just use padding
			preferredHeight = padding.top + padding.bottom;
			// Width falls back to padding only when the parent sets no limit. Otherwise it starts
			// at 0 and comes from the minimum and the spec.
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				preferredWidth = padding.left + padding.right;
			}
		}

		preferredHeight = Math.max(preferredHeight,
				getSuggestedMinimumHeight());
		preferredWidth = Math.max(preferredWidth,
				getSuggestedMinimumWidth());

		// resolveSize() applies the parent's EXACTLY or AT_MOST limit to the preferred size.
		preferredHeight = resolveSize(preferredHeight, heightMeasureSpec);
		preferredWidth = resolveSize(preferredWidth,
				widthMeasureSpec);

		setMeasuredDimension(preferredWidth, preferredHeight);
		// The last specs are kept for use outside onMeasure().
		this.heightMeasureSpec = heightMeasureSpec;
		this.widthMeasureSpec = widthMeasureSpec;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		// Only a valid row id triggers a restore. The sync fields take effect in the next layout
		// pass, which dataChanged forces.
		if (ss.selectedId >= 0) {
			dataChanged = true;
			needSync = true;
			syncRowId = ss.selectedId;
			syncPosition = ss.position;
			syncMode = 0; // Restore selection
			requestLayout();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);

		ss.selectedId = getSelectedItemId();
		// A position is saved only alongside a valid id, otherwise it is -1.
		if (ss.selectedId >= 0) {
			ss.position = getSelectedItemPosition();
		} else {
			ss.position = -1;
		}

		return ss;
	}

	static class SavedState extends BaseSavedState {
		long selectedId;
		int position;

		/**
		 * Constructor called from {@link WorkoutAbsSpinner#onSaveInstanceState()}
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			// Read order must match writeToParcel(): the long id, then the int position.
			selectedId = in.readLong();
			position = in.readInt();
		}

		/** {@inheritDoc} */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(selectedId);
			out.writeInt(position);
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			return "AbsSpinner.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " selectedId=" + selectedId + " position=" + position
					+ "}";
		}

		/**
		 * The Constant CREATOR.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Gets the child height.
	 * 
	 * @param child
	 *            the child
	 * @return the child height
	 */
	int getChildHeight(View child) {
		return child.getMeasuredHeight();
	}

	/**
	 * Gets the child width.
	 * 
	 * @param child
	 *            the child
	 * @return the child width
	 */
	int getChildWidth(View child) {
		return child.getMeasuredWidth();
	}

	/**
	 * Holds at most one view per adapter position. A later add for the same position replaces the
	 * earlier view.
	 */
	class ScrapViews {
		private final SparseArray views = new SparseArray();

		void clearScrap() {
			final SparseArray scrap = views;
			final int count = scrap.size();
			for (int i = 0; i < count; ++i) {
				final View view = (View) scrap.valueAt(i);
				if (view != null) {
					removeDetachedView(view, true);
				}
			}
			scrap.clear();
		}

		/**
		 * Gets the scrap view.
		 * 
		 * @param position
		 *            the position
		 * @return the scrap view
		 */
		View getScrapView(int position) {
			// Taking a view removes it, so the same view is never handed out twice.
			View view = (View) views.get(position);
			if (view != null) {
				views.delete(position);
			}
			return view;
		}

		/**
		 * Adds the scrap view.
		 * 
		 * @param position
		 *            the position
		 * @param child
		 *            the child
		 */
		public void addScrapView(int position, View child) {
			views.put(position, child);
		}

	}

	/**
	 * Puts all current children into the scrap views.
	 */
	void recycleChildren() {
		int childCount = getChildCount();
		ScrapViews scrapView = scrapViews;
		int firstPosition = this.firstPosition;
		for (int i = 0; i < childCount; i++) {
			// Keys are adapter positions, firstPosition + i, so getScrapView() finds the same
			// row's view.
			scrapView.addScrapView(firstPosition + i, getChildAt(i));
		}
	}
}
