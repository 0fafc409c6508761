/*
 * Shows a sign-up prompt for one event found by SignUpEventViewModel, or a fallback layout when
 * none is found. bindViews caches views, registers on the event bus and calls refreshEvents. That
 * shows the loading state and either searches at once, if the saved SearchFilters hold a location,
 * or asks LocationResolver for one and waits for onEvent. Results return through the view-model
 * subscription made in the constructor, and handleStatus binds the event or shows the fallback.
 * Tapping sign up opens EventDetailActivity for that event.
 */
package app.dialog;

import app.dialog.ActionParams;
import app.dialog.DialogListenerFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.education.dialog.vm.SignUpEventViewModel;
import com.pelvivio.aps.runner.ui.view.event.EventDetailActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import app.events.EventBusHolder;
import app.events.MessageEvent;
import app.location.LocationResolver;
import app.utils.ShareUtils;
import app.bus.EventRegistrar;
import app.bus.ScopeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.tasks.ActivityTask;
import app.tasks.Task;
import app.tasks.TaskQueue;

public class SignUpEventDialog extends ActivityTask {
	
	/**
	 * Commas in the pattern let splitDate cut the text into month abbreviation, two-digit day and
	 * four-digit year; Locale.US keeps month names in English.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM,dd,yyyy", Locale.US);
	
	private View dismissWithoutEventView;
	private View noThanksView;
	private View signUpWithoutEventView;
	private View signUpWithoutEventShadow;
	private View signUpWithoutEventBg;
	private View signUpWithEventView;
	private View eventDetailsView;
	private View topLineView;
	private View bottomLineView;
	private TextView eventMonthText;
	private TextView eventDayText;
	private TextView eventYearText;
	private TextView eventNameText;
	private TextView eventAddressText;
    private View eventAddressContainer;
	private View progressBar;
	private View signUpView;
	
	private SignUpEventViewModel viewModel;
	private SearchFilters filters;
	private boolean hasLocation = false;
	/**
	 * Guards onEvent so only the first location message after requestLocation triggers a search;
	 * requestLocation is the only place that resets it.
	 */
	private boolean eventHandled;
	
	public SignUpEventDialog(Activity activity, int id, ActionParams params) {
		super(activity, id, R.layout.dialog_reg_5k_event, R.id.btn_close, params, null);
        // The view model is fetched from the activity's scope rather than created here, and the
        // subscription routes each update from it to handleStatus, which is how search results
        // reach this dialog.
        viewModel = ScopeManager.getScope(activity).get(SignUpEventViewModel.class);
		EventRegistrar.of(viewModel).subscribeObject(this, model -> handleStatus((SignUpEventViewModel) model));
	}
	
	public static TaskQueue createFactories() {
    	List<Task> factories = new ArrayList<>();
    	factories.add(new Factory());
    	return new TaskQueue(factories);
	}

    @Override
    public void bindViews(final View view) {
        dismissWithoutEventView = view.findViewById(R.id.dismiss_without_event);
        dismissWithoutEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissWithoutEventClicked(v);
            }
        });
        noThanksView = view.findViewById(R.id.no_thanks);
        noThanksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoThanksClicked(v);
            }
        });
        signUpWithoutEventView = view.findViewById(R.id.sign_up_without_event);
        signUpWithoutEventShadow = view.findViewById(R.id.sign_up_without_event_shadow);
        signUpWithoutEventBg = view.findViewById(R.id.sign_up_without_event_bg);
        signUpWithEventView = view.findViewById(R.id.sign_up_with_event);
        eventDetailsView = view.findViewById(R.id.event_details);
        topLineView = view.findViewById(R.id.top_line_event_details);
        bottomLineView = view.findViewById(R.id.bottom_line_event_details);
        eventMonthText = (TextView)view.findViewById(R.id.event_date_month);
        eventDayText = (TextView)view.findViewById(R.id.event_date_day);
        eventYearText = (TextView)view.findViewById(R.id.event_date_year);
        eventNameText = (TextView)view.findViewById(R.id.event_name);
        eventAddressText = (TextView)view.findViewById(R.id.event_address);
        eventAddressContainer = view.findViewById(R.id.view_event_address);
        progressBar = view.findViewById(R.id.progress_bar);
        signUpView = view.findViewById(R.id.sign_up);
        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClicked(v);
            }
        });
        // Registration comes before refreshEvents so a location message answering requestLocation
        // can already reach onEvent.
        EventBusHolder.getBus().register(this);
        refreshEvents();
    }

	private void onDismissWithoutEventClicked(View view) {
		dismiss();
	}
	
	private void onNoThanksClicked(View view) {
		dismiss();
	}
	
	private void onSignUpClicked(View view) {
        openEventDetails();
	}
	
	private void handleStatus(SignUpEventViewModel viewModel) {
		SignUpEventViewModel.Status status = viewModel.getStatus();
		// Any status other than Found shows the fallback layout; a Found status with a null event
		// is sent to the same fallback inside bindEvent.
		if (status == SignUpEventViewModel.Status.Found) {
			bindEvent(viewModel.getOpeningEvent());
		} else {
			showNoEvent();
		}
	}
	
	/**
	 * Restarts the flow from the loading state and re-reads the filters each time, so a location
	 * saved earlier by onEvent is picked up.
	 */
	private void refreshEvents() {
		hideAll();
        filters = SearchFilterManager.getEventsFilters();
        hasLocation = filters != null && filters.getLocation() != null;
        if (hasLocation) {
        	searchEvents();
        } else {
        	requestLocation();
        }
	}
	
	/**
	 * Despite the name, this toggles the progress bar together with noThanks and the
	 * sign-up-with-event container, acting as the loading state. Callers must order it against
	 * setSignUpWithEventVisible, because both touch those last two views.
	 */
	private void setEventDetailsVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		noThanksView.setVisibility(visible ? View.VISIBLE : View.GONE);
		signUpWithEventView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setSignUpWithoutEventVisible(boolean visible) {
		dismissWithoutEventView.setVisibility(visible ? View.VISIBLE : View.GONE);
		signUpWithoutEventView.setVisibility(visible ? View.VISIBLE : View.GONE);
		signUpWithoutEventShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
		signUpWithoutEventBg.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setSignUpWithEventVisible(boolean visible) {
		signUpWithEventView.setVisibility(visible ? View.VISIBLE : View.GONE);
		noThanksView.setVisibility(visible ? View.VISIBLE : View.GONE);
		signUpView.setVisibility(visible ? View.VISIBLE : View.GONE);
		eventDetailsView.setVisibility(visible ? View.VISIBLE : View.GONE);
		topLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
		bottomLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private String[] splitDate(Date date) {
		return date == null ? null : DATE_FORMAT.format(date).split(",");
	}
	
	private void requestLocation() {
    	eventHandled = false;
    	new LocationResolver().requestLocation();
	}

	private void searchEvents() {
		// Without network the search is skipped and the fallback is shown at once, so the view
		// model is not asked and no status update follows.
		if (!ShareUtils.isNetworkAvailable(getActivity())) {
			showNoEvent();
		} else {
			viewModel.searchTheSignUpEvent(getActivity(), filters);
		}
	}
	
	// Receives the resolved location from the event bus; only the first one is handled.
	public void onEvent(MessageEvent message) {
		if (eventHandled) {
			return;
		}
		eventHandled = true;
		// The bus value is used only while the filters still have no location. Otherwise a
		// non-empty cached location from LocationResolver is used. When neither applies, the
		// filters stay unchanged but the search still runs.
		if (message.hasValue() && TextUtils.isEmpty(filters.getLocation())) {
			filters.setLocation(message.getValue());
			SearchFilterManager.saveFilters(filters);
		} else if (!TextUtils.isEmpty(LocationResolver.getCachedLocation())) {
			filters.setLocation(LocationResolver.getCachedLocation());
			SearchFilterManager.saveFilters(filters);
		}
		hasLocation = true;
		searchEvents();
	}
	
	/**
	 * Order matters: the last call re-shows noThanks and the sign-up-with-event container that the
	 * previous call hid. Of the three view groups, only the progress bar and those two views stay
	 * visible.
	 */
	private void hideAll() {
		setSignUpWithoutEventVisible(false);
		setSignUpWithEventVisible(false);
		setEventDetailsVisible(true);
	}
	
	private void bindEvent(Event event) {
		if (event == null) {
			showNoEvent();
			return;
		}
		setSignUpWithoutEventVisible(false);
		// The loading group must be hidden before the event group is shown, because both share
		// noThanks and the sign-up-with-event container; the reverse order would hide them again.
		setEventDetailsVisible(false);
		setSignUpWithEventVisible(true);
		eventNameText.setText(event.getEventName());
		
		String city = event.getCity() == null ? "" : event.getCity().trim();
		String state = event.getState() == null ? "" : event.getState().trim();
		// The comma appears only when both parts are non-empty: city Springfield and state IL give
		// "Springfield, IL", an empty city gives "IL", and both empty give an empty string that
		// hides the address views.
		String address = city + (!city.isEmpty() && !state.isEmpty() ? ", " : "") + state;
		boolean emptyAddress = TextUtils.isEmpty(address);
		eventAddressContainer.setVisibility(emptyAddress ? View.GONE : View.VISIBLE);
		eventAddressText.setVisibility(emptyAddress ? View.GONE : View.VISIBLE);
		eventAddressText.setText(address);
		
		String[] monthDay = splitDate(event.getEventDate());
		// With a null date or fewer than three pieces, the date texts keep whatever they showed
		// before.
		if (monthDay != null && monthDay.length >= 3) {
			eventMonthText.setText(monthDay[0]);
			eventDayText.setText(monthDay[1]);
			eventYearText.setText(monthDay[2]);
		}
	}
	
	private void showNoEvent() {
		setEventDetailsVisible(false);
		setSignUpWithEventVisible(false);
		setSignUpWithoutEventVisible(true);
	}

	private void openEventDetails() {
		// The event is re-read from the view model at click time; if it is null, the fallback
		// layout is shown instead of launching.
		if (viewModel.getOpeningEvent() == null) {
			showNoEvent();
		} else {
			Intent intent = new Intent(getActivity(), EventDetailActivity.class);
			intent.putExtra("EXTRA_FROM_POST_WORKOUT", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("event", viewModel.getOpeningEvent());
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			dismiss();
		}
	}

    public static class Factory extends Task {

    	public Factory() {
    		name = "SignUpEventDialog";
    	}

    	@Override
    	public ActivityTask createActivityTask(Activity activity) {
    		return new SignUpEventDialog(activity, id, new DialogListenerFactory.Builder().build());
    	}
    }
}
