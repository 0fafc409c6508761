/*
 * Shows and edits a SearchFilters object for event search: location, distance radius, date window,
 * whether virtual events are included, and sort order. onCreate takes the filters from the
 * launching intent or, failing that, from SearchFilterManager. It then binds the views, fills them
 * from the filters through refreshViews, and attaches listeners that write each user change
 * straight back into that same filters object. The location is changed by launching
 * SearchLocationActivity and reading its result, or filled from a MessageEvent when none is set.
 * Done or the action bar's left button returns the filters to the caller with RESULT_OK, saving
 * them first only when they came from storage; Reset restores them through SearchFilterManager and
 * redraws.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TickMarkCoverSeekBar;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorToggle;
import com.pelvivio.aps.tenk.R;

import app.events.MessageEvent;
import app.location.LocationResolver;
import app.utils.TrainerColors;

import java.util.Arrays;

/**
 * Activity to allow user to set filters to search events.
 */
public class FilterActivity extends RunnerCompatBaseActivity {
	// location views
	private View locationLayout;
	private TextView locationText;

	// where and when views
	private TextView whereText;
	private TextView whenText;
	/**
	 * Seek bar progress is an index into SearchFilters.DISTANCE_RADIUS_VALUES or
	 * DATE_WITHIN_VALUES, not the filter value itself.
	 */
	private TickMarkCoverSeekBar whereSeekBar;
	private TickMarkCoverSeekBar whenSeekBar;

	// include virtual event
	private TrainerColorToggle includeVirtualToggle;

	// sort by
	private RadioGroup sortGroup;

	// done button
	private View doneView;

	/**
	 * Current selected filters.
	 */
	private SearchFilters filters;

	/**
	 * Flag indicates using default filters or given filters.
	 */
	private boolean usingDefaults = false;

	/**
	 * Open location search for update location.
	 */
	private void openLocationSearch() {
		// Request code 3001 must match the check in onActivityResult, which is where the chosen
		// location comes back.
		SearchLocationActivity.start(this, 3001, filters.getLocation());
	}

	/**
	 * Load filter from intent if it has given.
	 * Otherwise, it loads filter from storage.
	 */
	private void loadFilters() {
		if (null != getIntent()) {
			// The extra is missing when the caller passed null filters, because start and
			// startFromFragmentWithFilters only add it for non-null filters; filters then stays
			// null here.
			filters = getIntent().getParcelableExtra("EXTRA_SEARCH_FILTERS");
		}

		// Falling back to stored filters sets usingDefaults, which later decides whether
		// applyFilters persists the edits.
		if (null == filters) {
			filters = SearchFilterManager.getEventsFilters();
			usingDefaults = true;
		}
	}

	/**
	 * Bind ui to views.
	 */
	private void bindViews() {
		locationLayout = findViewById(R.id.layout_location);
		locationText = (TextView) findViewById(R.id.text_view_location);

		whereText = (TextView) findViewById(R.id.text_view_where);
		whenText = (TextView) findViewById(R.id.text_view_when);
		whereSeekBar = (TickMarkCoverSeekBar) findViewById(R.id.seek_bar_where);
		whenSeekBar = (TickMarkCoverSeekBar) findViewById(R.id.seek_bar_when);

		includeVirtualToggle = (TrainerColorToggle) findViewById(R.id.switch_compat_include_virtual_event);
		sortGroup = (RadioGroup) findViewById(R.id.radio_group_sort_by);

		doneView = findViewById(R.id.text_view_done);

		// setup seek bar
		whereSeekBar.setMax(SearchFilters.DISTANCE_RADIUS_VALUES.length - 1);
		// Max is length minus one so every progress step maps to exactly one array entry; e.g. a
		// five-entry array gives progress 0 to 4.
		whenSeekBar.setMax(SearchFilters.DATE_WITHIN_VALUES.length - 1);

		// update views
		refreshViews();

		// add listeners
		locationLayout.setOnClickListener(this::onLocationClick);
		// refreshViews runs before these listeners are attached, so its first setProgress calls do
		// not reach onDistanceSelected or onDateWithinSelected; later, a setProgress from resetAll
		// that changes the progress does fire them, writing the array value back into filters.
		whereSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and programmatic changes alike; fromUser is not checked.
				onDistanceSelected(progress);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

			}
		});
		whenSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				onDateWithinSelected(progress);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

			}
		});
		includeVirtualToggle.setOnCheckedChangeListener(this::onIncludeVirtualChanged);
		sortGroup.setOnCheckedChangeListener(this::onSortChanged);
		// The Done view and the action bar's left button (onApplyClick) both end in applyFilters.
		doneView.setOnClickListener(this::onDoneClick);
	}

	/**
	 * Called when user click Location layout.
	 */
	private void onLocationClick(View v) {
		openLocationSearch();
	}

	/**
	 * Called when checked changed for include virtual event.
	 */
	private void onIncludeVirtualChanged(boolean isChecked) {
		setIncludeVirtualFilter(isChecked);
	}

	/**
	 * Called when user change the sort by option.
	 */
	private void onSortChanged(RadioGroup radioGroup, int checkedId) {
		applySortBy(checkedId);
	}

	/**
	 * Process done action.
	 */
	private void onDoneClick(View v) {
		applyFilters();
	}

	/**
	 * Apply filters.
	 */
	private void onApplyClick(View view) {
		applyFilters();
	}

	/**
	 * Reset filters.
	 */
	private void onResetClick(View view) {
		resetAll();
	}

	/**
	 * Start filter activity.
	 *
	 * @param currentActivity current activity.
	 * @param filters         initial filters.
	 * @param requestCode     request code when return filters.
	 */
	public static void start(Activity currentActivity, SearchFilters filters, int requestCode) {
		Intent intent = new Intent(currentActivity, FilterActivity.class);
		// Without the extra, loadFilters treats the launch as a request for the stored filters.
		if (null != filters) {
			intent.putExtra("EXTRA_SEARCH_FILTERS", filters);
		}

		currentActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Start from fragment.
	 */
	public static void startFromFragment(Fragment fragment, int requestCode) {
		// Passing null makes FilterActivity load the stored filters and save them again on apply.
		startFromFragmentWithFilters(fragment, null, requestCode);
	}

	/**
	 * Start from fragment with filters.
	 */
	public static void startFromFragmentWithFilters(Fragment fragment, SearchFilters filters, int requestCode) {
		// Built from the fragment's host activity but started through the fragment, so the result
		// is delivered to the fragment's onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), FilterActivity.class);
		if (null != filters) {
			intent.putExtra("EXTRA_SEARCH_FILTERS", filters);
		}

		fragment.startActivityForResult(intent, requestCode);
	}


	/**
	 * Save filter and return result to caller.
	 */
	private void applyFilters() {
		// Only filters loaded from storage are saved back; filters supplied by the caller are
		// returned without touching storage.
		if (usingDefaults) {
			SearchFilterManager.saveFilters(filters);
		}

		// pass selected value back
		Intent intent = new Intent();
		// The edited object goes back under the same key used for input, so a caller can pass it
		// straight into start next time.
		intent.putExtra("EXTRA_SEARCH_FILTERS", filters);
		setResult(android.app.Activity.RESULT_OK, intent);

		finish();
	}

	/**
	 * Apply handle virtual option.
	 */
	private void setIncludeVirtualFilter(boolean isIncludeVirtual) {
		filters.setIncludeVirtual(isIncludeVirtual);
	}

	/**
	 * Apply sort by option.
	 */
	private void applySortBy(int radioButtonId) {
		// Ids other than the three sort buttons leave the sort order unchanged.
		switch (radioButtonId) {
			case R.id.radio_button_date:
				filters.setSortBy(SearchFilters.SortBy.DATE);
				break;
			case R.id.radio_button_distance:
				filters.setSortBy(SearchFilters.SortBy.DISTANCE);
				break;
			case R.id.radio_button_relevance:
				filters.setSortBy(SearchFilters.SortBy.RELEVANCE);
				break;
		}
	}

	/**
	 * Date within filter has selected.
	 */
	private void onDateWithinSelected(int progress) {
		// progress comes from a bar whose max is DATE_WITHIN_VALUES.length - 1, so it is a valid
		// index here.
		int value = SearchFilters.DATE_WITHIN_VALUES[progress];
		filters.setDateWithin(value);

		// false because the bar already shows this progress; only the label needs updating.
		updateWhen(value, false);
	}

	/**
	 * Distance radius filter has selected.
	 */
	private void onDistanceSelected(int progress) {
		int value = SearchFilters.DISTANCE_RADIUS_VALUES[progress];
		filters.setDistanceRadius(value);

		updateWhere(value, false);
	}

	/**
	 * Reset filters and user interface.
	 */
	private void resetAll() {
		// resetFilters receives the existing object and refreshViews then reads that same object,
		// so the reset must change it in place to show up.
		SearchFilterManager.resetFilters(filters);
		refreshViews();
	}

	/**
	 * Refresh view.
	 */
	private void refreshViews() {
		// location
		showLocation(filters.getLocation());

		// where and when
		updateWhere(filters.getDistanceRadius(), true);
		// true here so the bars are moved to match the stored values, each value mapped back to
		// its array index.
		updateWhen(filters.getDateWithin(), true);

		// includes virtual
		setIncludeVirtualChecked(filters.isIncludeVirtual());

		// sort by
		checkSortOption(filters.getSortBy());
	}

	/**
	 * Set include virtual checked.
	 */
	private void setIncludeVirtualChecked(boolean isChecked) {
		includeVirtualToggle.setChecked(isChecked);
	}

	/**
	 * Show location.
	 *
	 * @param location location string.
	 */
	private void showLocation(String location) {
		// A null or empty location shows the default text resource instead of a blank label.
		if (TextUtils.isEmpty(location)) {
			// set default value
			locationText.setText(R.string.filter_location_default);
		} else {
			locationText.setText(location);
		}
	}

    /**
     * Check sort option.
     */
    private void checkSortOption(SearchFilters.SortBy sortBy) {
        // Checking a different button fires onSortChanged, which writes the same SortBy back into
        // filters.
        switch (sortBy) {
            case RELEVANCE:
                sortGroup.check(R.id.radio_button_relevance);
                break;
            case DISTANCE:
                sortGroup.check(R.id.radio_button_distance);
                break;
            case DATE:
                sortGroup.check(R.id.radio_button_date);
                break;
        }
    }

    /**
     * Update when UI.
     */
    private void updateWhen(int initialWithin, boolean updateProgress) {
        int defaultWithin = SearchFilters.DEFAULT_DATE_WITHIN;
        int[] values = SearchFilters.DATE_WITHIN_VALUES;

        // binarySearch needs DATE_WITHIN_VALUES sorted ascending and returns a negative number
        // when the value is not in the table.
        int searchIndex = Arrays.binarySearch(values, initialWithin);
        int defaultWithinIndex = Arrays.binarySearch(values, defaultWithin);
        // A value outside the table is shown as DEFAULT_DATE_WITHIN, for both the label and the
        // bar position; the filters object itself is not changed here.
        if (searchIndex < 0) {
            searchIndex = defaultWithinIndex;
            initialWithin = defaultWithin;
        }

        // update text
        if (SearchFilters.MAX_VALUE_WITH_IN == initialWithin) {
            // MAX_VALUE_WITH_IN is shown as the anytime text instead of a number.
            whenText.setText(R.string.filter_when_anytime);
        } else {
            whenText.setText(getString(R.string.filter_when_desc, initialWithin));
        }

        // update seek bar
        if (updateProgress) {
            whenSeekBar.setProgress(searchIndex);
        }
    }

    /**
     * Update where UI.
     */
    private void updateWhere(int initialRadius, boolean updateProgress) {
        int defaultValue = SearchFilters.DEFAULT_DISTANCE_RADIUS;
        int[] values = SearchFilters.DISTANCE_RADIUS_VALUES;
        // Same lookup as updateWhen: a radius missing from the sorted DISTANCE_RADIUS_VALUES falls
        // back to DEFAULT_DISTANCE_RADIUS for display only.
        int searchIndex = Arrays.binarySearch(values, initialRadius);
        int defaultValueIndex = Arrays.binarySearch(values, defaultValue);
        if (searchIndex < 0) {
            searchIndex = defaultValueIndex;
            initialRadius = defaultValue;
        }

        // update text
        if (initialRadius == SearchFilters.MAX_VALUE_RADIUS) {
            // MAX_VALUE_RADIUS is shown as the everywhere text instead of a number.
            whereText.setText(R.string.filter_where_everywhere);
        } else {
            whereText.setText(getString(R.string.filter_where_desc, initialRadius));
        }

        // update seek bar
        if (updateProgress) {
            whereSeekBar.setProgress(searchIndex);
        }
    }

    /**
     * Configure action bar.
     */
    private void setupActionBar() {
        final TransparentActionBar actionBar = (TransparentActionBar) findViewById(R.id.transparent_action_bar);
        actionBar.setCenterText(getText(R.string.filter_title));
        // The left button applies and returns the filters, just like Done; the right button resets
        // them.
        actionBar.setLeftButtonListener(this::onApplyClick);
        actionBar.setRightButton(getText(R.string.filter_reset), this::onResetClick);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the location search started with 3001 is handled; a cancel or a null intent leaves
		// the current location as it is.
		if (requestCode == 3001
				&& resultCode == android.app.Activity.RESULT_OK
				&& null != data) {
			// update current location
			String location = data.getStringExtra("EXTRA_LOCATION");
			// An empty returned location is ignored so the previous one is kept.
			if (!TextUtils.isEmpty(location)) {
				filters.setLocation(location);
				showLocation(location);
			}
		}
	}

	// region Activity life cycle.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		// The trainer supplies the header colors used here and for the location icon tint below.
		// loadFilters must run before bindViews, because bindViews immediately reads filters
		// through refreshViews.
		Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
		TrainerColors.setHeaderBackground(this, trainer, findViewById(R.id.view_root));

		// action bar
		setupActionBar();

		// load filters
		loadFilters();

		// bind views
		bindViews();

		TrainerColors.setImageHeaderTint(this, trainer, (ImageView) findViewById(R.id.image_view_location));

		// start resolving current location.
		LocationResolver.requestLocationIfNeeded();
	}

	public void onEvent(MessageEvent messageEvent) {
		if (messageEvent.hasValue()) {
			// The location is filled only when the filters have none, so a location chosen by the
			// user or caller is not overwritten by a later MessageEvent.
			if (TextUtils.isEmpty(filters.getLocation())) {
				// when there is no location use current location
				filters.setLocation(messageEvent.getValue());
				showLocation(filters.getLocation());
			}
		}
	}

	// endregion
}
