/*
 * Shows a full-size overlay offering two share targets, community and Facebook, which fades in and
 * out over 200 ms. It starts hidden; show makes it visible and then fades its alpha to 1, and hide
 * fades to 0 and only sets it GONE once the fade ends. Tapping either target first hides the
 * overlay and then tells the registered ShareListener, while tapping the background only hides it.
 * The listener is optional, and clicks are ignored quietly when none is set.
 */
package com.pelvivio.aps.runner.ui.widget.badge;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvivio.aps.tenk.R;

public class ShareItems extends RelativeLayout {

    private View itemsLayout;
    private View communityItem;
    private View facebookItem;

    private ShareListener shareListener;

    /**
     * Callback for the two share targets; each method runs after hide has already started the
     * fade-out.
     */
    public interface ShareListener {
        void onCommunityClick();
        void onFacebookClick();
    }

    public ShareItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShareItems(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The background click listener lets a tap anywhere outside the two items close the overlay;
     * the items have their own listeners, so their taps do not reach it.
     */
    private void initViews() {
        inflate(getContext(), R.layout.widget_share_items, this);
        itemsLayout = findViewById(R.id.layout_items);
        communityItem = findViewById(R.id.layout_item_community);
        facebookItem = findViewById(R.id.layout_item_facebook);
        communityItem.setOnClickListener(this::onCommunityItemClick);
        facebookItem.setOnClickListener(this::onFacebookItemClick);
        setOnClickListener(this::onBackgroundClick);
        // Hidden until show is called.
        setVisibility(GONE);
    }

    private void onCommunityItemClick(View v) {
        hide();
        if (shareListener != null) {
            shareListener.onCommunityClick();
        }
    }

    private void onFacebookItemClick(View v) {
        hide();
        if (shareListener != null) {
            shareListener.onFacebookClick();
        }
    }

    private void onBackgroundClick(View v) {
        hide();
    }

    /**
     * The view stays VISIBLE and keeps taking touches during the fade and becomes GONE only in
     * onAnimationEnd.
     */
    public void hide() {
        animate().alpha(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public void show() {
        // Visibility must be set before the fade starts, or an alpha change on a GONE view would
        // never be seen.
        setVisibility(VISIBLE);
        animate().alpha(1f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

}
