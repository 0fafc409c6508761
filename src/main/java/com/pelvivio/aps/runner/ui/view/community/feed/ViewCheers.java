package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.model.data.feed.PostCheer;
import com.pelvivio.aps.tenk.R;

import java.util.List;

/**
 * Shows "N Like(s) - name1, name2 " and maps a tap to the cheer whose name was touched.
 */
public class ViewCheers extends AppCompatTextView {
    // Fields
    private int prefixLength = 0;
    /**
     * Raw list: every element is cast to PostCheer, so any other element type throws
     * ClassCastException.
     */
    private List cheers;

    // Format
    private static final int SEPARATOR_LENGTH = 2;

    // Callbacks
    private ViewPost.UserClickListener listener;

    // Constructor
    public ViewCheers(Context context) {
        super(context);
        init(context);
    }

    public ViewCheers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCheers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Works in cursor offsets: a name from start to end matches offsets start+1..end. With prefix
     * "3 Likes - " (10) and names Ann, Bo, offsets 11–13 give Ann, 14–15 give null, 16–17 give Bo,
     * and 18 gives null.
     */
    private PostCheer findCheerAt(int position) {
        // Inside the "N Likes - " prefix
        if (position <= prefixLength)
            return null;

        if (cheers == null || cheers.size() == 0)
            return null;

        // Walk through the names
        int start = prefixLength;

        for (Object cheerItem : cheers)
        {
            final PostCheer cheer = (PostCheer)cheerItem;
            int end = start + cheer.getDisplayName().length(); // end offset of this cheer's name

            if (position <= end)
                return cheer;

            start = end + SEPARATOR_LENGTH;     // add separator length
            if(position <= start)
                return null;
        }

        return null;
    }

    /**
     * Returns the character boundary nearest to the clamped content x on that line.
     */
    private int getOffsetForLineX (int line, float x) {
        float offsetX = toContentX(x);

        // which character in this line the user clicked on
        return getLayout().getOffsetForHorizontal(line, offsetX);
    }

    private void init (Context context) {
        // Kept for setCheers, which reapplies the text style.
        this.context = context;

        setTextAppearance(context, R.style.feed_cheers_text);
    }

    /**
     * Returns -1 until a layout exists. The touch handler treats a negative value as "ignore".
     */
    @Override
    public int getOffsetForPosition(float x, float y) {
        if (getLayout() == null)
            return -1;

        final int line = getLineForY(y);
        return getOffsetForLineX(line, x);
    }

    /**
     * Clamps x into the text area, then adds the scroll. With paddingLeft 16, paddingRight 16 and
     * width 200, x=5 gives 0 and x=300 gives 167, each plus scrollX.
     */
    float toContentX(float oldX) {
        //the actual view padding is between 0 to the textview width (before padding)
        float adjustedX = Math.max(0.0F, oldX - (float) getTotalPaddingLeft());

        //reduce right padding. -1 because the offset position is a zero base where the actual width is 1 based
        float maxRight = (float) (getWidth() - getTotalPaddingLeft() - getTotalPaddingRight() - 1);
        adjustedX = Math.min(maxRight, adjustedX);

        //the actual view originally is scrolled at 0, if it has scrolled, this offset should be taken account
        return adjustedX + (float) getScrollX();
    }

    // Convert Y position to a line number of the layout
    int getLineForY(float y) {
        // Same clamping as toContentX, applied on the vertical axis before the line lookup.
        float adjustedY = Math.max(0.0F, y - (float) getTotalPaddingTop());
        float maxTop = (float) (getHeight() - getTotalPaddingTop() - getTotalPaddingBottom() - 1);
        adjustedY = Math.min(maxTop, adjustedY);   //it only works when text top-aligned
        adjustedY += (float) getScrollY();

        return getLayout().getLineForVertical((int) adjustedY);
    }

    // Public
    public void setCheers(List cheers, int highFiveTotal, boolean singleLine, final ViewPost.UserClickListener listener) {
        // Single line uses the small style with end ellipsis. Multi-line uses the big style.
        if(singleLine) {
            setTextAppearance(context, R.style.feed_cheers_text);
        }
        else {
            setTextAppearance(context, R.style.feed_cheers_text_big);
        }

        this.cheers = cheers;
        this.listener = listener;

        final StringBuilder sb = new StringBuilder();

        // A null or empty list leaves only the prefix and trailing space, and findCheerAt then
        // always returns null.
        if (cheers != null && cheers.size() > 0)
        {
            boolean isFirst = true;
            for (Object cheerItem : cheers)
            {
                final PostCheer cheer = (PostCheer)cheerItem;
                if(!isFirst) {
                    sb.append(", ");
                }

                sb.append(cheer.getDisplayName());
                isFirst = false;
            }
        }

        sb.append(" ");

        final StringBuilder prefix = new StringBuilder();
        prefix.append(String.valueOf(highFiveTotal)).append(" Like");

        // Only counts above 1 get the plural, so 0 and 1 read "Like".
        if(highFiveTotal > 1)
            prefix.append("s");

        prefix.append(" - ");
        // Measured before the names are appended. findCheerAt counts name offsets from here, so
        // any prefix change must happen above this line.
        prefixLength = prefix.length(); // names start after the prefix
        prefix.append(sb);

        setText(prefix);
        setSingleLine(singleLine);
        if (singleLine) {
            setEllipsize(TextUtils.TruncateAt.END);
        }

        // Override the OnTouch Event for ViewCheers
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    final float x = event.getX();
                    final float y = event.getY();

                    final int position = getOffsetForPosition(x, y);

                    if (position < 0)   // "-1" is when there is no layout yet
                        return false;

                    final PostCheer cheer = findCheerAt(position);
                    if(listener != null)
                    {
                        if(cheer != null)
                            listener.onUserClicked(cheer.getUserId(), cheer.getDisplayName(), MobileUser.UserType.GLOBAL.equals(cheer.getUserType()));
                    }
                    // A tap outside any name is still consumed, even with no listener.
                    return true;

                }
                return false;
            }
        });

        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Context context;
}
