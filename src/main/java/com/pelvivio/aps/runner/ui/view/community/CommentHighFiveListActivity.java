/*
 * Hosts either the comment list or the high-five list for one workout, picked by the
 * EXTRA_CATEGORY intent extra. A value of 1 selects comments, 2 selects high-fives, and any other
 * value adds no fragment. A missing or empty EXTRA_GUID finishes the activity at once.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

import app.ui2.BaseFragment;

public class CommentHighFiveListActivity extends RunnerCompatBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment_high_five_list);
    Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
    setTrainerBackground(trainer);

    int category = getIntent().getIntExtra("EXTRA_CATEGORY", 0);
    String workoutId = getIntent().getStringExtra("EXTRA_GUID");
    boolean isFirst = getIntent().getBooleanExtra("EXTRA_EMPTY_LIST", false);
    String from = getIntent().getStringExtra("EXTRA_FROM");
    // Defaults to an empty string so the comment fragment always receives a non-null source.
    if (from == null) {
      from = "";
    }

    if (TextUtils.isEmpty(workoutId)) {
      finish();
      return;
    }

    BaseFragment fragment = null;
    String tag = "";
    if (category == 1) { // Comment list.
      fragment = CommentListFragment.newInstance(workoutId, isFirst, from);
      tag = "CommentListFragment";
    } else if (category == 2) {
      fragment = HighFiveListFragment.newInstance(workoutId);
      tag = "HighFiveListFragment";
    }

    // On recreation the fragment manager restores the earlier fragment itself. Adding only when
    // savedInstanceState is null avoids a second copy.
    if (fragment != null && savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, fragment, tag);
      transaction.commit();
    }
  }
}
