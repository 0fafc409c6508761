/*
 * Compound view that shows a GPS state as a coloured dot, a label, an optional signal icon and
 * "enable" links, driven by the Status enum. Callers push states through setStatus. updateStatus
 * skips repeats unless forced, and otherwise rewrites every child for the chosen state. In DISABLE
 * the enable links are shown. Tapping one opens location settings if GPS is off, or else opens a
 * dialog that offers this app's details settings page. A styled attribute picks horizontal or
 * vertical layout, which changes only how DISABLE arranges its views.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.model.location.GpsManager;
import com.pelvivio.aps.tenk.R;


/**
 * 定义一个Gps状态的View，通过设置相应的状态来展示对应的图标和文字
 */
public class GpsStatusView extends RelativeLayout {

    /**
     * Constant order matters: the styled integer is used as an index into values(), so 0 is
     * HORIZONTAL and 1 is VERTICAL.
     */
    private enum UiOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Context from construction, used for resources, for starting activities and for building the
     * dialog.
     */
    private Context context;

    /**
     * Last applied state; it starts as SEARCHING, and init forces that same state so the children
     * match it.
     */
    private Status status = Status.SEARCHING;

    private ImageView pointImage;
    private TextView infoText;
    private ImageView signalImage;
    private View topEnableView;
    private View bottomEnableView;

    private View summaryLayout;

    /**
     * Stays VERTICAL when the layout does not set the attribute.
     */
    private UiOrientation orientation = UiOrientation.VERTICAL;

    public GpsStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GpsStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void onEnableClick(View view) {
        checkGpsEnabled();
    }

    /**
     * When GPS is off, the user is sent to location settings; when it is on, the permission dialog
     * is shown instead.
     */
    private void checkGpsEnabled() {
        if (!GpsManager.isGpsEnabled()) {
            Intent intent = GpsManager.createLocationSettingsIntent();
            context.startActivity(intent);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Positive-button handler of the permission dialog. It builds a package: URI from this app's
     * package name, so the system details page for this app opens.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The layout must be inflated before any findViewById below, summaryLayout included.
        View.inflate(context, R.layout.view_gps_status, this);

        summaryLayout = findViewById(R.id.layout_gps_summary);

        // Reads index 0 of the GpsStatusView styleable, falling back to the current orientation's
        // ordinal; the array is recycled straight after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GpsStatusView, 0, 0);
        int orientationVal = a.getInt(0, orientation.ordinal());
        orientation = UiOrientation.values()[orientationVal];
        a.recycle();

        pointImage = findViewById(R.id.image_view_point);
        signalImage = findViewById(R.id.image_view_gps_signal);
        infoText = findViewById(R.id.text_view_gps_info);
        infoText = findViewById(R.id.text_view_gps_info);
        topEnableView = findViewById(R.id.text_view_top_enable);
        bottomEnableView = findViewById(R.id.text_view_bottom_enable);

        //default status define
        updateStatus(Status.SEARCHING, true);

        //click event
        OnClickListener listener = this::onEnableClick;

        // Both views share one listener, so either link runs the same GPS and permission check.
        topEnableView.setOnClickListener(listener);
        bottomEnableView.setOnClickListener(listener);
    }

    /**
     * Null is ignored. Without isForced, a status equal to the current one returns early, so
     * repeated setStatus calls with the same value do nothing. init passes true because status
     * already holds SEARCHING, and without the force the children would never be set up.
     */
    private void updateStatus(Status status, boolean isForced) {
        if (status == null || (!isForced && this.status != null && this.status.equals(status))) {
            return;
        }

        this.status = status;
        // Made visible for every state first, because the horizontal DISABLE branch hides it and
        // any later state must bring it back.
        summaryLayout.setVisibility(VISIBLE);

        switch (this.status) {
            case STRONG:
                pointImage.setImageResource(R.drawable.shape_gps_point_strong);
                infoText.setTextColor(context.getResources().getColor(R.color.gps_status_strong));
                infoText.setText(R.string.gps);
                signalImage.setVisibility(View.VISIBLE);
                signalImage.setImageResource(R.drawable.img_signal_strong);
                topEnableView.setVisibility(View.GONE);
                bottomEnableView.setVisibility(View.GONE);
                break;

            case MIDDLE:
                pointImage.setImageResource(R.drawable.shape_gps_point_middle);
                infoText.setTextColor(context.getResources().getColor(R.color.gps_status_middle));
                infoText.setText(R.string.gps);
                signalImage.setVisibility(View.VISIBLE);
                signalImage.setImageResource(R.drawable.img_signal_middle);
                topEnableView.setVisibility(View.GONE);
                bottomEnableView.setVisibility(View.GONE);
                break;

            case WEAK:
                pointImage.setImageResource(R.drawable.shape_gps_point_weak);
                infoText.setTextColor(context.getResources().getColor(R.color.gps_status_weak));
                infoText.setText(R.string.gps);
                signalImage.setVisibility(View.VISIBLE);
                signalImage.setImageResource(R.drawable.img_signal_weak);
                topEnableView.setVisibility(View.GONE);
                bottomEnableView.setVisibility(View.GONE);
                break;

            case DISABLE:
                pointImage.setImageResource(R.drawable.shape_gps_point_not_available);
                infoText.setTextColor(context.getResources().getColor(R.color.gps_status_not_available));
                infoText.setText(R.string.gps_disabled);
                signalImage.setVisibility(View.GONE);
                // Horizontal hides the summary and shows both enable views; vertical keeps the
                // summary and shows only the bottom one.
                if (UiOrientation.HORIZONTAL.equals(orientation)) {
                    topEnableView.setVisibility(View.VISIBLE);
                    summaryLayout.setVisibility(View.GONE);
                    bottomEnableView.setVisibility(View.VISIBLE);
                } else {
                    topEnableView.setVisibility(View.GONE);
                    bottomEnableView.setVisibility(View.VISIBLE);
                }
                break;

            // Uses the same not-available dot and colour as DISABLE, but hides the signal icon and
            // both enable views.
            case SEARCHING:
                pointImage.setImageResource(R.drawable.shape_gps_point_not_available);
                infoText.setTextColor(context.getResources().getColor(R.color.gps_status_not_available));
                infoText.setText(R.string.gps_searching);
                signalImage.setVisibility(View.GONE);
                topEnableView.setVisibility(View.GONE);
                bottomEnableView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Public entry point; calls with the current status are skipped.
     */
    public void setStatus(Status status) {
        updateStatus(status, false);
    }

    /**
     * The negative button has no listener, so it just dismisses the dialog.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_app_permission_title)
                .setMessage(R.string.gps_app_permission_content)
                .setPositiveButton(R.string.gps_app_permission_ok, this::openAppSettings)
                .setNegativeButton(R.string.gps_app_permission_no, null)
                .create().show();
    }

    /**
     * STRONG, MIDDLE and WEAK differ only in drawables and colour; DISABLE is the only state that
     * shows enable views.
     */
    public enum Status {
        STRONG, MIDDLE, WEAK, DISABLE, SEARCHING
    }
}
