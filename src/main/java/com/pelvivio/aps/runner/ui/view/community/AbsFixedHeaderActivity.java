/*
 * Builds a screen with a fixed title bar over a layout supplied by the subclass, whose background
 * can fade in as content scrolls. onCreate sets the shared header layout, caches the header views,
 * colors the header, swaps in the subclass layout and finally offsets content for a transparent
 * action bar. The header starts in the trainer's header color at zero alpha. setHeaderAlpha later
 * raises that alpha on both the title bar and the action bar.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import androidx.core.view.WindowCompat;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.ColorUtils;

public abstract class AbsFixedHeaderActivity extends CommunityBaseActivity {

  private TextView titleView;
  private ImageView backButton;
  private ImageView rightButton;
  private int headerColor;
  private View titleBar;
  private View actionBarView;

  /**
   * Subclasses return a layout resource here. Returning 0 keeps the placeholder content view from
   * the base layout.
   */
  protected int getContentLayoutId() {
    return 0;
  }

  private void inflateContentLayout() {
    int contentLayoutId = getContentLayoutId();
    if (contentLayoutId != 0) {
      ViewGroup rootNode = (ViewGroup) findViewById(R.id.layout_root);
      // The index is kept so the inflated view takes the placeholder's exact slot among the root's
      // children, which preserves its layout position and draw order.
      int contentIndex = rootNode.indexOfChild(findViewById(R.id.content));
      rootNode.removeViewAt(contentIndex);

      View inflatedView = View.inflate(this, contentLayoutId, null);
      rootNode.addView(inflatedView, contentIndex,
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  public void setBackIcon(int resId, View.OnClickListener onClickListener) {
    if (backButton != null) {
      backButton.setVisibility(View.VISIBLE);
      backButton.setImageResource(resId);
      backButton.setOnClickListener(onClickListener);
    }
  }

  public void setupBackButton() {
    backButton.setVisibility(View.VISIBLE);
    backButton.setImageResource(R.drawable.ic_back_white);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackClicked(view);
      }
    });
  }

  private void onBackClicked(View view) {
    closeActivity();
  }

  private void applyHeaderColor() {
    Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
    int colorHeaderBkg = ContextCompat.getColor(this, trainer.getTrainerResource().getColorHeaderBkg());
    headerColor = colorHeaderBkg;
    // Only the color is stored for later. The bar itself starts fully transparent, so later alpha
    // changes fade in from invisible.
    titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(colorHeaderBkg, 0x00));
  }

  public void setTitleRes(int resId) {
    if (titleView != null) {
      titleView.setText(resId);
    }
  }

  public void setTitleText(String text) {
    String title = text == null ? null : text;
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void setHeaderAlpha(float progress) {
    final float alphaProgress = (progress > 1.0f) ? 1.0f : progress;
    // Progress above 1 is clamped, and the result is scaled to at most 242 of 255, so the header
    // never becomes fully opaque. For example, 0.5 gives 121, and 1.0 or more gives 242.
    final int alpha = (int) (alphaProgress * 242.25f);
    int finalColor = ColorUtils.setAlphaComponent(headerColor, alpha);
    titleBar.setBackgroundColor(finalColor);
    if (actionBarView != null) {
      actionBarView.setBackgroundColor(finalColor);
    }
  }

  private void adjustContentTopMargin() {
    if (isTransparentActionBar()) {
      FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
      // The content view's parent must be a RelativeLayout; any other parent makes this cast throw
      // ClassCastException.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
      // Pushes content below both the transparent action bar and the status bar. For example, a 48
      // px bar and a 24 px status bar give a 72 px margin.
      lp.topMargin = getResources().getDimensionPixelSize(R.dimen.transparent_action_bar_height) + getStatusBarHeight();
    }
  }

  protected boolean isTransparentActionBar() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so the window lays out behind the system bars from its first
    // pass.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fixed_header_base);
    titleBar = findViewById(R.id.layout_title_bar);
    titleView = (TextView) findViewById(R.id.text_view_title);
    backButton = (ImageView) findViewById(R.id.image_view_back);
    rightButton = (ImageView) findViewById(R.id.image_view_right);
    actionBarView = findViewById(R.id.action_bar);
    // This call and applyHeaderColor use the cached views directly, so they must follow the
    // findViewById calls above.
    setupBackButton();
    applyHeaderColor();
    inflateContentLayout();
    adjustContentTopMargin();
  }

}
