/*
 * Throttles and sends the request for alert messages. callUpgradeService checks a last-call
 * timestamp in SharedPreferences unless forced, and callService posts the app name and version
 * asynchronously through Retrofit. A successful response both refreshes the timestamp and hands
 * the body to AlertManager.
 */
package com.pelvivio.mobile.reminder.api;

import android.content.Context;

import com.pelvivio.mobile.reminder.UpgradeReminder;
import com.pelvivio.mobile.reminder.alert.AlertManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiManager {

    private final static String TAG = "ApiManager";
    private final static String KEY_UPGRADE_SERVICE = "com.pelvivio.mobile.reminder.service.call";
    private final static String VALUE_UPGRADE_SERVICE_LAST_CALL = "VALUE_UPGRADE_SERVICE_LAST_CALL";

    public static void callUpgradeService(boolean forceCall) {

        if(forceCall || shouldCallAgain()) {
            callService();
        }
    }

    /**
     * With no stored time the default 0 makes the elapsed time huge, so the first call always goes
     * out.
     */
    private static boolean shouldCallAgain() {

        long lastCallTime = UpgradeReminder.getInstance().getAppContext()
                .getSharedPreferences(KEY_UPGRADE_SERVICE, Context.MODE_PRIVATE).getLong(VALUE_UPGRADE_SERVICE_LAST_CALL, 0);

        /**
         * Only call service if it has been more than 1 hour.
         */
        if(System.currentTimeMillis() - lastCallTime > 60 * 1000 * 60) {
            // The limit is 60 * 1000 * 60 = 3,600,000 ms and must be exceeded strictly: exactly
            // one hour after the last success still returns false.
            return true;
        } else {
            return false;
        }
    }

    private static void callService() {
        MessageRequest request = new MessageRequest(UpgradeReminder.getInstance().getConfig().getAppName(),
                UpgradeReminder.getInstance().getConfig().getAppVersion());

        MessageService service = RestHelper.createService(MessageService.class);
        service.getAdminAlertConfigs(request).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
                    // The time is saved only on a usable response, so failures and error statuses
                    // leave the throttle open for the next execute.
                    cacheCallTime();
                    AlertManager.getInstance().onGetServiceResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                    /**
                     * Haven't handled the error.
                     */
            }
        });
    }

    private static void cacheCallTime() {
        UpgradeReminder.getInstance().getAppContext().getSharedPreferences(KEY_UPGRADE_SERVICE, Context.MODE_PRIVATE)
                .edit().putLong(VALUE_UPGRADE_SERVICE_LAST_CALL, System.currentTimeMillis()).apply();
    }
}
