/*
 * Hosts the avatar crop screen. onCreate sets the layout and a transparent action bar. It then
 * calls loadCropFragment, which reads the image source and target size from the launching intent
 * and attaches an AvatarCropFragment under the tag AvatarCropFragment.LOG_TAG. The bar's save text
 * action and rotation icon action look the fragment up again by that same tag at click time and
 * forward to saveAndFinish or rotateImage. If no fragment is attached, both actions do nothing.
 */
package com.pelvivio.aps.runner.ui.view.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.avatar.AvatarCropFragment;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import java.util.Objects;

/**
 * This activity provides the Crop Avatar utility UI.
 * It hosts the AvatarCropFragment which does the work.
 */
public class AvatarEditActivity extends RunnerCompatBaseActivity {

    private void loadCropFragment() {
        Objects.toString(getIntent());
        if (getIntent() != null) {
            // The image can be specified by either a bitmap or a URL
            Bitmap bitmap = getIntent().getParcelableExtra("avatar_bitmap");
            // When both extras are present the URL wins, because the URL branch is checked first
            // below. The bitmap is only used when no URL is given.
            String url = getIntent().getStringExtra("avatar_url");
            // Width and height each default to 200, so an intent without size extras asks for a
            // 200x200 result.
            int targetWidth = getIntent().getIntExtra("avatar_target_width", 200);
            int targetHeight = getIntent().getIntExtra("avatar_target_height", 200);
            // Looking up by tag reuses a fragment the manager already holds, for example one
            // restored after recreation, instead of creating a second copy.
            AvatarCropFragment fragment = (AvatarCropFragment) getSupportFragmentManager().findFragmentByTag(AvatarCropFragment.LOG_TAG);
            if (fragment == null) {
                if (url != null) {
                    fragment = AvatarCropFragment.newInstanceFromUrl(url, targetWidth, targetHeight);
                } else {
                    fragment = AvatarCropFragment.newInstanceFromBitmap(bitmap, targetWidth, targetHeight);
                }
            } else {
                // A reused fragment gets fresh arguments built from the current intent, with the
                // same URL-before-bitmap priority as a new one.
                if (url != null) {
                    fragment.setArguments(AvatarCropFragment.createUrlArguments(url, targetWidth, targetHeight));
                } else {
                    fragment.setArguments(AvatarCropFragment.createBitmapArguments(bitmap, targetWidth, targetHeight));
                }
            }
            // The fragment is committed only when it isn't already attached. replace swaps out
            // whatever occupies fragment_container and sets the tag that the save and rotate
            // handlers search for.
            if (!fragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment, AvatarCropFragment.LOG_TAG)
                        .commit();
            }
        }
    }

    /**
     * Rotates the image.
     */
    private void rotateCropImage() {
        AvatarCropFragment fragment = (AvatarCropFragment) getSupportFragmentManager().findFragmentByTag(AvatarCropFragment.LOG_TAG);
        if (fragment != null) {
            fragment.rotateImage();
        }
    }

    /**
     * Saves the cropped image.
     */
    private void saveCropImage() {
        AvatarCropFragment fragment = (AvatarCropFragment) getSupportFragmentManager().findFragmentByTag(AvatarCropFragment.LOG_TAG);
        if (fragment != null) {
            fragment.saveAndFinish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avater_eidt);

        TransparentActionBar bar = findViewById(R.id.transparentActionBar);
        // The bar is initialised before its text and actions are set on it.
        bar.init();
        bar.setCenterText("Crop");
        Objects.toString(savedInstanceState);
        // The fragment is loaded before the actions exist, and each click looks it up again, so
        // the handlers hold no fragment reference of their own.
        loadCropFragment();
        bar.addTextAction(R.string.action_avatar_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCropImage();
            }
        });
        bar.addIconAction(R.drawable.ic_action_rotation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateCropImage();
            }
        });

    }
}
