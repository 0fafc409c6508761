/*
 * Shows a post's network-loaded image and, when the post has a target link, opens that link with
 * an ACTION_VIEW intent when the view is tapped. Both constructors run init, which inflates the
 * layout, keeps the image child and adds a 10 dp bottom padding. setImageAndLink loads the image
 * through the application's shared image loader, then sets or clears a click handler on the whole
 * view, not on the image alone.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.utils.ShareUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.PostImageAndLink;
import com.pelvivio.aps.runner.ui.widget.NetworkLoadingImageLayout;
import com.pelvivio.aps.tenk.R;

public class ViewPostContentImageAndLink extends RelativeLayout {
    private Context context;
    private NetworkLoadingImageLayout imageLayout;

    public ViewPostContentImageAndLink(Context context) {
        super(context);
        init(context);
    }

    public ViewPostContentImageAndLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_post_content_image_and_link, this);

        imageLayout = findViewById(R.id.framedNetworkLoadingImage);

        setPadding(0, 0, 0, ShareUtils.dpToPx(this.context, 10));
    }

    /**
     * A null argument returns early, so the image and the click handler from the previous call
     * stay in place.
     */
    public void setImageAndLink(final PostImageAndLink imageAndLink) {
        if (imageAndLink == null) {
            return;
        }

        String imageUrl = imageAndLink.getImageUrl();
        imageLayout.setImageUrl(imageUrl, RunnerAndroidApplication.getInstance().getImageLoader());

        // TextUtils.isEmpty is true for both null and "". In that case the handler is removed so
        // the view does not keep a link from an earlier call.
        if (TextUtils.isEmpty(imageAndLink.getTargetUrl())) {
            setOnClickListener(null);
            setClickable(false);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null) {
                        String targetUrl = imageAndLink.getTargetUrl();
                        if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
                            // default to http when the link has no scheme
                            targetUrl = "http://" + targetUrl;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                        // startActivity throws ActivityNotFoundException when no installed app can
                        // handle the intent. That exception, and any other one, is caught, so the
                        // tap then has no effect.
                        try {
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            });
        }
    }
}
