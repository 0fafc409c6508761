/*
 * Shows one comment in full form: an avatar loaded from a URL through the application's image
 * loader, the commenter's name, the created time and the message. init inflates the view's own
 * layout and finds those children, and each constructor calls it. bind copies the comment's fields
 * into the child views. It also makes the name clickable, reporting the commenter's id, display
 * name and whether the user type is GLOBAL to the UserClickListener.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.model.data.feed.PostComment;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.tenk.R;

import app.utils.TimeAgoFormatter;

public class ViewCommentDetails extends LinearLayout {

    // Fields
    private Context context;
    private CircleFadingNetworkImageView avatar;
    private TextView nameView;
    private TextView timeView;
    private TextView messageView;
    private PostComment comment;

    // Callbacks
    private ViewPost.UserClickListener listener;

    // Constructor
    public ViewCommentDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCommentDetails(Context context) {
        super(context);
        init(context);
    }

    private void init (Context context) {
        this.context = context;

        // The layout is inflated into this LinearLayout, so the findViewById calls below find
        // children of the inflated layout.
        inflate(context, R.layout.view_comment_details, this);
        avatar = (CircleFadingNetworkImageView) findViewById(R.id.imageViewAvatar);
        nameView = (TextView) findViewById(R.id.textViewDisplayName);
        timeView = (TextView) findViewById(R.id.textViewTime);
        messageView = (TextView) findViewById(R.id.textViewComment);
    }

    // Public
    public void bind(final PostComment comment, final ViewPost.UserClickListener listener) {
        this.comment = comment;

        /*
            Bind Data
         */

        // Image
        avatar.setImageUrl(comment.getPictureUrl(), RunnerAndroidApplication.getInstance().getImageLoader());

        this.listener = listener;
        // text view
        nameView.setText(this.comment.getDisplayName());

        // Only the name view is clickable. A null listener makes taps on it do nothing.
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClicked(comment.getUserId(), comment.getDisplayName(),
                            MobileUser.UserType.GLOBAL.equals(comment.getUserType()));
                }
            }
        });

        // Time
        String dateStr = TimeAgoFormatter.formatTimeAgo(this.comment.getCreatedDate());
        // The created date is shown as the string TimeAgoFormatter.formatTimeAgo returns, not as a
        // raw date.
        timeView.setText(dateStr);

        // Message
        messageView.setText(this.comment.getMessage());
    }
}
