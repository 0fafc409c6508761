/*
 * Renders one compact comment as a single text line, "name: message", whose name part and message
 * part are separate clickable spans. Each constructor calls init, which applies the comment text
 * appearance. setComment stores the two listeners, builds the spannable string and installs
 * LinkMovementMethod so taps reach the spans. A tap on the name reports the commenter to the user
 * listener, and a tap on the message fires the message listener.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.model.data.feed.PostComment;
import com.pelvivio.aps.tenk.R;

public class ViewComment extends AppCompatTextView {
    private Context context;

    // Callbacks
    private ViewPost.UserClickListener userListener;
    private ViewPost.MessageClickListener messageListener;

    // Constructor
    public ViewComment(Context context) {
        super(context);
        init(context);
    }

    public ViewComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Functions
    private void init(Context context) {
        this.context = context;
        setTextAppearance(context, R.style.feed_comment_text);  // configure
    }

    // Public
    public void setComment(final  PostComment comment, final ViewPost.UserClickListener userListener,
                           final ViewPost.MessageClickListener messageListener) {
        this.userListener = userListener;
        this.messageListener = messageListener;
        // text: displayname comment


        final SpannableString content = new SpannableString(String.format("%s: %s", comment.getDisplayName(), comment.getMessage()));
        // Both spans take their color from the same resource. The name span differs only by its
        // bold typeface.
        final int userNameBgColor = getResources().getColor(R.color.text_message);
        final int messageColor = getResources().getColor(R.color.text_message);

        final ClickableSpan userNameClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(userNameBgColor);
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // ClickableSpan underlines its text by default, so the underline is switched off
                // here and in the message span.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // isGlobal is true only when the commenter's user type equals
                // MobileUser.UserType.GLOBAL.
                if(userListener != null)
                    userListener.onUserClicked(comment.getUserId(), comment.getDisplayName(), MobileUser.UserType.GLOBAL.equals(comment.getUserType()));
            }
        };

        final ClickableSpan commentClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(messageColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if(messageListener != null)
                    messageListener.onMessageClicked();
            }
        };

        // The name span ends one character past the name, so it also covers the colon. For
        // example, name "Ann" and message "Hi" give "Ann: Hi", of length 7: the name span covers 0
        // to 4 ("Ann:") and the message span covers 4 to 7 (" Hi").
        content.setSpan(userNameClickableSpan, 0, comment.getDisplayName().length() +1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The message span starts where the name span ends, so the two ranges are adjacent and
        // together cover the whole text.
        content.setSpan(commentClickableSpan, comment.getDisplayName().length() + 1, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setText(content);
        // Without LinkMovementMethod, touches would not be delivered to the ClickableSpan onClick
        // callbacks.
        setMovementMethod(LinkMovementMethod.getInstance());

    }


}
