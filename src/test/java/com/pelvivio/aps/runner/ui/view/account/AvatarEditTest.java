/*
 * Changes the avatar through Settings, with the gallery and the media store faked by Robolectric.
 * A gallery app is registered so the pick intent resolves, and a real PNG is written whose path a
 * fake cursor returns for the picked content uri. The settings screen then opens the editor for
 * its result. The test builds the editor from that intent, rotates, saves and passes the result
 * back, then waits for the avatar URL to change. A second pick whose cursor has no rows must start
 * no editor.
 */
package com.pelvivio.aps.runner.ui.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.tenk.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Community;
import testing.Wait;

/** The avatar in Settings: a photo from the gallery, rotated and cropped, goes to the back end and its new address shows; a photo the gallery no longer lists opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditTest {

    @Test
    public void aCroppedPhotoBecomesTheAvatar() throws Exception {
        Community.signIn("morgan");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // the host's gallery app and the photo it hands back, as the media store lists it
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Registering a resolver for the pick intent gives it an activity to match, so the photo
        // source list can offer the gallery.
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        // An 800x600 PNG written to the cache dir is the file the fake media store points at.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        CircleFadingNetworkImageView avatar = settings.findViewById(R.id.image_view_user_avatar);
        // Waiting until the current URL has loaded gives a real starting value, so the later
        // change can be detected.
        Wait.until(() -> avatar.getUrl() != null);
        String before = avatar.getUrl();
        avatar.performClick();   // storage access is held: the photo source dialog opens
        ShadowLooper.idleMainLooper();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(source).clickOnItem(0);   // choose from gallery (no camera here)
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        android.net.Uri picked = android.net.Uri.parse("content://com.example.gallery/photos/7");
        // The cursor answers a query on the picked uri with one row whose DATA column holds the
        // file's absolute path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{photo.getAbsolutePath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // A photo that resolves to a file makes the settings screen open the editor for a result.
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        AvatarEditActivity editor = Robolectric.buildActivity(AvatarEditActivity.class, edit.intent).setup().get();
        ShadowLooper.idleMainLooper();
        SubsamplingScaleImageView crop = editor.findViewById(R.id.avatar_iv);
        clickIcon(editor.findViewById(R.id.transparentActionBar), R.drawable.ic_action_rotation);
        // A single rotation from 0 leaves the crop view at 90 degrees.
        assertEquals(90, crop.getOrientation());
        assertTrue(Community.tap(editor.findViewById(R.id.transparentActionBar), editor.getString(R.string.action_avatar_save)));
        assertTrue(editor.isFinishing());
        // Handing the editor's result back makes the settings screen upload the crop and refresh
        // the avatar.
        shadowOf(settings).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Wait.until(() -> !before.equals(avatar.getUrl()));
        // The new address is expected to point under an "/images/" path on the back end.
        assertTrue(avatar.getUrl().contains("/images/"));
        assertNotEquals(before, avatar.getUrl());

        avatar.performClick();   // a photo the gallery no longer lists: nothing opens
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult again = shadowOf(settings).getNextStartedActivityForResult();
        android.net.Uri gone = android.net.Uri.parse("content://com.example.gallery/photos/6");
        RoboCursor none = new RoboCursor();
        none.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.Media.DATA));
        // Zero rows means the picked uri maps to no file path.
        none.setResults(new Object[0][]);
        shadowOf(app.getContentResolver()).setCursor(gone, none);
        shadowOf(settings).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(gone));
        // No editor is started for a photo that has no row.
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
    }

    /**
     * Walks the tree depth first and clicks each clickable ImageView whose drawable Robolectric
     * records as made from the given resource id. The return only ends the call for that one view.
     */
    private static void clickIcon(View v, int drawable) {
        if (v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickIcon(((ViewGroup) v).getChildAt(i), drawable);
    }
}
