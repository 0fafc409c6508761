/*
 * Lets the user pick a location string. Text entered in the SearchEventView is sent to
 * GeocodeHelper, whose answer arrives on searchResultsHandler and is listed by the nested
 * LocationAdapter. The list also offers the current location when one is known, an everywhere
 * entry, and the location passed in by the caller. Tapping any row returns its text as
 * EXTRA_LOCATION with RESULT_OK, while the back button returns RESULT_CANCELED. On start the
 * activity asks for fine location permission if needed and then requests the device location; the
 * resolved place reaches the adapter through onEvent or currentLocationHandler.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.GeoLocation;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorProgressBar;
import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.SearchEventView;

import app.analytics.PermissionHelper;
import app.events.MessageEvent;
import app.location.GeocodeHelper;
import app.location.LocationResolver;
import app.permission.ActivityPermissionBuilder;
import app.permission.PermissionRequest2;
import app.utils.CursorTint;
import app.utils.ShareUtils;
import app.utils.TrainerColors;

import aps.runner.user.UserSession;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends RunnerCompatBaseActivity {
	/**
	 * Search event view.
	 */
	private SearchEventView searchView;

	/**
	 * Recycler view to display result.
	 */
	private RecyclerView resultsView;

	/**
	 * Location adapter.
	 */
	private LocationAdapter adapter;

	/**
	 * Progress bar.
	 */
	private TrainerColorProgressBar progressBar;

	/**
	 * Initial location for input search.
	 */
	private String initialLocation = "";


	/**
	 * Handler for current location search.
	 */
	private Handler currentLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1101 is acted on, and only when its bundle carries a non-empty
			// EXTRA_LOCATION; anything else leaves the adapter as it is.
			switch (msg.what) {
				case 1101:
					if (null != msg.getData()) {
						String currentLocation = msg.getData().getString("EXTRA_LOCATION");
						if (null != currentLocation && currentLocation.length() > 0) {
							// A current location adds a row at position 1, just below the header.
							adapter.setCurrentLocation(currentLocation);
						}
					}
					break;
			}
		}
	};

	/**
	 * Handler for search results.
	 */
	private Handler searchResultsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner is hidden first so it disappears on every outcome, success or not.
			setProgressVisible(false);

			// A what of 1 with a non-empty GeoLocation list is the only success path; any other
			// what, a missing list or an empty list falls through to the no-result toast.
			if (1 == msg.what) {
				ArrayList<GeoLocation> locations = (ArrayList<GeoLocation>) msg.getData().getSerializable("MSG_DATA_KEY_LOCATIONS");
				if (null != locations && locations.size() > 0) {
					// convert geo location to string list.
					List<String> locationStrings = new ArrayList<>();
					for (GeoLocation location : locations) {
						// Only each GeoLocation's name is kept, so the selected row returns that
						// string rather than coordinates.
						locationStrings.add(location.getName());
					}
					adapter.setResults(locationStrings);
					// Returning here skips the no-result toast.
					return;
				}
			}

			Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_location_search_result), Toast.LENGTH_SHORT).show();
		}
	};

	// region Search location.

	/**
	 * Search locations.
	 *
	 * @param searchText search text.
	 */
	private void searchLocations(String searchText) {
		// An empty query leaves the list and the spinner untouched.
		if (!searchText.equals("")) {
			// Spaces become plus signs for the geocode query, e.g. "New York" becomes "New+York".
			String query = searchText.replaceAll(" ", "+");

			if (ShareUtils.isNetworkAvailable(this)) {
				// show loading
				adapter.setResults(new ArrayList<String>());
				setProgressVisible(true);

				GeocodeHelper.geocodeQuery(query, searchResultsHandler);
			} else {
				// Without a network no request is made and earlier results stay on screen.
				Toast.makeText(this, getResources().getString(R.string.dialog_post_connection_error_label), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// endregion

	// region Location permission.

	/**
	 * Create a request build for location permission.
	 */
	private PermissionRequest2 buildPermissionRequest() {
		// Request code 1 is the value onRequestPermissionsResult checks before requesting the
		// location.
		return new ActivityPermissionBuilder(this)
				.setRequestCode(1)
				.addPermission("android.permission.ACCESS_FINE_LOCATION", R.string.permission_explain_location_search)
				.build();
	}

	// endregion

	// region UI methods.

	/**
	 * Configure action bar.
	 */
	private void setupActionBar() {
		final TransparentActionBar actionBar = (TransparentActionBar) findViewById(R.id.transparent_action_bar);
		actionBar.setCenterText(getText(R.string.search_location_title));
		// The left button cancels rather than returning a location.
		actionBar.setLeftButtonListener(this::onBackClick);
	}

	/**
	 * Configure recycler view adapter.
	 */
	private void setupAdapter() {
		resultsView.setLayoutManager(new LinearLayoutManager(this));
		// initialLocation becomes the adapter's lastLocation, shown as the final row;
		// selectLocation is the click callback.
		adapter = new LocationAdapter(this, initialLocation, this::selectLocation);
		resultsView.setAdapter(adapter);
	}

	/**
	 * Read location from extra.
	 */
	private void readIntentLocation() {
		if (null != getIntent()) {
			// getStringExtra returns null when the extra is absent, replacing the empty default;
			// the adapter treats null and empty alike through TextUtils.isEmpty.
			initialLocation = getIntent().getStringExtra("EXTRA_LOCATION");
		}
	}

	/**
	 * Bind views.
	 */
	private void bindViews() {
		searchView = (SearchEventView) findViewById(R.id.search_view);
		resultsView = (RecyclerView) findViewById(R.id.recycler_view_results);
		progressBar = (TrainerColorProgressBar) findViewById(R.id.progress_bar);

		// Hidden until searchLocations starts a lookup.
		progressBar.setVisibility(View.GONE);

		searchView.setListener(new SearchEventView.Listener() {

			@Override
			public void onModeChanged(SearchEventView.Mode mode) {
			}

			@Override
			public void onSearch(String s) {
				// Only onSearch acts; mode changes and cancel are ignored.
				searchLocations(s);
			}

			@Override
			public void onCancel() {
			}

		});

		// Must come after resultsView is found and after readIntentLocation, since the adapter
		// setup reads both.
		setupAdapter();
	}

	private void onBackClick(View v) {
		cancelAndFinish();
	}

	public static void start(Activity currentActivity, int requestCode, String location) {
		Intent intent = new Intent(currentActivity, SearchLocationActivity.class);
		// The caller's location is sent even when null; it becomes the previous-location row.
		intent.putExtra("EXTRA_LOCATION", location);

		currentActivity.startActivityForResult(intent, requestCode);

	}

	/**
	 * Cancel operation and finish activity.
	 */
	private void cancelAndFinish() {
		// close keyboard
		searchView.hideKeyboard();

		// FilterActivity's onActivityResult ignores any result other than RESULT_OK, so its
		// location stays unchanged.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Select a location, return result and close activity.
	 *
	 * @param location location string.
	 */
	private void selectLocation(String location) {
		// close keyboard
		searchView.hideKeyboard();

		Intent intent = new Intent();
		// Same extra key that FilterActivity reads back in onActivityResult.
		intent.putExtra("EXTRA_LOCATION", location);
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Request current location.
	 */
	private void requestLocation() {
		new LocationResolver().requestLocation();
	}

	@Override
	protected void closeActivity() {
		// With text in the search box, the first close only closes the search; a later close with
		// no text falls through to the base class.
		if (searchView.hasText()) {
			// just close search when there is text on it.
			searchView.closeSearch();
		} else {
			super.closeActivity();
		}
	}

	public void onEvent(MessageEvent messageEvent){
		if (messageEvent.hasValue()){
			// Any MessageEvent with a value replaces the current-location row; an event without a
			// value is ignored.
			adapter.setCurrentLocation(messageEvent.getValue());
		}
	}

	/**
	 * Show or hide progress bar for location search.
	 */
	private void setProgressVisible(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Update cursor of search text.
	 *
	 * @param searchField search field.
	 * @param trainer     current trainer.
	 */
	private void tintSearchField(final EditText searchField, final Trainer trainer) {
		// Without a trainer the cursor keeps its default color.
		if (null == trainer) {
			return;
		}

		// The trainer's header background color is used so the cursor matches the themed header.
		final int color = getResources().getColor(trainer.getTrainerResource().getColorHeaderBkg());
		CursorTint.tintCursor(searchField, color);
	}

	// endregion

	// region Activity life cycle.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);

		// readIntentLocation must run before bindViews, because bindViews builds the adapter from
		// initialLocation; tintSearchField needs searchView, so it runs last.
		Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
		TrainerColors.setHeaderBackground(this, trainer, findViewById(R.id.view_root));

		// read extras
		readIntentLocation();

		// action bar
		setupActionBar();

		// bind views
		bindViews();

		// tint search view
		tintSearchField(searchView.getEditText(), trainer);
	}

	@Override
	protected boolean useEventBus() {
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A null denied array is taken here to mean every requested permission was granted.
		String[] denied = PermissionRequest2.getDeniedPermissions(permissions, grantResults);
		// Only request code 1, the one set in buildPermissionRequest, leads to a location request
		// here.
		if (1 == requestCode && null == denied) {
			Logger.warn("android.permission.ACCESS_FINE_LOCATION", "require permission to searching for events near your current location.", UserSession.getDisplayName());

			requestLocation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the location is requested again each time the activity comes
		// back to the foreground.
		if (!PermissionHelper.hasFineLocationPermission(this)) {
			// request location permission.
			buildPermissionRequest().requestPermissions(new PermissionRequest2.Callback() {
				@Override
				public void onPermissionsResult(int requestCode, boolean hasPermission) {
					// If permission is refused, no location is requested and the current-location
					// row appears only if a MessageEvent supplies one.
					if (hasPermission) {
						requestLocation();
					}
				}
			});
		} else {
			requestLocation();
		}
	}

	// endregion

	private static class LocationAdapter extends RecyclerView.Adapter {
		/**
		 * Context to create view.
		 */
		private Context context;

		/**
		 * Last selected location.
		 */
		private String lastLocation = null;

		/**
		 * Current location.
		 */
		private String currentLocation = null;

		/**
		 * Listener for selected location.
		 */
		private OnLocationSelectedListener listener;

		/**
		 * List of search results.
		 */
		private List<String> results = new ArrayList<>();

		// region Recycler view view types.

		private static final int TYPE_HEADER = 0x01;
		/**
		 * View types in list order: header, current location, search results, everywhere, previous
		 * location.
		 */
		private static final int TYPE_CURRENT_LOCATION = 0x02;
		private static final int TYPE_RESULT = 0x03;
		private static final int TYPE_EVERYWHERE = 0x04;
		private static final int TYPE_PREVIOUS_LOCATION = 0x05;

		// endregion

		LocationAdapter(Context context, String lastLocation, OnLocationSelectedListener listener) {
			super();
			// lastLocation is the caller's location and decides whether a final previous-location
			// row exists.
			this.lastLocation = lastLocation;
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Get text to display for a give position.
		 */
		private String getItemText(int position) {
			// Depends on getItemViewType; the header type has no text and falls through to null.
			switch (getItemViewType(position)) {
				case TYPE_CURRENT_LOCATION:
					return currentLocation;
				case TYPE_RESULT:
					// Results start after the header and, when present, the current-location row;
					// e.g. with a current location, position 2 maps to results index 0.
					int headerCount = 1;
					headerCount += TextUtils.isEmpty(currentLocation) ? 0 : 1;
					return results.get(position - headerCount);
				case TYPE_EVERYWHERE:
					// Choosing this row sends the SearchFilters.LOCATION_EVERYWHERE constant back
					// as the location.
					return SearchFilters.LOCATION_EVERYWHERE;
				case TYPE_PREVIOUS_LOCATION:
					return lastLocation;
			}

			return null;
		}

		/**
		 * Handler when item is clicked.
		 *
		 * @param text the text to display.
		 */
		private void onItemClick(String text, View v) {
			if (null != listener) {
				listener.onLocationSelected(text);
			}
		}

		/**
		 * Update current location.
		 */
		public void setCurrentLocation(String currentLocation) {
			this.currentLocation = currentLocation;
			// A full refresh is needed because the row count and every later position shift when
			// the current location appears.
			notifyDataSetChanged();
		}

		/**
		 * Set new search results.
		 */
		public void setResults(List<String> results) {
			// null becomes an empty list so getItemCount can call size() on results.
			if (null != results) {
				this.results = results;
			} else {
				this.results = new ArrayList<>();
			}
			notifyDataSetChanged();
		}

		/**
		 * Get item count.
		 */
		@Override
		public int getItemCount() {
			// Rows are the results, the header, the current location if set, the everywhere row,
			// and the previous location if set; e.g. 3 results with both locations set gives 3 + 2
			// + 2 = 7, and with neither set 3 + 1 + 1 = 5.
			int count = results.size() + (TextUtils.isEmpty(currentLocation) ? 1 : 2);
			return count + (TextUtils.isEmpty(lastLocation) ? 1 : 2);
		}

		/**
		 * Get item view type.
		 */
		@Override
		public int getItemViewType(int position) {
			if (0 == position) {
				// header view type.
				return TYPE_HEADER;
			} else if (1 == position && !TextUtils.isEmpty(currentLocation)) {
				// current location view type
				return TYPE_CURRENT_LOCATION;
			} else {
				// Trailing rows are found from the end: with 2 results and both locations set,
				// count is 6, so position 5 is previous location, 4 is everywhere, and 2 and 3 are
				// results.
				int count = getItemCount();
				if (!TextUtils.isEmpty(lastLocation)) {
					if (position == count - 1) {
						return TYPE_PREVIOUS_LOCATION;
					} else if (position == count - 2) {
						return TYPE_EVERYWHERE;
					}
				} else {
					if (position == count - 1) {
						return TYPE_EVERYWHERE;
					}
				}
			}
			// Anything not matched above is a result row.
			return TYPE_RESULT;
		}

		/**
		 * On bind view holder.
		 *
		 * @param holder   view holder.
		 * @param position position of item.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// HeaderViewHolder is not a LocationViewHolder, so header rows get no text or click
			// handler here.
			if (holder instanceof LocationViewHolder) {
				// The click listener captures this row's text, so tapping a row hands that exact
				// string to selectLocation.
				final String text = getItemText(position);
				if (holder instanceof CurrentLocationViewHolder) {
					((LocationViewHolder) holder).textView.setText(text);
				} else {
					((LocationViewHolder) holder).textView.setText(text);
				}
				((LocationViewHolder) holder).backgroundView.setOnClickListener(v -> onItemClick(text, v));
			}
		}

		/**
		 * On create view holder.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Result and everywhere rows share the result layout and holder; the current-location
			// row uses the same layout with its own theming, and the previous-location row has its
			// own layout. Unknown types return null.
			switch (viewType) {
				case TYPE_HEADER:
					return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_location_header, parent, false));
				case TYPE_CURRENT_LOCATION:
					return new CurrentLocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_location_result, parent, false), context);
				case TYPE_RESULT:
				case TYPE_EVERYWHERE:
					return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_location_result, parent, false), context);
				case TYPE_PREVIOUS_LOCATION:
					return new PreviousLocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_location_previous, parent, false), context);
			}
			return null;
		}

		// region View holders.

		static abstract class LocationViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Base text view.
			 */
			TextView textView;

			/**
			 * Background view.
			 */
			View backgroundView;

			/**
			 * Context to resolve trainer colors.
			 */
			Context context;

			LocationViewHolder(View itemView, Context context) {
				super(itemView);

				this.context = context;
				// Every location layout must contain layout_location_background and
				// text_view_location; the background view, not the item root, receives the click
				// listener.
				backgroundView = itemView.findViewById(R.id.layout_location_background);
				textView = (TextView) itemView.findViewById(R.id.text_view_location);
			}
		}

		static class HeaderViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Title view.
			 */
			TextView titleView;

			HeaderViewHolder(View itemView) {
				super(itemView);
				// The header layout's root view is itself the TextView.
				titleView = (TextView) itemView;
				titleView.setText(R.string.search_location_results);
			}
		}

		static class ResultViewHolder extends LocationViewHolder {
			/**
			 * Icon view.
			 */
			ImageView iconView;

			ResultViewHolder(View itemView, Context context) {
				super(itemView, context);
				// Both the result and previous layouts need image_view_location, since every
				// subclass looks it up here.
				iconView = (ImageView) itemView.findViewById(R.id.image_view_location);
			}
		}

		/**
		 * Differs from ResultViewHolder only in the layout that onCreateViewHolder inflates for
		 * it.
		 */
		static class PreviousLocationViewHolder extends ResultViewHolder {
			PreviousLocationViewHolder(View itemView, Context context) {
				super(itemView, context);
			}
		}

		static class CurrentLocationViewHolder extends ResultViewHolder {
			CurrentLocationViewHolder(View itemView, Context context) {
				super(itemView, context);
				// Theming happens once, when the holder is created, using the application's
				// trainer at that moment.
				iconView.setImageResource(R.drawable.ic_location_white);
				bindTheme(RunnerAndroidApplication.getInstance().getTrainer());
			}

			void bindTheme(Trainer trainer) {
				// One header color tints both the text and the icon.
				final int color = TrainerColors.getHeaderColor(context, trainer);
				textView.setTextColor(color);

				TrainerColors.applyImageTint(iconView, color);
			}
		}

		// endregion
	}

	/**
	 * Implemented by SearchLocationActivity.selectLocation through the method reference passed in
	 * setupAdapter.
	 */
	private interface OnLocationSelectedListener {

		void onLocationSelected(String location);
	}
}
