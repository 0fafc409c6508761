/*
 * Shows every share option from ShareOptionRes.loadAll as a tappable row and returns the chosen
 * index to the caller. start launches it for a result, passing the current index in
 * EXTRA_OPTION_INDEX. onCreate reads that index, builds one OptionViewHolder per option and ticks
 * the matching row. Tapping a row only moves the tick. Confirm returns RESULT_OK with the index
 * under the same extra, while cancel and closeActivity return RESULT_CANCELED.
 */
package com.pelvivio.aps.runner.ui.view.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

public class ShareOptionActivity extends RunnerCompatBaseActivity {
    /**
     * The same key carries the incoming index from start and the outgoing result that
     * CommunityPostActivity reads.
     */
    public static final String EXTRA_OPTION_INDEX = "EXTRA_OPTION_INDEX";

    private LinearLayout optionsLayout;
    private View cancelView;
    private View confirmView;

    /**
     * Holders are kept in the same order as the loaded options, so a holder's list position equals
     * its option index.
     */
    private List<OptionViewHolder> optionViews;

    /**
     * Stays 0 when the launching Intent carries no index.
     */
    private int selectedIndex = 0;

    /**
     * Wraps one inflated item_share_with row and the child views that bind and setSelected update.
     */
    private static class OptionViewHolder {
        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        View tickView;

        OptionViewHolder(View view) {
            itemView = view;
            iconView = (ImageView) itemView.findViewById(R.id.image_view_icon);
            titleView = (TextView) itemView.findViewById(R.id.text_view_share_title);
            descriptionView = (TextView) itemView.findViewById(R.id.text_view_share_description);
            tickView = itemView.findViewById(R.id.image_view_tick);
        }

        static OptionViewHolder create(Context context) {
            // Inflated without a parent; populateOptions then adds the row to the options layout.
            View view = View.inflate(context, R.layout.item_share_with, null);
            return new OptionViewHolder(view);
        }

        void setSelected(boolean selected) {
            tickView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        void bind(ShareOptionRes option) {
            iconView.setImageResource(option.getIconRes());
            titleView.setText(option.getTitle());
            descriptionView.setText(option.getDescription());
            // Every row starts unticked, and updateOptionTicks ticks the selected one afterwards.
            tickView.setVisibility(View.GONE);
        }
    }

    private void finishConfirmed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION_INDEX, selectedIndex);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void closeActivity() {
        setResult(Activity.RESULT_CANCELED); // The default return value is 'cancelled'.
        super.closeActivity();
    }

    private void selectOption(int index) {
        selectedIndex = index;
        updateOptionTicks(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_options);
        // Reads the index passed by start and keeps 0 if the extra is absent.
        selectedIndex = getIntent().getIntExtra(EXTRA_OPTION_INDEX, selectedIndex);

        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        setTrainerBackground(app.getTrainer());
        cancelView = findViewById(R.id.text_view_left);
        confirmView = findViewById(R.id.text_view_right);
        optionsLayout = (LinearLayout) findViewById(R.id.linear_layout_options);

        cancelView.setOnClickListener(view -> onCancelClick(view));
        confirmView.setOnClickListener(view -> onConfirmClick(view));

        populateOptions();
    }

    private void onCancelClick(View view) {
        finishCancelled();
    }

    private void onConfirmClick(View view) {
        finishConfirmed();
    }

    private void onOptionClick(int i, View view) {
        selectOption(i);
    }

    private void populateOptions() {
        optionViews = new ArrayList<>();
        // Clearing first stops rows from doubling if this method runs again.
        optionsLayout.removeAllViews();
        List<ShareOptionRes> options = ShareOptionRes.loadAll(getResources());

        for (int i = 0; i < options.size(); i++) {
            ShareOptionRes option = options.get(i);
            OptionViewHolder viewHolder = OptionViewHolder.create(this);
            viewHolder.bind(option);
            optionViews.add(viewHolder);
            optionsLayout.addView(viewHolder.itemView);
            // Copied to a final local so each row's click lambda captures its own position; for
            // example, the third row always selects index 2.
            final int index = i;
            viewHolder.itemView.setOnClickListener(view -> onOptionClick(index, view));
        }

        // An incoming index outside 0 to size-1 matches no row, so no row is ticked.
        updateOptionTicks(selectedIndex);
    }

    /**
     * Ticks only the row whose position equals the index and hides the tick on all other rows.
     */
    private void updateOptionTicks(int selectedIndex) {
        for (int i = 0; i < optionViews.size(); i++) {
            OptionViewHolder viewHolder = optionViews.get(i);
            viewHolder.setSelected(i == selectedIndex);
        }
    }

    /**
     * The caller receives the result in onActivityResult under the requestCode given here.
     */
    public static void start(Activity activity, int optionIndex, int requestCode) {
        Intent intent = new Intent(activity.getBaseContext(), ShareOptionActivity.class);
        intent.putExtra(ShareOptionActivity.EXTRA_OPTION_INDEX, optionIndex);
        activity.startActivityForResult(intent, requestCode);
    }
}
