package com.pelvivio.appauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import browser.customtabs.UriUtils;

/**
 * Starts the browser with the login page and waits for the redirect that carries the
 * authorization code; the redirect reaches this activity again through its intent filter on the
 * redirect URI. Finishes with RESULT_OK and the "code" extra, or RESULT_CANCELED when the browser
 * is left without one.
 */
public class AuthorizationManagementActivity extends Activity {
    private static final String KEY_AUTH_INTENT = "authIntent";
    private static final String KEY_STARTED = "authStarted";

    private Intent authIntent;
    private boolean authStarted;

    /**
     * Wraps the browser intent so that its result comes back to the caller.
     */
    public static Intent c(Context context, Intent browserIntent) {
        Intent intent = new Intent(context, AuthorizationManagementActivity.class);
        intent.putExtra(KEY_AUTH_INTENT, browserIntent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (state != null) {
            authIntent = state.getParcelable(KEY_AUTH_INTENT);
            authStarted = state.getBoolean(KEY_STARTED, false);
        }
        if (authIntent == null && getIntent().getData() != null) {
            // Started by the browser with the redirect: hand it to the instance that waits for it.
            startActivity(new Intent(this, AuthorizationManagementActivity.class)
                    .setData(getIntent().getData())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        Uri redirect = getIntent().getData();
        if (redirect != null) {
            // The code may come in the fragment (response_mode=fragment) or the query.
            String code = UriUtils.toQueryUri(redirect).getQueryParameter("code");
            setResult(code != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("code", code));
            finish();
        } else if (!authStarted && authIntent != null) {
            authStarted = true;
            startActivity(authIntent);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_AUTH_INTENT, authIntent);
        outState.putBoolean(KEY_STARTED, authStarted);
    }
}
