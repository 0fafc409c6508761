/*
 * Sends two requests to the backend from one shared instance. The first registers this device's
 * push registration id with the notification service, and the second reports the device's last
 * workout update time to the fitness service. Each request builds its Retrofit service through
 * ApiClientFactory at the moment of use and is enqueued through AuthRetryCalls. Neither callback
 * changes any state, so callers get nothing back from either outcome.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.ralnoro.consumer.spider.apis.NotificationApi;
import com.ralnoro.consumer.spider.apis.request.RegisterAndroidRequest;
import com.ralnoro.consumer.spider.apis.request.SaveWorkoutPostRequest;
import com.ralnoro.consumer.spider.apis.response.RegisterResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.network.auth.AuthRetryCalls;

import app.network2.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkoutNotificationDispatcher extends Dispatcher {
	private static final String PLATFORM_ANDROID = "ANDROID";
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static WorkoutNotificationDispatcher instance = new WorkoutNotificationDispatcher();

	private WorkoutNotificationDispatcher() {
		super();
	}

	public static WorkoutNotificationDispatcher getInstance() {
		return instance;
	}

	/**
	 * No API fields are held here because both request methods create their service per call, so
	 * there is nothing to clear or set up.
	 */
	@Override
	protected void clearAPIs() {

	}

	public void registerNotification(String registrationId) {

		NotificationApi notificationApi = ApiClientFactory.createAuthenticatedService(NotificationApi.class);

		final RegisterAndroidRequest postVo = new RegisterAndroidRequest();
		postVo.setAppVersion(RunnerAndroidApplication.getVersionName());
		postVo.setRegistrationId(registrationId);

		// Sends the caller's registration id together with the device id from app config and the
		// app's server name and version.
		Call<RestResponse<RegisterResults>> call = notificationApi.registerAndroid(
				RunnerAndroidApplication.getServerAppName(), RunnerAndroidApplication.getVersionName(),
				registrationId, RunnerAndroidApplication.getAppConfig().getDeviceId());

		AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<RegisterResults>>() {
			@Override
			public void onResponse(Call<RestResponse<RegisterResults>> call, Response<RestResponse<RegisterResults>> response) {

				response.isSuccessful();
			}

			@Override
			public void onFailure(Call<RestResponse<RegisterResults>> call, Throwable t) {

			}
		});

	}

	@Override
	protected void setupAPIs(boolean isRecreate) {

	}

	/**
	 * A request goes out only when app config holds a non-empty device id and lastUpdate is
	 * positive. For example, lastUpdate 0 or a null device id returns without any request.
	 */
	public void syncWorkoutUpdate(long lastUpdate) {
		String registrationId = RunnerAndroidApplication.getAppConfig().getDeviceId();

		if (registrationId != null && !registrationId.equals("") && lastUpdate > 0) {
			// Uses the public service factory rather than the authenticated one, yet the call is
			// still enqueued through the auth-retry helper.
			FitnessApi fitnessApi = ApiClientFactory.createPublicService(FitnessApi.class);

			SaveWorkoutPostRequest body = new SaveWorkoutPostRequest();
			body.setDeviceOS(PLATFORM_ANDROID);
			// The device id from app config is what goes out as the device token here.
			body.setDeviceToken(registrationId);
			body.setLastUpdateTime(lastUpdate);

			Call<RestResponse<SimpleResults>> call = fitnessApi.saveWorkoutUpdate(body);

			AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<SimpleResults>>() {
				@Override
				public void onResponse(Call<RestResponse<SimpleResults>> call, Response<RestResponse<SimpleResults>> response) {

				}

				@Override
				public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {

				}
			});
		}

	}
}
