/*
 * Three Settings pages checked without a real network or mail app. Feedback starts a chooser
 * wrapping an ACTION_SEND e-mail to the support address, with the app name in the subject and the
 * version in the body. The pace descriptions screen has three rows; tapping one hides its divider
 * and plays its voice clip. The terms page loads its URL with default caching, retries from the
 * cache after one error, shows an error dialog after a second, and loads from the cache at once
 * when offline.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.settings.PaceDescriptionsActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.settings.TermsAndConditionsActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings' feedback e-mail, pace descriptions with their voice clips, and the terms page with its cache fallback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    public void feedbackOpensAnEmailToSupport() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        // A fake mail app is registered for ACTION_CHOOSER so the package manager can resolve the
        // chooser the feedback row starts.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), mail);

        settings.findViewById(R.id.layout_feedback).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mail itself travels inside the chooser as EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{settings.getString(R.string.support_email_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(settings.getString(R.string.app_name_for_external)));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App version: "));
    }

    @Test
    public void aTappedPaceIsHighlightedAndItsClipPlays() {
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        settings.findViewById(R.id.layout_pace_descriptions).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PaceDescriptionsActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the pace screen is built from the
        // recorded intent.
        Activity paces = Robolectric.buildActivity(PaceDescriptionsActivity.class, started).setup().get();
        ViewGroup rows = paces.findViewById(R.id.paces);
        assertEquals(3, rows.getChildCount());
        // The volume controller is released before the tap, so isPlaying below reflects the clip
        // the tap starts.
        RunnerAndroidApplication.getInstance().getVolumeController().release();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the clips play here

        rows.getChildAt(1).performClick();

        // Row 1 was tapped: only its divider is hidden, row 0 keeps its own.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.divider).getVisibility());
        assertTrue(RunnerAndroidApplication.getInstance().getVolumeController().isPlaying());
    }

    @Test
    public void termsRetryFromTheCacheAndAreReadFromItOffline() {
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        WebView page = terms.findViewById(R.id.htmlView);
        String url = RunnerAndroidApplication.getBaseUrl() + terms.getString(R.string.terms_and_conditions_url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The first load uses LOAD_DEFAULT, the normal cache rules.
        assertEquals(WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());

        // a failed load is retried from the cache; a second failure shows the error
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", url);
        // After one error the cache mode becomes LOAD_CACHE_ELSE_NETWORK and the same URL is
        // loaded again.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page.getSettings().getCacheMode());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", url);
        // The second error is not retried: an alert shows and the page is hidden.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, page.getVisibility());

        ConnectivityManager network = (ConnectivityManager) terms.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly built terms screen must start in cache mode and load the
        // same URL.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        WebView cached = offline.findViewById(R.id.htmlView);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, cached.getSettings().getCacheMode());
        assertEquals(url, shadowOf(cached).getLastLoadedUrl());
    }
}
