/*
 * Registers a push registration id, together with the app version name, with the authenticated
 * NotificationApi service and reports the outcome to a caller-supplied NotiCallback as a single
 * boolean.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import com.ralnoro.consumer.spider.apis.NotificationApi;
import com.ralnoro.consumer.spider.apis.request.RegisterAndroidRequest;
import com.ralnoro.consumer.spider.apis.response.RegisterAndroidResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.network.auth.AuthRetryCalls;

import app.network2.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDispatcher extends Dispatcher {
	
    private static NotificationDispatcher instance = new NotificationDispatcher();
	
	private NotificationDispatcher() {
	}
	
	public static NotificationDispatcher getInstance() {
        return instance;
    }
	
	@Override
	protected void setupAPIs(boolean hasSession) {
	}
	
	@Override
    protected void clearAPIs() {
    }

	/**
	 * Receives true only when every success check passes; all failures collapse to false.
	 */
	public interface NotiCallback {
		public void onRegisterAndroid(boolean success);
	}

	public void registerAndroid(final String registrationId, final NotiCallback callback) {
		// If the session check fails, the method returns before any request is made and the
		// callback is never invoked.
		if (!verifySession("/registerAndroid"))
			return;

		final RegisterAndroidRequest request = new RegisterAndroidRequest();
		request.setAppVersion(RunnerAndroidApplication.getVersionName());
		request.setRegistrationId(registrationId);

		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(NotificationApi.class).registerAndroid(request),

				// Callback goes here:
				new Callback<RestResponse<RegisterAndroidResults>>() {

					@Override
					public void onResponse(Call<RestResponse<RegisterAndroidResults>> call, Response<RestResponse<RegisterAndroidResults>> response) {

						// Five conditions must all hold: HTTP success, a body, the body's success
						// flag, non-null results and the results' own success flag.
						if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getResults() != null && response.body().getResults().isSuccess()) {
							callback.onRegisterAndroid(true);
						} else {
							callback.onRegisterAndroid(false);
						}

					}

					@Override
					public void onFailure(Call<RestResponse<RegisterAndroidResults>> call, Throwable t) {
						// Network errors also give false; the throwable is not inspected or passed
						// to onRequestFailed.
						callback.onRegisterAndroid(false); // don't need to check the exception
					}
				});
	}

}
