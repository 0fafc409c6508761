/*
 * Builds Retrofit service proxies for the reminder server and offers a second way to send the
 * message request. createService reads the base URL from the current Config environment and
 * creates a fresh OkHttp client and Retrofit instance on every call. Each instance uses Jackson
 * for JSON and registers an RxJava call adapter beside the default Call support.
 */
package com.pelvivio.mobile.reminder.api;

import com.pelvivio.mobile.reminder.UpgradeReminder;
import com.pelvivio.mobile.reminder.alert.AlertManager;

import okhttp3.OkHttpClient;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * RestHelper
 */
public class RestHelper {

    private final static String TAG = "RestHelper";
    public static final String PLATFORM = "ANDROID";
    public static final int API_VERSION = 1;

    private static final long CONNECT_TIME_OUT = 30; // 30s
    private static final long READ_TIME_OUT = 60; // 60s

    /**
     * Sends the same request as ApiManager.callService but neither checks nor updates the one-hour
     * timestamp; a successful body goes straight to AlertManager.
     */
    public static void callAdminService() {
        MessageRequest request = new MessageRequest(UpgradeReminder.getInstance().getConfig().getAppName(),
                UpgradeReminder.getInstance().getConfig().getAppVersion());

        MessageService service = createService(MessageService.class);
        service.getAdminAlertConfigs(request).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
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

    /**
     * Needs UpgradeReminder initialized first, since the endpoint comes from its Config; because
     * each call builds a new client, requests share no connection pool.
     */
    public static <T> T createService(Class<T> service) {
        return newRetrofit(UpgradeReminder.getInstance().getConfig().getEndPoint()).create(service);
    }

    /**
     * Returns an unbuilt builder, which newRetrofit builds as is; connecting may wait up to 30
     * seconds and each read up to 60.
     */
    private static OkHttpClient.Builder newOkHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
    }

    private static Retrofit newRetrofit(String endPoint) {
        OkHttpClient.Builder clientBuilder = newOkHttpClient();

        OkHttpClient client = clientBuilder.build();

        // Jackson converts request and response objects, and baseUrl throws an
        // IllegalArgumentException if the endpoint string is not a valid HTTP URL.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .baseUrl(endPoint)
                .client(client)
                .build();
    }

    /**
     * UnSafeTrustManager
     */
    private static class UnSafeTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            /**
             * not check anything now
             */
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
