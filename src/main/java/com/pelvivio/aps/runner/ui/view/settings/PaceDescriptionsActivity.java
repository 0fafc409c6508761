/*
 * Shows three pace rows (steady, tempo, fast) built from one item layout inside the paces
 * container, and plays voice tracks through the application's volume controller. onCreate binds
 * the layout, the container and the inflater. Each onResume sets the action bar text, plays the
 * intro voice (type 1) and rebuilds the rows, which clears any earlier highlight. Tapping a row
 * highlights that row, un-highlights the other two and plays the voice type tied to that row.
 * onPause releases the volume controller, which ends playback when the screen goes away.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.GeneralVoice;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

public class PaceDescriptionsActivity extends RunnerCompatBaseActivity {
    private LayoutInflater inflater;
    private LinearLayout paceContainer;

    /**
     * Looks up the track for the integer type with GeneralVoice and hands it to the
     * application-wide volume controller. This screen uses type 1 on resume, and types 4, 3 and 2
     * for the steady, tempo and fast rows.
     */
    private void playVoiceForType(int type) {
        ((RunnerAndroidApplication) getApplication()).getVolumeController().play(this, GeneralVoice.getVoiceTrackForType(this, type));
    }

    private void addPaceRows() {
        // addPaceRows runs on every onResume, so the container is emptied first; without this,
        // each return to the screen would append three more rows.
        this.paceContainer.removeAllViews();
        // Inflating with a null parent drops the item root's layout params, so addView gives the
        // row the LinearLayout's default params.
        final View rowView = this.inflater.inflate(R.layout.pace_description_item_layout, null);
        ((TextView) rowView.findViewById(R.id.text1)).setText(R.string.settings_pace_steady_run);
        ((TextView) rowView.findViewById(R.id.text2)).setText(R.string.settings_pace_steady_run_desc);
        this.paceContainer.addView(rowView);
        final View rowView2 = this.inflater.inflate(R.layout.pace_description_item_layout, null);
        ((TextView) rowView2.findViewById(R.id.text1)).setText(R.string.settings_pace_tempo_run);
        ((TextView) rowView2.findViewById(R.id.text2)).setText(R.string.settings_pace_tempo_run_desc);
        this.paceContainer.addView(rowView2);
        final View rowView3 = this.inflater.inflate(R.layout.pace_description_item_layout, null);
        ((TextView) rowView3.findViewById(R.id.text1)).setText(R.string.settings_pace_fast_run);
        ((TextView) rowView3.findViewById(R.id.text2)).setText(R.string.settings_pace_fast_run_desc);
        this.paceContainer.addView(rowView3);
        // Every listener captures all three final row views, so each tap sets exactly one row
        // highlighted and the other two plain. The steady row plays voice type 4.
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PaceDescriptionsActivity.this.setRowHighlighted(rowView, true);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView2, false);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView3, false);
                PaceDescriptionsActivity.this.playVoiceForType(4);
            }
        });
        // The tempo row highlights itself and plays voice type 3.
        rowView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PaceDescriptionsActivity.this.setRowHighlighted(rowView, false);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView2, true);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView3, false);
                PaceDescriptionsActivity.this.playVoiceForType(3);
            }
        });
        // The fast row highlights itself and plays voice type 2.
        rowView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PaceDescriptionsActivity.this.setRowHighlighted(rowView, false);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView2, false);
                PaceDescriptionsActivity.this.setRowHighlighted(rowView3, true);
                PaceDescriptionsActivity.this.playVoiceForType(2);
            }
        });
    }

    /**
     * A highlighted row hides its divider with INVISIBLE, which keeps the divider's space so the
     * row height does not change, and takes the pace_row_background colour. An unhighlighted row
     * shows the divider on a white background.
     */
    private void setRowHighlighted(View rowView, boolean highlighted) {
        View divider = rowView.findViewById(R.id.divider);
        if (highlighted) {
            divider.setVisibility(View.INVISIBLE);
            rowView.setBackgroundResource(R.color.pace_row_background);
            return;
        }
        divider.setVisibility(View.VISIBLE);
        rowView.setBackgroundResource(R.color.white);
    }

    /**
     * Convenience launcher: callers pass any Context and no extras are needed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PaceDescriptionsActivity.class));
    }

    private void initToolbar() {
        // Passing null gives this screen no trainer-specific background.
        setTrainerBackground(null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pace_description_layout);
        this.paceContainer = (LinearLayout) findViewById(R.id.paces);
        // The inflater must be set here, because addPaceRows uses it from onResume, which runs
        // after onCreate.
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initToolbar();
    }

    protected void onPause() {
        ((RunnerAndroidApplication) getApplication()).getVolumeController().release();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // The layout may not contain the action bar, so the title is set only when the view is
        // found.
        TransparentActionBar transparentActionBar = (TransparentActionBar) findViewById(R.id.transparentActionBar);
        if (transparentActionBar != null) {
            transparentActionBar.setCenterText((int) R.string.settings_pace_description);
            transparentActionBar.refresh();
        }
        playVoiceForType(1);
        addPaceRows();
    }
}
