package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Community;

/** A post: its details from the back end, a comment posted and a high five given show in its counts. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    @Test
    public void aCommentAndAHighFiveShowOnThePost() throws Exception {
        Community.signIn("taylor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("EXTRA_POST_ID", 1003);
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        View details = activity.findViewById(R.id.viewFeed);
        PostDetailsFragment fragment = (PostDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_FeedDetailsFragment");
        Community.await(() -> {
            fragment.onRefresh();
            return text(details).contains("Week 3 done!");
        });

        EditText input = activity.findViewById(R.id.editTextComment);
        String comment = "Nice pace " + System.nanoTime();
        input.setText(comment);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", input.getText().toString());
        activity.findViewById(R.id.imageViewCheerBtn).performClick();

        Community.await(() -> {
            fragment.onRefresh();
            return text(details).contains(comment) && text(details).contains("Taylor Trail");
        });
        assertTrue(text(details).contains(comment));
    }

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
