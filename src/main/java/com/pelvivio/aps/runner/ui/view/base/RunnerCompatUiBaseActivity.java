/*
 * Makes activity content draw edge to edge under the system bars, then pads it back from them. In
 * onCreate the window gets a transparent status bar with content laid out behind it, unless a
 * subclass returns true from shouldSkipStatusBarSetup. Each setContentView call then installs an
 * insets listener on the content root. The listener pads the bottom by the system-bar inset and
 * sizes an optional status_bar view to the top inset. Back presses are routed to closeActivity, so
 * subclasses can change what closing does.
 */
package com.pelvivio.aps.runner.ui.view.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvivio.aps.runner.ui.view.BindActivity;
import com.pelvivio.aps.tenk.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.activity.OnBackPressedCallback;

import androidx.core.graphics.Insets;

public class RunnerCompatUiBaseActivity extends BindActivity {

  /**
   * Top system-bar inset in pixels from the most recent inset dispatch. It stays 0 until the
   * listener has run once; for a 63 px inset, getStatusBarHeight returns 63 afterwards.
   */
  private int statusBarHeight;
  /**
   * Read only when setContentView runs, so disableInsets must be called before setContentView to
   * have any effect.
   */
  private boolean insetsEnabled = true;

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    applyWindowInsets();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    applyWindowInsets();
  }

  private void applyWindowInsets() {
    if (insetsEnabled) {
      // Calling setContentView a second time replaces the listener on the same content view
      // instead of stacking a second one.
      ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), this::onApplyInsets);
    }
  }

  private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    int bottomInset = systemBars.bottom;
    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
        bottomInset);

    int top = systemBars.top;
    statusBarHeight = top;
    View statusBar = findViewById(R.id.status_bar);
    if (statusBar != null) {
      ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top);
      statusBar.setLayoutParams(lp);
    }
    // Consuming the insets stops child views from applying the same system-bar padding a second
    // time.
    return WindowInsetsCompat.CONSUMED;
  }

  public int getStatusBarHeight() {
    return statusBarHeight;
  }

  protected void disableInsets() {
    insetsEnabled = false;
  }

  protected void closeActivity() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!shouldSkipStatusBarSetup()) {
      Window window = getWindow();
      // Clear translucent status and navigation bars
      int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
          | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
      window.clearFlags(flags);
      // Lay out the content behind the status bar
      View decorView = window.getDecorView();
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }

    // Registered after the window setup, so every back press, gesture back included, ends in
    // closeActivity.
    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        closeActivity();
      }
    });
  }

  protected boolean shouldSkipStatusBarSetup() {
    return false;
  }

}
