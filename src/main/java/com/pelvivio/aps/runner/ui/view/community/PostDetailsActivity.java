/*
 * Hosts a PostDetailsFragment for one feed post, given either as a parcelled Post or as a bare
 * post id, plus a flag for showing the keyboard. When the intent carries a Post, that form is used
 * and the id is ignored.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

public class PostDetailsActivity extends RunnerCompatBaseActivity {
  private View actionBarMask;

  /**
   * Shows or hides the mask over the action bar. It is package-private, so only classes in this
   * package can call it.
   */
  void setMaskVisible(boolean visible) {
    this.actionBarMask.setVisibility((visible) ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    disableInsets();
    setContentView(R.layout.activity_post_details);
    this.actionBarMask = findViewById(R.id.view_mask_action_bar);

    setTrainerBackground(RunnerAndroidApplication.getInstance().getTrainer());

    Post post = getIntent().getParcelableExtra("EXTRA_POST");
    // Read as an int and widened to long; it is 0 when the extra is absent.
    long postId = getIntent().getIntExtra("EXTRA_POST_ID", 0);
    boolean showKeyboard = getIntent().getBooleanExtra("EXTRA_SHOW_KEYBOARD", false);
    PostDetailsFragment feedDetailsFragment;
    if (post == null) {
      feedDetailsFragment = PostDetailsFragment.newInstance(postId, showKeyboard);
    } else {
      feedDetailsFragment = PostDetailsFragment.newInstance(post, showKeyboard);
    }
    // The fragment is added only on a fresh start. On recreation the fragment manager restores the
    // one added before, and the instance built above is dropped.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.content, feedDetailsFragment, "fragment_FeedDetailsFragment");
      transaction.commit();
    }
  }
}
