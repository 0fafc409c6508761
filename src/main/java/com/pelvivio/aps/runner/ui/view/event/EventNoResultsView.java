/*
 * Empty-state panel that inflates a layout holding a no-results message, a cause line and a
 * connection-lost view, and switches between them. Showing a retry hides the results part and
 * shows the connection view. Showing a message does the reverse, so after either call only one of
 * the two parts is visible.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.ui.widget.LoseConnectionView;
import com.pelvivio.aps.tenk.R;

public class EventNoResultsView extends LinearLayout {
    private TextView causeText;
    private TextView noResultsText;
    private LoseConnectionView connectionView;
    private View resultsView;

    public EventNoResultsView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public EventNoResultsView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the layout into this LinearLayout itself, so the child lookups below find the
        // views in it.
        LinearLayout.inflate(context, R.layout. layout_event_no_results, this);

        resultsView = findViewById(R.id.view_not_results);
        noResultsText = findViewById(R.id.tv_no_results_found);
        causeText = findViewById(R.id.tv_cause);
        connectionView = findViewById(R.id.view_lose_connection);
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showWithRetry(final OnClickListener listener) {
        hideResults();
        // The listener is handed to the connection view, which runs it on retry.
        connectionView.show(listener);
        show();
    }

    public void showConnectionLost() {
        // Only calls stop on the connection view; the panel's visibility is left unchanged.
        connectionView.stop();
    }

    public void showNoConnectionResults() {
        connectionView.hide();
        showNoResultsWithCause(null);
    }

    public void showNoResultsWithCause(String message) {
        showMessage(message, null);
    }

    public void showMessage(String message, String cause) {
        hideConnectionError();
        resultsView.setVisibility(View.VISIBLE);
        show();

        // A null message keeps the previous text, so showCause changes only the cause line.
        if (message != null) {
            noResultsText.setText(message);
        }

        // A null cause empties the cause line, as showNoResultsWithCause does.
        causeText.setText(cause);
    }

    public void showCause(String cause) {
        showMessage(null, cause);
    }

    private void hideConnectionError() {
        connectionView.hide();
    }

    private void hideResults() {
        resultsView.setVisibility(View.GONE);
    }

    /**
     * Colors both text lines black; the search screen calls it once at creation.
     */
    public void useBlackText() {
        noResultsText.setTextColor(getResources().getColor(R.color.black));
        causeText.setTextColor(getResources().getColor(R.color.black));
    }
}
