/*
 * Shows the cheer (high five) and comment buttons under a feed post and passes their clicks to a
 * CheerBarListener. Each constructor calls init, which inflates the layout and finds both buttons
 * before bind can use them. bind stores the post and listener, chooses the starting cheer icon
 * from the post, and installs both click handlers. A cheer click is forwarded only while the
 * button is unselected, and if the listener refuses the request the plain icon is shown.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.tenk.R;

import androidx.core.content.ContextCompat;
import app.utils.BitmapTinter;

public class ViewCheerCommentBar extends RelativeLayout {
    // Fields
    private ImageView cheerButton;
    private ImageView commentButton;
    private Post post;

    // Callbacks
    private CheerBarListener listener;

    // Constructors
    public ViewCheerCommentBar(Context context) {
        super(context);
        init(context);
    }

    public ViewCheerCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Implemented by the host. onHighFiveRequested returns whether the request was accepted, and a
     * false return makes the bar show the unselected cheer icon.
     */
    public interface CheerBarListener {
        void onCommentClicked(Post post);
        boolean onHighFiveRequested(long postId);
    }

    private void init (Context context) {
        inflate(context, R.layout.view_cheer_comment_bar, this);
        cheerButton = (ImageView) findViewById(R.id.imageViewCheerBtn);
        commentButton = (ImageView) findViewById(R.id.imageViewCommentBtn);
    }

    /**
     * When selected, the selected icon is decoded and tinted with a color from ContextCompat.c and the
     * trainer header color. When not selected, the plain drawable is restored.
     */
    private void setCheerSelected (boolean selected) {
        // The view's selected flag holds the cheer state, and the cheer click handler reads it
        // back through v.isSelected().
        cheerButton.setSelected(selected);
        if (selected) {
            // getColorHeaderBkg yields a color resource id, because it is passed to
            // ContextCompat.getColor, which resolves it to the color value used for tinting.
            final int accentColor = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg();
            final int iconColor = ContextCompat.getColor(getContext(), accentColor);
            BitmapTinter.tint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_feed_cheer_selected),cheerButton, iconColor);
        }
        else
            cheerButton.setImageResource(R.drawable.ic_feed_cheer);
    }

    public void bind (Post post, CheerBarListener listener) {
        this.post = post;
        this.listener = listener;


        // When the post still allows a high five the icon starts unselected; otherwise it starts
        // selected and tinted.
        if (post.isCanIHighFive()) {
            setCheerSelected(false);
        } else {
            setCheerSelected(true);
        }

        // Bind events
        cheerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on an already selected button are ignored, so the listener is asked only
                // while the cheer is unselected. A null listener turns both clicks into no-ops.
                if (listener != null && !v.isSelected()) {
                    if (!listener.onHighFiveRequested(post.getPostId())) {
                        // Request not accepted: show the unselected icon
                        setCheerSelected(false);
                    }
                }
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCommentClicked(post);
            }
        });

    }
}
