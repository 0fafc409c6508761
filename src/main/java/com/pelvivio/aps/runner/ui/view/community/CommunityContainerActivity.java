/*
 * Hosts either the news feed or the connections list, chosen by the EXTRA_START_PAGE code that the
 * two static starters set: 101 for news, or 103 for connections along with a following flag.
 * onCreate applies the trainer theme before setting the layout, starts a user lookup on the scoped
 * ConnViewModel, then adds the chosen fragment on first creation only. Closing first hides a
 * visible alert, then lets the top fragment handle back, and finishes only if that fragment
 * declines.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ConnViewModel;
import com.pelvivio.aps.tenk.R;

import app.ui2.BackPressHandler;
import app.ui2.BaseFragment;

import app.community.ConnectionsFragment;

import app.ui3.NewsFragment;

import app.bus.ScopeManager;

public class CommunityContainerActivity extends CommunityBaseActivity {

  private View alertView;

  public static void startWithConnections(Context context, boolean isFollowing) {
    Intent intent = new Intent(context, CommunityContainerActivity.class);
    intent.putExtra("EXTRA_START_PAGE", 103);
    intent.putExtra("EXTRA_CONNECTIONS_FOLLOWING", isFollowing);
    context.startActivity(intent);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, CommunityContainerActivity.class);
    intent.putExtra("EXTRA_START_PAGE", 101);
    context.startActivity(intent);
  }

  @Override
  protected void reloadData() {
    // ignore
  }

  @Override
  protected void closeActivity() {
    // A visible alert is dismissed and closing stops there. One call clears the alert, and the
    // next call continues with the fragment or finishes.
    if (alertView.getVisibility() == View.VISIBLE) {
      alertView.setVisibility(View.GONE);
      return;
    }

    Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
    boolean result = false;
    // Fragments that do not implement BackPressHandler never block closing.
    if (fragment instanceof BackPressHandler) {
      result = ((BackPressHandler) fragment).handleBackPressed();
    }
    if (!result) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
    // Set before setContentView so the inflated layout picks up the trainer's theme.
    this.setTheme(trainer.getTrainerResource().getTheme());

    setContentView(com.pelvivio.aps.tenk.R.layout.activity_community_container);
    alertView = findViewById(com.pelvivio.aps.tenk.R.id.viewAlert);
    setTrainerBackground(trainer);

    ConnViewModel connViewModel = (ConnViewModel) ScopeManager.getScope(this).get(ConnViewModel.class);
    if (connViewModel != null) {
      connViewModel.findUsersForConnections();
    }

    Intent startIntent = getIntent();
    BaseFragment fragment = null;
    // An unknown or missing page code leaves fragment null, so the activity shows only its own
    // layout.
    int startPage = startIntent.getIntExtra("EXTRA_START_PAGE", 0);
    if (startPage == 103) {
      boolean open = startIntent.getBooleanExtra("EXTRA_CONNECTIONS_FOLLOWING", false);
      fragment = ConnectionsFragment.newInstance(open);
    } else if (startPage == 101) {
      fragment = new NewsFragment();
    }

    if (fragment != null && savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, fragment);
      // Unlike commit, this does not throw if the state has already been saved; the add is then
      // lost on restore.
      transaction.commitAllowingStateLoss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
