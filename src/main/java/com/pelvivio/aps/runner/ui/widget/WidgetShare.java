/*
 * Runs a share panel that slides its buttons in when shown and out when cancelled or after an
 * e-mail is sent. The e-mail button calls the registered EmailListener, or, if none is set, sends
 * an HTML e-mail built from the comments of the last run passed to showForRun. The Facebook button
 * passes the press to its listener. The two animation listeners handle visibility: slide-in makes
 * the buttons visible as it starts, and slide-out hides both the buttons and the whole widget when
 * it ends.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;

/**
 * A sliding panel with buttons for sharing by e-mail or Facebook.
 */
public class WidgetShare extends LinearLayout {
	// Data
	private Context context;
	private Boolean busy;

	private int unusedOffsetX;
	private int unusedOffsetY;

	private View shareButtons;
	private ImageButton facebookButton;
	private Button cancelButton;
	private ImageButton emailButton;

	private FacebookListener facebookListener;
	private EmailListener emailListener;

	private String comments;

	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;

	/**
	 * The listener interface for receiving Facebook share events.
	 */
	public interface FacebookListener {

		/**
		 * On share.
		 */
		void onShare();
	}

	/**
	 * The listener interface for receiving e-mail share events.
	 */
	public interface EmailListener {

		/**
		 * On share.
		 */
		void onShare();
	}

	/**
	 * Instantiates a new share widget view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public WidgetShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Initializes the view.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		this.context = context;
		busy = false;

		// The layout must be inflated into this view before the findViewById calls below, because
		// the buttons live in view_share.
		inflate(context, R.layout.view_share, this);

		unusedOffsetX = 0;
		unusedOffsetY = 0;

		shareButtons = findViewById(R.id.viewShareBtns);
		emailButton = (ImageButton) findViewById(R.id.buttonShareEmail);
		facebookButton = (ImageButton) findViewById(R.id.buttonShareFacebook);
		cancelButton = (Button) findViewById(R.id.buttonShareCancel);

		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no EmailListener set, the press falls back to the built-in e-mail share.
				// setFacebookListener also leaves the e-mail listener null this way.
				if (WidgetShare.this.emailListener == null) {
					shareLogByEmail();
					return;
				}
				WidgetShare.this.emailListener.onShare();
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetShare.this.facebookListener.onShare();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide(true);
			}
		});

		// This runs last because the animation listeners use context and shareButtons, which are
		// assigned above.
		setupAnimations();
	}

	/**
	 * Setup animations.
	 */
	private void setupAnimations() {
		slideInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.slip_in_up);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The buttons become visible only as they start sliding in, so they never show at
				// their final place before the motion.
				shareButtons.setVisibility(View.VISIBLE);
			}
		});

		slideOutAnimation = (TranslateAnimation) AnimationUtils
				.loadAnimation(context, R.anim.slip_out_down);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The finished animation is cleared before hiding the buttons and then the whole
				// widget. This makes the slide-out end with nothing on screen.
				shareButtons.clearAnimation();
				shareButtons.setVisibility(View.GONE);
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	/**
	 * Share log by email.
	 */
	private void shareLogByEmail() {
		// The comments are set only by showForRun, so they come from the last run passed there.
		String body = context.getString(R.string.share_log_by_email, comments);
		sendEmail(null, body);
	}

	/**
	 * Hide.
	 */
	public void hide(boolean animate) {
		busy = false;
		unusedOffsetX = unusedOffsetY = 0;

		// When animating, the widget is hidden in the slide-out animation's onAnimationEnd rather
		// than here.
		if (animate)
			shareButtons.startAnimation(slideOutAnimation);
		else
			this.setVisibility(View.GONE);
	}

	/**
	 * Sets the facebook listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setFacebookListener(FacebookListener listener) {
		// Passing null for the e-mail listener replaces any earlier one, so the e-mail button goes
		// back to the built-in e-mail share.
		setListeners(listener, null);
	}

	/**
	 * Sets the listeners.
	 * 
	 * @param fbListener
	 *            the fb listener
	 * @param emailListener
	 *            the email listener
	 */
	public void setListeners(FacebookListener fbListener,
			EmailListener emailListener) {
		this.facebookListener = fbListener;
		this.emailListener = emailListener;
	}

	/**
	 * Send email.
	 * 
	 * @param subject
	 *            the subject
	 * @param body
	 *            the body
	 */
	public void sendEmail(String subject, String body) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));

		emailIntent.setType("text/html");
		if (!TextUtils.isEmpty(subject)) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		// The body is passed through Html.fromHtml so its markup arrives as styled text, to match
		// the text/html type.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(body));
		try {
			context.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(
					getResources().getString(
							R.string.share_no_email_client_found_messagge))
					.setTitle(
							getResources().getString(
									R.string.share_no_email_client_found_title))
					.setPositiveButton(
							getResources()
									.getString(android.R.string.ok), null)
					.setCancelable(true);
			builder.create().show();
		}
		// The panel slides out in both cases, whether the e-mail app opened or the alert was
		// shown.
		hide(true);
	}

	/**
	 * Show.
	 */
	public void show() {
		// Unlike showForRun, this leaves the stored comments as they were.
		this.setVisibility(View.VISIBLE);
		shareButtons.startAnimation(slideInAnimation);
	}

	/**
	 * Show for the given run.
	 * 
	 * @param run
	 *            the run whose comments are shared
	 */
	public void showForRun(WorkoutRun run) {
		// The comments are stored here for a later e-mail button press, not sent right away.
		this.comments = run.getUserData().getComments();
		this.setVisibility(View.VISIBLE);
		shareButtons.startAnimation(slideInAnimation);
	}
}
