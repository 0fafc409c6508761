/*
 * Pushes a connected or disconnected flag to the application singleton each time a connectivity or
 * Wi-Fi state broadcast arrives. Registration limits senders to those holding the named
 * permission.
 */
package com.pelvivio.aps.runner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

public class NetworkChangeReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RunnerAndroidApplication.getInstance().setNetworkConnected(isNetworkAvailable(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing context or connectivity service is reported as connected. No active network is
        // reported as disconnected, and a network that is still connecting counts as available.
        if (context == null) return true;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return  true;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) return false;
        return activeNetworkInfo.isConnectedOrConnecting();
    }


    public static void registerNetworkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Each call registers another receiver instance, so registering twice delivers every
        // broadcast twice. With a null handler, broadcasts run on the main thread.
        context.registerReceiver(new NetworkChangeReceiver(), filter,
                "NetworkChangeReceiver.permission.ALLOW_BROADCAST", null);
    }
}
