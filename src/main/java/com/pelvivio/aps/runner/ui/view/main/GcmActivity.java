/*
 * After the tab setup in onCreate, checks Google Play services and, if they are available,
 * registers a Firebase messaging token. A stored registration id is reused. Otherwise a new token
 * is fetched asynchronously, then registered and stored.
 */
package com.pelvivio.aps.runner.ui.view.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.PushRegistration;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.Task;

public abstract class GcmActivity extends AbsTabLayoutActivity {
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int pResultCode = googleApi.isGooglePlayServicesAvailable(this);
        // On a user-resolvable error the system dialog is shown and the activity stays open; on
        // any other error the activity finishes. In both cases no token is loaded.
        if (pResultCode != ConnectionResult.SUCCESS) {

            if (googleApi.isUserResolvableError(pResultCode)) {
                Dialog dialog = googleApi.getErrorDialog(this, pResultCode, 9000);
                if (dialog != null) {
                    dialog.show();
                }
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void onTokenResult(Task task) {
        // Only a successful, non-null result is registered and stored, which lets a later
        // loadFcmToken skip the fetch.
        if (task.isSuccessful() && task.getResult() != null) {
            String token = (String)task.getResult();
            PushRegistration.registerToken(token);
            PushRegistration.storeRegistrationId(this, token);
        } else {
            task.getException();
        }
    }

    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onTokenResult);
    }

    protected void loadFcmToken() {
        String token = PushRegistration.getRegistrationId(this);
        // A null or empty stored id triggers the network fetch; a stored id is registered again
        // without fetching.
        if (TextUtils.isEmpty(token)) {
            fetchFcmToken();
        } else {
            PushRegistration.registerToken(token);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkPlayServices()) {
            loadFcmToken();
        }
    }
}
