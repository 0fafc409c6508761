/*
 * Builds one feed card for a Post: an author header with caption and time, a content view that
 * depends on the post type, a stack of cheers and comments, and in compact mode a cheer/comment
 * action bar. setPost is the entry point. It stores the compact flag, listener and post, runs
 * setFeedViews, setContent and addSocialViews in that order, and then calls setActions when
 * compact. setActions needs the post field to be set already and throws otherwise. The child views
 * built here get lambdas or anonymous listeners that send user, post, comment and high-five events
 * back to the single PostListener.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.model.data.feed.PostComment;
import com.pelvivio.aps.runner.model.data.feed.PostImageAndLink;
import com.pelvivio.aps.runner.model.data.feed.PostWorkout;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.tenk.R;

import java.util.List;

import app.utils.TimeAgoFormatter;

public class ViewPost extends LinearLayout {

    //  Fields
    private Context context;
    /**
     * setPost sets this before any builder runs. setFeedViews and addSocialViews read this field
     * rather than taking it as a parameter.
     */
    private boolean compact = false;
    /**
     * Kept so notifyPostClicked and setActions can reach the bound post. setActions throws while
     * it is null.
     */
    private Post post;

    //  Views
    private CircleFadingNetworkImageView avatar;
    private TextView titleView;
    private TextView timeView;
    private TextView captionView;
    private FrameLayout contentContainer;
    private LinearLayout commentContainer;
    private FrameLayout actionsContainer;
    private ViewCheerCommentBar cheerCommentBar;

    //  Call backs
    private PostListener listener;

    //  Constructor
    public ViewPost(Context context) {
        super(context);
        init(context);
    }

    public ViewPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //    Interfaces
    public interface PostListener {
        void onUserClicked(long userId, String displayName, boolean isGlobal);
        void onPostClicked(Post post);
        void onCommentClicked(Post post);
        boolean onHighFiveRequested(long postId);
    }

    // Inner Interfaces
    protected interface UserClickListener {
        void onUserClicked(long userId, String displayName, boolean isGlobal);
    }

    /**
     * Fired by a tap on a compact comment's message text. ViewPost maps it to onPostClicked.
     */
    protected interface MessageClickListener {
        void onMessageClicked ();
    }


    // Private Functions
    private void init (Context context) {
        this.context = context;
        // Inflates the card layout into this view. The card background and vertical orientation
        // are then set in code.
        inflate(context, R.layout.view_post, this);
        setBackgroundResource(R.drawable.shape_card);
        setOrientation(LinearLayout.VERTICAL);

        // Initialize views, no call to setText(),
        avatar = (CircleFadingNetworkImageView) findViewById(R.id.imageViewAvatar);
        titleView = (TextView) findViewById(R.id.textViewDisplayNameAndTitle);
        timeView = (TextView) findViewById(R.id.textViewTime);
        captionView = (TextView) findViewById(R.id.textViewCaption);
        contentContainer = (FrameLayout) findViewById(R.id.viewContentContainer);
        commentContainer = (LinearLayout) findViewById(R.id.viewCommentContainer);
        actionsContainer = (FrameLayout) findViewById(R.id.viewActionsContainer);

    }


    // ViewCheers View
    private void notifyCheerUserClicked(long userId, String displayName, boolean isGlobal) {
        if (listener != null) {
            listener.onUserClicked(userId, displayName, isGlobal);
        }
    }

    // Comment View
    private void notifyCommentUserClicked(long userId, String displayName, boolean isGlobal) {
        if (listener != null)
            listener.onUserClicked(userId, displayName, isGlobal);
    }

    /**
     * Reads the post field, so it reports the post that setPost bound most recently.
     */
    private void notifyPostClicked() {
        if (listener != null)
            listener.onPostClicked(post);
            // post set from ViewPost.setPost()
    }

    // Comment Details View
    private void notifyDetailsUserClicked(long userId, String displayName, boolean isGlobal) {
        if (listener != null) {
            listener.onUserClicked(userId, displayName, isGlobal);
        }
    }

    /**
     * Shows the container and appends a badge view; a null argument hides the container instead.
     * It appends without clearing, so the caller must clear contentContainer first, as setContent
     * does.
     */
    private void addBadge(PostImageAndLink postImageAndLink, boolean isCompact) {
        if (postImageAndLink != null) {
            contentContainer.setVisibility(View.VISIBLE);
            final ViewPostContentBadge viewBadge = new ViewPostContentBadge(context);
            viewBadge.bind(postImageAndLink, isCompact);
            contentContainer.addView(viewBadge);
        }
        else        // Hide the container
            contentContainer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the cheers-and-comments stack from scratch on each call. It adds, in order, an
     * optional cheers line, the comments, a "View all" line in compact mode, and finally an
     * empty-state message if nothing else was added.
     */
    private void addSocialViews(List highFives, int highFiveTotal, List comments, int commentTotal) {
        // views are stacked vertically in commentContainer
        commentContainer.removeAllViews();

        // Margin
        final int marginH = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding);
        final int verticalMargin = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_top_margin);

        // Add view Cheers
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = marginH;
        layoutParams.rightMargin = marginH;
        // Only when there are cheers
        if (highFives != null && highFives.size() > 0) {
            final ViewCheers cheers = new ViewCheers(context);
            // compact is passed as singleLine, so compact cards show cheers on one line,
            // ellipsized at the end.
            cheers.setCheers(highFives, highFiveTotal, compact, (long userId, String displayName, boolean isGlobal) -> notifyCheerUserClicked(userId, displayName, isGlobal));
            commentContainer.addView(cheers, layoutParams);
        }

        // Add view Comment, a for loop for comments
        {
            final LinearLayout.LayoutParams paramsForViewComment = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsForViewComment.topMargin = verticalMargin;
            paramsForViewComment.leftMargin = marginH;
            paramsForViewComment.rightMargin = marginH;

            if (comments != null) {
                int commentCount = 0;

                for (Object comment : comments) {
                    // The counter is incremented before the compact check, so the fourth comment
                    // hits the break. For example, 5 loaded comments in compact mode yield 3
                    // views.
                    commentCount++;

                    // If is Compact Mode
                    if (compact && commentCount > 3)    // compact mode
                        break;

                    // Compact cards use the one-line ViewComment, where a tap on the message opens
                    // the post. Full cards use ViewCommentDetails, which shows an avatar and time.
                    if (compact) {
                        final ViewComment viewComment = new ViewComment(context);
                        viewComment.setComment((PostComment) comment, (long userId, String displayName, boolean isGlobal) -> notifyCommentUserClicked(userId, displayName, isGlobal),
                                () -> notifyPostClicked());
                        viewComment.setLayoutParams(paramsForViewComment);
                        commentContainer.addView(viewComment);

                    } else {
                        final ViewCommentDetails commentDetails = new ViewCommentDetails(context);
                        commentDetails.bind((PostComment) comment, (long userId, String displayName, boolean isGlobal) -> notifyDetailsUserClicked(userId, displayName, isGlobal));

                        // Only the first detailed comment gets the top margin, which separates the
                        // list from what sits above it. Later ones are added with default params
                        // and no side margins.
                        if (commentCount == 1) {
                            final LinearLayout.LayoutParams paramsForCommentDetails = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            paramsForCommentDetails.topMargin = verticalMargin;

                            commentContainer.addView(commentDetails, paramsForCommentDetails);
                        } else {
                            commentContainer.addView(commentDetails);
                        }
                    }
                }

                // The check uses commentTotal, not the list size. For example, with 2 loaded
                // comments and a total of 7, the line still reads "View all 7 comments".
                if (compact && commentTotal > 3) {
                    final TextView viewAllComments = new TextView(context);
                    viewAllComments.setTextAppearance(context, R.style.feed_view_all_comments);

                    viewAllComments.setText(String.format("View all %d comments", commentTotal));
                    viewAllComments.setLayoutParams(paramsForViewComment);
                    commentContainer.addView(viewAllComments);
                }
            }

            // The empty message appears only when neither cheers nor comments were added, because
            // the cheers line also counts as a child.
            if (commentContainer.getChildCount() == 0) {
                final TextView emptyCommentTextView = new TextView(context);
                emptyCommentTextView.setTextAppearance(context, R.style.feed_view_all_comments);
                emptyCommentTextView.setText(R.string.feed_comment_empty);
                commentContainer.addView(emptyCommentTextView, layoutParams);
            }
        }
    }   // END addSocialViews

    private void setContent(Post post, boolean isCompact) {
        // Cleared first so a rebound card does not keep the previous post's content. When nothing
        // is added afterwards, the container's visibility is left unchanged.
        contentContainer.removeAllViews();
        if (post == null || post.getPostType() == null) {
            return;
        }

        // Only the listed post types add content, and only when their payload is non-null. Any
        // other type leaves the container empty.
        switch (post.getPostType()) {
            case BADGE:
            case WORKOUT_COMPLETE:
            case PROGRAM_COMPLETE:
                if (post.getImageAndLink() != null) {
                    addBadge(post.getImageAndLink(), isCompact);
                }
                break;

            case IMAGEANDLINK:
                if (post.getImageAndLink() != null) {
                    setImageAndLink(post.getImageAndLink());
                }
                break;

            case ENDURANCEWORKOUT:
                if (post.getWorkoutSummary() != null) {
                    setWorkoutView(post.getWorkoutSummary());
                }
                break;
        }
    }

    private void setFeedViews (Post post) {
        // Title
        {
            // The empty defaults keep String.format from printing "null". For example, with no
            // author and title "X", the text is " X" and the span below covers zero characters.
            String title = "";

            // A title resource id of zero or less means the title stays empty.
            if(post.getPostType() != null && post.getPostType().getTitleResId() > 0) {
                title = context.getString(post.getPostType().getTitleResId());
            }

            String name = "";
            boolean isGlobal = false;
            if (post.getAuthor() != null)
            {
                name = post.getAuthor().getDisplayName();
                isGlobal = MobileUser.UserType.GLOBAL.equals(post.getAuthor().getUserType());
            }

            // "name title"
            final SpannableString content = new SpannableString(String.format("%s %s", name, title));
            // Add Post Clickable
            final boolean finalIsGlobal = isGlobal; // captured by the anonymous span, so it must be final
            // This span covers only the author name, so tapping the title part does nothing. On a
            // tap it reports the author's mobile person id, display name and the captured isGlobal
            // flag.
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUserClicked(post.getAuthor().getMobilePersonId(), post.getAuthor().getDisplayName(), finalIsGlobal);
                    }
                }
            };

            // The author's name is the clickable part
            content.setSpan(clickableSpan, 0 , name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(content);
            // LinkMovementMethod is what routes touches on the title text to the ClickableSpan.
            titleView.setMovementMethod(LinkMovementMethod.getInstance()); // for onTouch
        }

        // Avatar
        {
            if (post.getAuthor() != null) {
                avatar.setImageUrl(post.getAuthor().getPictureUrl(), RunnerAndroidApplication.getInstance().getImageLoader());
            } else {
                avatar.setImageUrl(null, RunnerAndroidApplication.getInstance().getImageLoader());
            }

        }

        // Caption
        {
            // What is the difference between using view.gone and view.invisible? Invisible means it takes up space but you cannot see, but with gone, it
            // won't take up any vertical space
            if (!TextUtils.isEmpty(post.getMessage())) {
                captionView.setText(post.getMessage());
                captionView.setVisibility(View.VISIBLE);
            } else {
                captionView.setText("");
                captionView.setVisibility(View.GONE);
            }
        }

        // Time
        {
            if (post.getCreatedDate() != null) {
                final String dateStr = TimeAgoFormatter.formatTimeAgo(post.getCreatedDate());
                timeView.setText(dateStr);
            } else {
                timeView.setText("");
            }
        }

        // In compact mode, tapping the card itself reports onPostClicked with the bound post.
        if (compact) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPostClicked(post);
                }
            });
        }
    }

    private void setImageAndLink(PostImageAndLink postImageAndLink) {
        if (postImageAndLink != null) {
            contentContainer.setVisibility(View.VISIBLE);
            final ViewPostContentImageAndLink viewImageAndLink = new ViewPostContentImageAndLink(context);
            viewImageAndLink.setImageAndLink(postImageAndLink);
            contentContainer.addView(viewImageAndLink);
        }
        else
            contentContainer.setVisibility(View.GONE);
    }

    private void setWorkoutView(PostWorkout workoutSummary) {
        if (workoutSummary != null) {
            contentContainer.setVisibility(View.VISIBLE);
            final ViewPostContentWorkout viewWorkout = new ViewPostContentWorkout(context);
            viewWorkout.setWorkout(workoutSummary);
            contentContainer.addView(viewWorkout);
        }
        else
            contentContainer.setVisibility(View.GONE);
    }

    // Public Functions
    public void setPost (Post post, boolean isCompact, PostListener listener) {
        // compact must be stored before the builders run, because setFeedViews and addSocialViews
        // read the field.
        this.compact = isCompact;
        this.listener = listener;
        this.post = post;

        setFeedViews(post);
        setContent(post, isCompact);

        // post must be non-null here, since its getters are called directly and setFeedViews has
        // already dereferenced it.
        addSocialViews(post.getHighFives(), post.getHighFiveTotal(), post.getComments(), post.getCommentTotal());

        // Non-compact cards skip setActions, so the action container keeps whatever children and
        // visibility it already had.
        if (isCompact) {
            setActions(true);
        }
    }


    /**
     * Adapts PostListener to the bar's CheerBarListener. It forwards comment clicks, and passes
     * the host's accept or reject answer for a high five back to the bar unchanged.
     */
    private ViewCheerCommentBar.CheerBarListener createCheerBarListener () {

        return new ViewCheerCommentBar.CheerBarListener() {
            @Override
            public void onCommentClicked(Post post) {
                listener.onCommentClicked(post);
            }

            @Override
            public boolean onHighFiveRequested(long postId) {

                if(listener.onHighFiveRequested(postId))
                {
                    return true;
                }

               return false;
            }

        };
    }

    // Public Functions
    public void setActions(boolean shouldActionSheet) {

        // setActions depends on setPost having run, because the bar is bound to this post.
        if(post == null)
            throw new NullPointerException("Post haven't been set");

        // Any earlier bar is removed and the field cleared before a new one is optionally built,
        // so at most one bar is attached at a time.
        actionsContainer.removeAllViews();

        cheerCommentBar = null;

        if( shouldActionSheet )
        {
            actionsContainer.setVisibility(View.VISIBLE);
            cheerCommentBar = new ViewCheerCommentBar(context);
            actionsContainer.addView(cheerCommentBar);
            // bind runs after the bar is added, and it is there that the bar sets its cheer icon
            // from the post.
            cheerCommentBar.bind(post, createCheerBarListener());
        }
        else
            actionsContainer.setVisibility(View.GONE);
    }


}
