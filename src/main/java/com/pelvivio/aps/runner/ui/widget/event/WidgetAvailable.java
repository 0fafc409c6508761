/*
 * Registration section: create inflates the layout, appends the widget to the parent, then wires
 * the button with the event id. A click first checks connectivity and shows an error dialog when
 * offline. Otherwise it notifies an optional callback and then opens the registration screen for
 * the stored id. Padding is zeroed so the inflated layout controls its own spacing.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.event.EventRegisterActivity;
import com.pelvivio.aps.tenk.R;

/**
 * Event detail widget with a button to register for the event
 */
public class WidgetAvailable extends EventLinearLayoutWidget {
    private View registerButton;
    /**
     * Set only through create via setRegisterListener; a widget built with a constructor alone
     * keeps it null.
     */
    private String eventId;
    /**
     * On click register event on the button view.
      */
    public interface RegisterClickCallback {
        void onRegisterClick();
    }
    private RegisterClickCallback registerClickCallback;

    public WidgetAvailable(Context context) {
        this(context, null);
    }

    public WidgetAvailable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetAvailable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.widget_event_reg_available, this);
        // Null if the layout lacks the button, in which case setRegisterListener installs no click
        // handling.
        registerButton = findViewById(R.id.btn_reg);
    }

    private void onRegisterClicked(View v) {
        register();
    }

    public static WidgetAvailable create(Context context, ViewGroup parent, String eventId) {
        WidgetAvailable widget = new WidgetAvailable(context);
        parent.addView(widget);
        // The event id is stored even when the button is missing, and the widget is already in the
        // parent when this runs.
        widget.setRegisterListener(eventId);
        return widget;
    }

    /**
     * @see #create(Context, ViewGroup, String)
     */
    private void register() {
         // When offline, neither the callback nor the registration screen runs.
         if (!RunnerAndroidApplication.isNetworkAvailable()) {
            Resources resource = this.getResources();
            showErrorDialog(resource.getString(R.string.no_network_connection_title), resource.getString(R.string.error_network_offline_event_register));
            return;
        }
        // The callback runs before the activity starts and is optional; without it registration
        // still launches. The launch casts the context to Activity, so the widget must be created
        // with an Activity context.
        if (registerClickCallback!= null)
            registerClickCallback.onRegisterClick();

        // Launch the event registration screen
        EventRegisterActivity.start((Activity) getContext(), eventId);
    }

    private void setRegisterListener(final String eventId) {
        this.eventId = eventId;
        if (registerButton != null) {
            registerButton.setOnClickListener(v -> {
                onRegisterClicked(v);
            });
        }
    }

    /**
     * Built on the widget's context with a single OK button that cancels it; being cancelable, it
     * also closes on back or an outside tap.
     */
    public void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_ok, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    @Override
    protected void setCustomizePadding(Context context) {
        // Replaces the base 18/15 dp padding; it runs from the base constructor but touches no
        // fields of this class.
        setPadding(0, 0, 0, 0);
    }

    public void setRegisterClickCallback(RegisterClickCallback callback){
        this.registerClickCallback = callback;
    }
}
