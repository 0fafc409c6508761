/*
 * Extends the app's base fragment with UI plumbing that subclasses drive. A lazily built progress
 * dialog and an optional swipe-to-refresh spinner are started by setLoading3, and hideLoading2
 * clears both. Alert dialogs replace any earlier alert under the shared tag "alertDialog".
 * Event-bus membership lasts only as long as the view: it is registered in onViewCreated and
 * dropped in onDestroyView. Subclasses override onRefresh and onEvent to react to pulls and bus
 * events.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.events.AppEvent;
import app.events.EventBusHolder;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class BaseFragment extends app.ui.base.BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String logTag = "l";

    protected ProgressDialog progressDialog;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Builds the dialog once and reuses it, and does nothing while there is no activity. The
     * layout is set after the first show, so it replaces the content the ProgressDialog sets up
     * when shown.
     */
    private void showProgress() {
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.transparentDialog);
            progressDialog.show();
            progressDialog.setContentView(R.layout.view_hight_light_progress_bar);
        }
        if (progressDialog != null) progressDialog.show();
    }

    private void showRefreshing() {
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
    }

    /**
     * Needs a non-null view, so it runs from onActivityCreated, after the view exists. A layout
     * without the swipeRefreshLayout id leaves the field null, and the refresh helpers then do
     * nothing.
     */
    protected void initRefreshLayout() {
        View view = getView();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(RunnerAndroidApplication.getInstance()
                    .getTrainer().getTrainerResource().getColorHeaderBkg());
        }
    }

    /**
     * DialogFragment.show commits this transaction, so removing the previous alert and adding the
     * new one happen together, with the change recorded on the back stack.
     */
    protected void showAlert(int titleId, int messageId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("alertDialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        AlertDialogFragment.createWithResIds(titleId, messageId).show(ft, "alertDialog");
    }

    protected void showAlertMessage(int titleId, String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("alertDialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        AlertDialogFragment.createWithResAndText(titleId, message).show(ft, "alertDialog");
    }

    protected void showAlertText(String title, String message) {
        // Skips the alert while the fragment is leaving. Further down, the transaction is
        // committed only if the fragment is resumed and its activity is not finishing, so an alert
        // requested at other times is dropped.
        if (isDetached() || isRemoving()) return;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("alertDialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        DialogFragment fragment = AlertDialogFragment.createWithTexts(title, message);
        if (isResumed() && !requireActivity().isFinishing()) {
            fragment.show(ft, "alertDialog");
        }
    }

    /**
     * true shows the blocking progress dialog and false starts the swipe spinner; neither stops
     * the other, so hideLoading2 clears both.
     */
    protected void setLoading3(boolean loading) {
        if (loading) {
            showProgress();
        } else {
            showRefreshing();
        }
    }

    protected void hideLoading2() {
        if (progressDialog != null) progressDialog.dismiss();
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRefreshLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHolder.unregister(this);
    }

    /**
     * Bus callback for AppEvent, empty here so subclasses can override it. Delivery is tied to the
     * registration window from onViewCreated to onDestroyView.
     */
    @SuppressWarnings("unused")
    public void onEvent(AppEvent event) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusHolder.register(this);
    }

    /**
     * Alert whose title and message come only from its arguments Bundle, so the framework can
     * rebuild it after recreation.
     */
    static public class AlertDialogFragment extends DialogFragment {

        // Set when dismissing failed after the state was saved; retried on resume.
        private boolean pendingDismiss = false;

        static public AlertDialogFragment createWithResIds(int titleId, int messageId) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", titleId);
            args.putInt("message", messageId);
            fragment.setArguments(args);
            return fragment;
        }

        static public AlertDialogFragment createWithResAndText(int titleId, String message) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", titleId);
            args.putString("message_str", message);
            fragment.setArguments(args);
            return fragment;
        }

        static public AlertDialogFragment createWithTexts(String title, String message) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString("title_str", title);
            args.putString("message_str", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void dismiss() {
            try {
                super.dismiss();
            } catch (IllegalStateException e) {
                pendingDismiss = true;
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Missing int keys read as 0, so createWithTexts falls through to the string keys. For
            // createWithResAndText(id, "Saved") the title comes from id and the message is
            // "Saved".
            int titleId = getArguments().getInt("title");
            int messageId = getArguments().getInt("message", 0);
            String titleStr = getArguments().getString("title_str");
            String messageStr = getArguments().getString("message_str");

            String title = (titleId != 0) ? getString(titleId) : titleStr;
            String message = (messageId != 0) ? getString(messageId) : messageStr;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_ok, null);
            return builder.create();
        }

        @Override
        public void onResume() {
            // Runs the deferred dismiss before super.onResume, then clears the flag.
            if (pendingDismiss) dismiss();
            pendingDismiss = false;
            super.onResume();
        }
    }
}
