/*
 * Shows a post's image badge, loaded from the network, and opens a full-screen preview of the
 * loaded bitmap when it is tapped, unless the post is pending. Both constructors run init, which
 * inflates the badge layout, keeps its image child and adds a 10 dp bottom padding. bind then
 * loads the image URL through the application's shared image loader and sets or clears the tap
 * handler.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui3.ImagePreviewDialog;
import app.utils.ShareUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.PostImageAndLink;
import com.pelvivio.aps.runner.ui.widget.NetworkLoadingImageLayout;
import com.pelvivio.aps.tenk.R;

public class ViewPostContentBadge extends RelativeLayout {
    private Context context;
    private NetworkLoadingImageLayout imageLayout;

    public ViewPostContentBadge(Context context) {
        super(context);
        init(context);
    }

    public ViewPostContentBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_post_content_badge, this);

        imageLayout = findViewById(R.id.framedNetworkLoadingImage);

        setPadding(0, 0, 0, ShareUtils.dpToPx(this.context, 10));
    }

    /**
     * The preview needs an Activity context and a bitmap that has already loaded. A tap that comes
     * before the image is ready does nothing.
     */
    private void onImageClicked(View v) {
        if (context != null && context instanceof Activity) {
            Bitmap bitmap = imageLayout.getBitmap();
            if (bitmap != null) {
                ImagePreviewDialog.showImagePreview(context, bitmap);
            }
        }
    }

    /**
     * A null argument returns early and leaves the view as the last bind left it.
     * setSizeToView(false) is applied only to posts that are not pending.
     */
    public void bind(final PostImageAndLink imageAndLink, boolean pendingPost) {
        if (imageAndLink == null) {
            return;
        }

        if (!pendingPost) {
            imageLayout.setSizeToView(false);
        }

        String imageUrl = imageAndLink.getImageUrl();
        imageLayout.setImageUrl(imageUrl, RunnerAndroidApplication.getInstance().getImageLoader());

        // The listener and the clickable flag are both cleared, so a view that is bound again as
        // pending does not keep the handler from an earlier bind.
        if (pendingPost) {
            // not clickable
            imageLayout.setOnClickListener(null);
            imageLayout.setClickable(false);
        } else {
            imageLayout.setOnClickListener(this::onImageClicked);
        }
    }
}
