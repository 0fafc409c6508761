/*
 * Sends endurance workout records between the device and a fitness web service. It uploads
 * finished runs together with their packed route file, deletes cloud workouts by name, by
 * iteration or by GUID, and restores the workout list and binary route data. Older paths build
 * Volley requests against mServiceBaseUrl, which is assigned only in setupAPIs, so that method
 * must run before any of them; newer paths call authenticated Retrofit services through
 * AuthRetryCalls or RetryingCaller. Results go to overridable hooks or to a
 * WorkoutRestoreListener, and failures go to onRequestFailed. In-flight Retrofit upload callbacks
 * and route download tasks are kept in lists so they can be cancelled in bulk.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.ralnoro.consumer.spider.apis.request.DeleteEnduranceWorkoutRequest;
import com.ralnoro.consumer.spider.apis.request.EnduranceWorkoutRequest;
import com.ralnoro.consumer.spider.apis.request.FitnessRequest;
import com.ralnoro.consumer.spider.apis.request.GuidListOfWorkoutsRequest;
import com.ralnoro.consumer.spider.apis.request.NameOfEnduranceWorkoutRequest;
import com.ralnoro.consumer.spider.apis.request.RouteDataRequest;
import com.ralnoro.consumer.spider.apis.response.DeleteAllEnduranceWorkoutsResults;
import com.ralnoro.consumer.spider.apis.response.SaveEnduranceWorkoutResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.exception.app.RunnerParameterIncompleteException;
import com.pelvivio.aps.runner.exception.response.RunnerResponseFailedResultException;
import com.pelvivio.aps.runner.exception.response.RunnerResponseUnexpectedFormatException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;
import com.pelvivio.aps.runner.model.data.CloudWorkout;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.SegmentExerciseRunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.network2.AbstractTaggedCallback;
import app.network2.ApiClientFactory;
import app.network2.TaggedCallback;
import app.network.auth.AuthRetryCalls;
import app.network.auth.RetryingCaller;
import app.database.WorkoutDataStore;
import app.events.WorkoutsChangedEvent;
import http.UploadResponseListener;
import app.network.AuthJsonObjectRequest;
import app.network.BodyRequest;
import app.network.MultipartUploadRequest;
import app.network.ParsedResponse;
import app.analytics.WorkoutRequestBuilder;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dispatcher for workouts.
 */
public class WorkoutDispatcher extends Dispatcher {

	private static final String TAG = WorkoutDispatcher.class.getSimpleName();

	/**
	 * Receives the restore flow's events. restoreWorkouts calls onStartRestore just before it
	 * queues the list request, then calls either onReceivedRestoreWorkout or onRestoreFailed. The
	 * route download paths report through onReceivedRestoreWorkoutBuffer or onRestoreFailed.
	 */
	public interface WorkoutRestoreListener {

		public void onStartRestore();

		/**
		 * Gets the workouts parsed by parseGetEnduranceWorkoutsForUsersResults, in server order
		 * and without entries that failed to parse.
		 */
		public void onReceivedRestoreWorkout(List<CloudWorkout> cloudWorkouts);

		/**
		 * The parsed response carries either the JSON reply with no buffer or a synthetic success
		 * object with the raw route bytes, depending on the response content type.
		 */
		public void onReceivedRestoreWorkoutBuffer(ParsedResponse parsedResponse, CloudWorkout cloudWorkout);

		public void onRestoreFailed(RunnerException e);

	}

	/**
	 * Paths appended to mServiceBaseUrl for the Volley requests. They also serve as the path
	 * argument of verifySession and onRequestFailed, so failures can be matched to the call.
	 */
	public static final String PATH_SAVE_ENDURANCE_WORKOUT = "/fitness/saveEnduranceWorkout";
	public static final String PATH_GET_ENDURANCE_WORKOUTS_FOR_USERS = "/fitness/getEnduranceWorkoutsForUsers";
	public static final String PATH_GET_BINARY_ROUTE_DATA = "/fitness/getBinaryRouteData";
	/**
	 * Field names shared by the outgoing form or JSON bodies and by response parsing, so one name
	 * change affects both directions.
	 */
	private static final String KEY_APP_NAME = "appName";
	private static final String KEY_APP_VERSION = "appVersion";
	private static final String KEY_API_VERSION = "apiVersion";
	private static final String KEY_DEVICE_OS = "deviceOs";
	private static final String KEY_TRAINING_PLAN = "trainingPlan";
	private static final String KEY_WORKOUT_NAME = "workoutName";
	private static final String KEY_ITERATION = "iteration";
	private static final String KEY_COMPLETION_DATE = "completionDate";
	private static final String KEY_ELAPSED_TIME = "elapsedTime";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_AVERAGE_PACE = "averagePace";
	private static final String KEY_FEELING = "feeling";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_ENDURANCE_WORKOUTS_FOR_USERS = "enduranceWorkoutsForUsers";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_IDS = "userIds";
	private static final String KEY_ENDURANCE_WORKOUTS = "enduranceWorkouts";
	/**
	 * Sent as apiVersion on every request built here, both as a form field and as a JSON value.
	 */
	public static final int API_VERSION = 3;
	private static final String PLATFORM_ANDROID = "android";
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_ERROR_STRING = "errorString";
	private static final String KEY_WALK_DISTANCE = "walkDistance";
	private static final String KEY_JOG_DISTANCE = "jogDistance";
	private static final String KEY_AVERAGE_WALK_PACE = "averageWalkPace";
	private static final String KEY_AVERAGE_JOG_PACE = "averageJogPace";
	private static final String KEY_RESULTS = "results";
	private static final String KEY_FRIENDS = "friends";
	private static final String KEY_CALORIES = "calories";
	private static final String KEY_VISIBILITY = "visibility";
	/**
	 * Indent passed to JSONObject.toString(int) for pretty-printed JSON.
	 */
	private static final int JSON_TAB_INDENT = 4;

	/**
	 * Completion dates are formatted as yyyy-MM-dd HH:mm:ss. This single static instance is shared
	 * by saveEnduranceWorkout and uploadWorkoutSyncDeleted.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	static {

		// The time zone is fixed to UTC so the sent time does not depend on the device zone. For
		// example, a run finished at 09:30 local time in UTC+2 is sent as 07:30:00.
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Callbacks of uploads started by uploadWorkoutSyncDeleted. Each callback removes itself by
	 * tag in uploadCallbackFinished when its call ends, and cancelAllUploadWorkout cancels and
	 * clears whatever is left.
	 */
	private List<TaggedCallback> uploadCallbackList = new ArrayList<TaggedCallback>();
	/**
	 * Route download tasks started by getBinaryRouteDataDeleted. Each task removes itself in
	 * onPostExecute, and cancelAllDownloadTask cancels and clears the rest.
	 */
	private List<DownloadRouteTask> downloadTaskList = new ArrayList<>();

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to obtain a dispatcher.
	 */
	private static WorkoutDispatcher instance = new WorkoutDispatcher();

	/**
	 * Prefix for every Volley URL built here. It stays null until setupAPIs runs.
	 */
	private String mServiceBaseUrl;

	private WorkoutDispatcher() {

	}

	public static WorkoutDispatcher getInstance() {
		return instance;
	}

	/**
	 * @return the user id of the current session, or null if there is no session or profile
	 */
	public static String getUserIdFromSession() {

		// Without a token there is no signed-in user. The profile is read as MobileUser and its
		// numeric id is turned into a string, so callers can pass it straight to WorkoutDataStore.
		Token token = PassportManager.getCurrentToken();
		if (token == null) {
			return null;
		}
		MobileUser profile = token.getProfile(MobileUser.class);
		if (profile != null) {
			return String.valueOf(profile.getUserId());
		}
		return null;
	}

	@Override
	protected void setupAPIs(boolean useAlternateBaseUrl) {

		// The flag is ignored, so the application base URL is used in every case.
		mServiceBaseUrl = RunnerAndroidApplication.getBaseUrl();
	}

	@Override
	protected void clearAPIs() {
	}

	/**
	 * set some common information of API
	 * 
	 * @param jsonObject
	 *            - JSONObject
	 * @throws JSONException
	 */
	private void setAPIInfo(JSONObject jsonObject) throws JSONException {
		// Used only by the two JSON bodies, getBinaryRouteData and restoreWorkouts. The multipart
		// and Retrofit uploads add these fields themselves.
		jsonObject.put(KEY_APP_NAME, RunnerAndroidApplication.getServerAppName());
		jsonObject.put(KEY_API_VERSION, API_VERSION);
	}

	/**
	 * fail request
	 * 
	 * @param path
	 * @param e
	 */
	private void failRequest(String path, JSONException e) {

		// A JSONException while building a request body is reported as an incomplete-parameter
		// error under the request's path, not as a server error.
		RunnerParameterIncompleteException cause = new RunnerParameterIncompleteException("Can not create params", e);
		onRequestFailed(path, cause);
	}

	/**
	 * Formats the workout request data as key="value" pairs
	 * 
	 * @param context
	 *            - the request parameters
	 */
	private String mapToString(Map<String, String> context) {

		// Builds the pairs in map iteration order, separated by ", ". For example, {appName=X,
		// iteration=2} becomes appName="X", iteration="2". Values are inserted as they are,
		// without escaping.
		StringBuilder result = new StringBuilder();
		Set<Map.Entry<String, String>> entrySet = context.entrySet();
		for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext();) {
			Map.Entry entry = it.next();
			result.append(entry.getKey());
			result.append('=');
			result.append('"');
			result.append(entry.getValue());
			result.append('"');
			if (it.hasNext()) {
				result.append(',');
				result.append(' ');
			}
		}
		return result.toString();
	}

	/**
	 * save workout to cloud
	 * @param trainingPlanUniqueId
	 * @param workoutName
	 * @param completionDate
	 * @param iteration
	 * @param elapsedTime
	 * @param distance
	 * @param averagePace
	 * @param walkDistance
	 * @param averageWalkPace
	 * @param jogDistance
	 * @param averageJogPace
	 * @param feeling
	 * @param message
	 * @param workoutFile
	 * @param workoutIndex
	 * @param calories
	 * @param visibility
	 * @param callback
	 * @return the queued request, or null if there is no valid session
	 */
	private com.android.volley.Request saveEnduranceWorkout(final int trainingPlanUniqueId, final String workoutName, Date completionDate, final int iteration, long elapsedTime,
													   double distance, double averagePace, Double walkDistance, Double averageWalkPace, Double jogDistance,
													   Double averageJogPace, int feeling, String message, File workoutFile, final int workoutIndex, int calories, String visibility,
													   UploadResponseListener callback) {

		// Returns before anything is built when verifySession rejects the path, so the caller gets
		// null and no request is queued.
		if (!verifySession(PATH_SAVE_ENDURANCE_WORKOUT))
			return null;

		// LinkedHashMap keeps the form fields in insertion order when MultipartUploadRequest
		// receives them.
		Map<String, String> context = new LinkedHashMap<>();
		context.put(KEY_APP_NAME, RunnerAndroidApplication.getServerAppName());
		context.put(KEY_APP_VERSION, RunnerAndroidApplication.getVersionName());
		context.put(KEY_API_VERSION, String.valueOf(WorkoutDispatcher.API_VERSION));
		context.put(KEY_DEVICE_OS, "android");
		context.put(KEY_TRAINING_PLAN, String.valueOf(trainingPlanUniqueId));
		context.put(KEY_WORKOUT_NAME, workoutName);
		// The app counts iterations from zero and the server from one, so run index 0 is sent as
		// "1". uploadWorkoutSyncDeleted applies the same shift.
		context.put(KEY_ITERATION, String.valueOf(iteration + 1));
		context.put(KEY_COMPLETION_DATE, sDateFormat.format(completionDate));
		context.put(KEY_ELAPSED_TIME, String.valueOf(elapsedTime));
		context.put(KEY_DISTANCE, String.valueOf(distance));
		context.put(KEY_AVERAGE_PACE, String.valueOf(averagePace));
		context.put(KEY_FEELING, String.valueOf(feeling));
		// Optional fields are added only when the caller supplies them. uploadWorkoutSync passes
		// null walk and jog values when it could not split the run, so those keys are left out
		// entirely.
		if (message != null) {

			context.put(KEY_MESSAGE, message);
		}
		if(walkDistance != null) {

			context.put(KEY_WALK_DISTANCE, String.valueOf(walkDistance));
		}
		if(jogDistance != null) {

			context.put(KEY_JOG_DISTANCE, String.valueOf(jogDistance));
		}
		if (jogDistance != null) {

			context.put(KEY_AVERAGE_WALK_PACE, String.valueOf(averageWalkPace));
		}
		if (averageJogPace != null) {

			context.put(KEY_AVERAGE_JOG_PACE, String.valueOf(averageJogPace));
		}


		// A negative calorie count leaves the field out, while zero is still sent.
		if (calories >= 0) {

			context.put(KEY_CALORIES, String.valueOf(calories));
		}
		// A null or empty visibility leaves the field out.
		if (!TextUtils.isEmpty(visibility)) {

			context.put(KEY_VISIBILITY, visibility);
		}
		mapToString(context);

		// When a caller listener is given, that one object serves as both the success and the
		// error listener. Otherwise the built-in handlers below run, and they report through
		// onWorkoutSaved or onRequestFailed.
		MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(mServiceBaseUrl.concat(PATH_SAVE_ENDURANCE_WORKOUT),
				callback != null? callback:new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						try {

							// A reply without a success key throws JSONException and ends up as an
							// unexpected-format failure.
							boolean success = jsonObj.getBoolean(KEY_SUCCESS);
							if (success) {

								// The record is keyed with workoutIndex as the workout id and the
								// zero-based iteration. uploadWorkoutSync passes the workout's own
								// index as workoutIndex and the run index as iteration.
								onWorkoutSaved(getUserIdFromSession(), trainingPlanUniqueId, workoutIndex, iteration);
							} else {

								// A failed reply that has no errorString also throws JSONException
								// here, so it is reported as an unexpected format rather than as a
								// failed result.
								String message = jsonObj.getString(KEY_ERROR_STRING);
								RunnerResponseFailedResultException ex = new RunnerResponseFailedResultException(message);
								onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, ex);

							}
						} catch (JSONException e) {

							RunnerResponseUnexpectedFormatException ex = new RunnerResponseUnexpectedFormatException(e);
							onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, ex);
						}
					}
				}, callback != null? callback:new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network, timeout and HTTP errors from Volley become a
						// RunnerServerException reported under the save path.
						RunnerServerException runnerException = RunnerServerException.buildExceptionFormVolleyError(error, null);
						onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, runnerException);

					}
				}, workoutFile, context);


		// Returns the request that was added to the application queue, so the caller can keep or
		// cancel it.
		return RunnerAndroidApplication.getRequestQueue().add(multipartUploadRequest);
	}

	/**
	 * save workout to cloud
	 */
	public void uploadWorkoutSyncDeleted(final Workout tpWorkout, final int workoutIndex) {

		// This Retrofit variant reports its failures under "/saveEnduranceWorkout", without the
		// "/fitness" prefix that the Volley path uses.
		if (!verifySession("/saveEnduranceWorkout"))
			return;

		// WorkoutRequestBuilder turns the chosen run into the form values and the route file body
		// that go into the multipart call below.
		EnduranceWorkoutRequest enduranceWorkoutRequest = WorkoutRequestBuilder.buildEnduranceRequest(
				RunnerAndroidApplication.getInstance(), tpWorkout, workoutIndex);
		RequestBody mWorkoutFile = WorkoutRequestBuilder.buildRunFileBody(RunnerAndroidApplication.getInstance(), tpWorkout, workoutIndex);

		// The tag joins workout name, run index and plan id; for example "Week 1", index 2 and
		// plan 7 give "Week 127". uploadCallbackFinished uses this tag to find the callback again.
		String tag = enduranceWorkoutRequest.getWorkoutName() + String.valueOf(workoutIndex) + String.valueOf(enduranceWorkoutRequest.getTrainingPlanUniqueId());

		AbstractTaggedCallback abstractTaggedCallback = new AbstractTaggedCallback<RestResponse<SaveEnduranceWorkoutResults>>(tag) {

			@Override
			public void onResponse(Call<RestResponse<SaveEnduranceWorkoutResults>> call, Response<RestResponse<SaveEnduranceWorkoutResults>> response) {

				// The callback is removed from the list before the cancel check, so cancelled
				// callbacks also leave uploadCallbackList.
				uploadCallbackFinished(this.getTag());
				if (this.isCancelled()) {

					return;
				}
				// Success needs an HTTP 2xx status, a parsed body and a results object. Anything
				// else is reported as a failed result with no message.
				if (response.isSuccessful() && response.body() != null && response.body().getResults() != null) {

					SaveEnduranceWorkoutResults.SavedEnduranceWorkout saveEnduranceWorkout = response.body().getResults()
							.getEnduranceWorkout();
					if (saveEnduranceWorkout == null) {

						onRequestFailed("/saveEnduranceWorkout",
								new RunnerResponseUnexpectedFormatException("saveEnduranceWorkout of results is null"));
					} else {

						String workoutGuid = saveEnduranceWorkout.getGuid();

						if (TextUtils.isEmpty(workoutGuid)) {

							onRequestFailed("/saveEnduranceWorkout", new RunnerResponseUnexpectedFormatException(
									"workoutGuid of saveEnduranceWorkout in results is null"));
						} else {

							// The GUID the server assigned is written back to the run data and
							// persisted only when it differs from the stored one, so an unchanged
							// GUID causes no storage write.
							if (!workoutGuid.equals(tpWorkout.getUserData(workoutIndex).getGuid())) {

								tpWorkout.getUserData(workoutIndex).setGuid(workoutGuid);
								tpWorkout.getUserData(workoutIndex).saveToInternalStorage(RunnerAndroidApplication.getInstance());
							}
						}
					}
				} else {

					onRequestFailed("/saveEnduranceWorkout", new RunnerResponseFailedResultException());
				}
			}

			@Override
			public void onFailure(Call<RestResponse<SaveEnduranceWorkoutResults>> call, Throwable t) {

				uploadCallbackFinished(this.getTag());
				if (this.isCancelled()) {

					return;
				}
				onRequestFailed("/saveEnduranceWorkout", RunnerServerException.buildException(t));
			}
		};

		// The callback is registered before the call is enqueued, so cancelAllUploadWorkout can
		// reach it while the call is in flight.
		uploadCallbackList.add(abstractTaggedCallback);

		// The same fields as the Volley multipart path are sent: the iteration shifted to 1-based,
		// and the completion date formatted in UTC by sDateFormat.
		Call<RestResponse<SaveEnduranceWorkoutResults>> call = ApiClientFactory.createAuthenticatedService(
				FitnessApi.class).saveEnduranceWorkout(mWorkoutFile,
				RunnerAndroidApplication.getServerAppName(),
				RunnerAndroidApplication.getVersionName(),
				String.valueOf(WorkoutDispatcher.API_VERSION),
				PLATFORM_ANDROID,
				String.valueOf(enduranceWorkoutRequest.getTrainingPlanUniqueId()),
				enduranceWorkoutRequest.getWorkoutName(),
				String.valueOf(enduranceWorkoutRequest.getIteration() + 1),
				sDateFormat.format(enduranceWorkoutRequest.getCompletionDate()),
				String.valueOf(enduranceWorkoutRequest.getElapsedTime()),
				String.valueOf(enduranceWorkoutRequest.getDistance()),
				String.valueOf(enduranceWorkoutRequest.getAveragePace()),
				String.valueOf(enduranceWorkoutRequest.getFeeling()),
				enduranceWorkoutRequest.getMessage(),
				enduranceWorkoutRequest.getWalkDistance(),
				enduranceWorkoutRequest.getJogDistance(),
				enduranceWorkoutRequest.getWalkPace(),
				enduranceWorkoutRequest.getJogPace(),
				enduranceWorkoutRequest.getCalories(),
				enduranceWorkoutRequest.getVisibility());

		AuthRetryCalls.enqueueWithAuthRetry(call, abstractTaggedCallback);
		
	}

	/**
	 * Uploads a completed workout run to cloud storage
	 * @param tpWorkout
	 * @param workoutIndex
	 * @param callback
	 * @return the queued request, or null if the upload could not be started
	 */
	public com.android.volley.Request uploadWorkoutSync(Workout tpWorkout, int workoutIndex, UploadResponseListener callback)
	{
		// The checks run in this order: session, workout, run, user data, then completion status.
		// Each failure after the session check is reported through onRequestFailed before null is
		// returned.
		if (!verifySession(PATH_SAVE_ENDURANCE_WORKOUT))
		{
			return null;
		}

		if (tpWorkout == null)
		{
			onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, new RunnerParameterIncompleteException("Workout cannot be null"));
			return null;
		}

		WorkoutRun workoutRun = tpWorkout.getWorkoutRun(workoutIndex);

		if (workoutRun == null)
		{
			onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, new RunnerParameterIncompleteException("Workout run cannot be null"));
			return null;
		}

		RunData userData = workoutRun.getUserData();

		if (userData == null)
		{
			onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, new RunnerParameterIncompleteException("User Data cannot be null"));
			return null;
		}

		// status 3 marks a completed run
		if (userData.getStatus() != 3)
		{
			onRequestFailed(PATH_SAVE_ENDURANCE_WORKOUT, new RunnerParameterIncompleteException("Workout must be complete"));
			return null;
		}

		Context applicationContext = RunnerAndroidApplication.getInstance();

		// Overall distance and pace of the run. If the walk/jog split below succeeds, distance is
		// replaced by the sum of the rounded parts; pace is always sent as computed here.
		double distance = workoutRun.getDistance(applicationContext, 0, false, 35, 0);
		double pace = workoutRun.getPace(applicationContext, 0, false, 35, 0);
		// Exercising time is treated as milliseconds in the split below, since it is divided by
		// 1000.0 to get seconds.
		int elapsedTime = userData.getExercisingTime();
		// A split is tried only for GPS-tracked runs where no distance was entered by hand.
		boolean enableTimeSlicing = userData.getGpsDistance() > 0 && userData.getEnteredDistance() <= 0;
		// walk/jog values are only sent when the time slicing data could be split
		boolean hasWalkJogSplit = false;
		double walkDistance = 0.0;
		double walkPace = 0.0;
		double jogDistance = 0.0;
		double jogPace = 0.0;
		if (enableTimeSlicing)
		{
			double totalJogTime = 0.0;
			double totalTimeSlicingTime = 0.0;

			// Distance and time of run-type segments add to the jog totals. Time of every segment
			// with positive time adds to the overall timed total, which decides whether a split is
			// possible.
			for (Map.Entry<Integer, SegmentExerciseRunData> runData : userData.getmSegmentExerciseRunDataMap().entrySet())
			{
				if (WorkoutRequestBuilder.isRunType(runData.getKey()))
				{
					if (runData.getValue().getDistance() > 0)
						jogDistance += runData.getValue().getDistance();
					if (runData.getValue().getTime() > 0)
						totalJogTime += runData.getValue().getTime();
				}
				if (runData.getValue().getTime() > 0)
					totalTimeSlicingTime += runData.getValue().getTime();
			}
			// If no segment has time, there is no split; the walk and jog fields stay null and are
			// left out of the upload.
			if (totalTimeSlicingTime != 0)
			{
				// Jog distance is capped at the GPS distance and jog time at the exercising time,
				// and walking gets the remainder. Example: GPS 5.0, jog 3.2 over 1,200,000 ms,
				// elapsed 1,800,000 ms gives walk 1.8 over 600 s, jog pace 1200/3.2 = 375 and walk
				// pace 600/1.8 ≈ 333.33 seconds per unit.
				double gpsOnlyDistance = userData.getGpsDistance();
				if (jogDistance > gpsOnlyDistance)
					jogDistance = gpsOnlyDistance;
				if (totalJogTime > elapsedTime)
					totalJogTime = elapsedTime;
				walkDistance = gpsOnlyDistance - jogDistance;
				double totalWalkTime = (elapsedTime - totalJogTime) / 1000.0;
				jogPace = jogDistance > 0 ? totalJogTime / 1000.0 / jogDistance : 0.0;
				if (walkDistance > 0)
				{
					walkPace = totalWalkTime / walkDistance;
				}

				// Fix total distance = walkDistance + jogDistance and their precisions.
				BigDecimal roundedJogDistance = new BigDecimal(jogDistance);
				BigDecimal roundedWalkDistance = new BigDecimal(walkDistance);
				// Each part is rounded half-up to two decimals before summing; for example 3.456 +
				// 1.544 becomes 3.46 + 1.54 = 5.00. The walk and jog distances themselves are sent
				// unrounded.
				distance = roundedJogDistance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
						+ roundedWalkDistance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				hasWalkJogSplit = true;
			}
		}

		// The packed route file lives in the app's private files directory and is attached only if
		// it exists. Otherwise repackFile stays null and the workout is sent without a file.
		String fileName = workoutRun.packForCloudStorage(applicationContext);

		File repackFile = null;
		if (fileName != null)
		{
			File file = applicationContext.getFileStreamPath(fileName);
			if (file.exists())
				repackFile = file;
		}

		// The plan id comes from the run's own plan, so a free run goes up as a free run.
		int planUniqueId = tpWorkout.getTrainingPlanUniqueId();
		// The workout's own name is used together with its plan id.
		String workoutName = tpWorkout.getName();
		Date completionDate = userData.getDateOfCompletion();
		long elapsedExercisingTime = userData.getExercisingTime();
		// Null values, not zeros, mark a run without a split, because saveEnduranceWorkout skips
		// only null values.
		Double walkDistanceValue = hasWalkJogSplit ? Double.valueOf(walkDistance) : null;
		Double averageWalkPace = hasWalkJogSplit ? Double.valueOf(walkPace) : null;
		Double jogDistanceValue = hasWalkJogSplit ? Double.valueOf(jogDistance) : null;
		Double averageJogPace = hasWalkJogSplit ? Double.valueOf(jogPace) : null;

		int feeling = userData.getFeeling();
		String message = userData.getComments();
		// The workout's index is passed as saveEnduranceWorkout's workoutIndex, and the run index
		// is passed as its iteration; onWorkoutSaved later uses both to key the synchronized
		// record.
		int finderWorkoutId = tpWorkout.getIndex();

		int calories = userData.getCalories();
		// The share option's enum name is sent as visibility, or nothing when no option is set.
		String visibility = userData.getShareOption() == null? null : userData.getShareOption().name();

		return saveEnduranceWorkout(planUniqueId, workoutName, completionDate, workoutIndex, elapsedExercisingTime, distance, pace,
				walkDistanceValue, averageWalkPace, jogDistanceValue, averageJogPace, feeling, message, repackFile, finderWorkoutId, calories, visibility,
				callback);
	}

	/**
	 * Deletes all endurance workouts of the user from cloud storage
	 */
	public void deleteAllEnduranceWorkouts() {

		// An empty FitnessRequest is sent, so what gets deleted is decided by the authenticated
		// service call alone.
		if (!verifySession("/deleteAllEnduranceWorkouts"))
			return;

		final String commandName = "deleteAllEnduranceWorkouts";

		FitnessRequest fitnessRequest = new FitnessRequest();

		Call<RestResponse<DeleteAllEnduranceWorkoutsResults>> call =
		  ApiClientFactory.createAuthenticatedService(FitnessApi.class).deleteAllEnduranceWorkouts(fitnessRequest);

		AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<DeleteAllEnduranceWorkoutsResults>>() {

			@Override
			public void onResponse(Call<RestResponse<DeleteAllEnduranceWorkoutsResults>> call,
					Response<RestResponse<DeleteAllEnduranceWorkoutsResults>> response) {

				// The deleted count is read only when every level of the reply is present; any
				// missing level counts as a failed result.
				if (response.isSuccessful() && response.body() != null && response.body().getResults() != null
						&& response.body().getResults().getDeleteAllEnduranceWorkouts() != null) {

					int numOfWorkoutsDeleted = response.body().getResults().getDeleteAllEnduranceWorkouts()
							.getNumDeleted();
					onAllEnduranceWorkoutDeleted(numOfWorkoutsDeleted);
				} else {

					onRequestFailed("/" + commandName, new RunnerResponseFailedResultException());
				}
			}

			@Override
			public void onFailure(Call<RestResponse<DeleteAllEnduranceWorkoutsResults>> call, Throwable t) {
				onRequestFailed("/" + commandName, RunnerServerException.buildException(t));
			}
		});
	}


	/**
	 * Synchronized because Retrofit callbacks may finish while other code touches the list. Only
	 * the first callback with an equal tag is removed, and callbacks with a null tag are never
	 * removed here.
	 */
	private synchronized void uploadCallbackFinished(String tag) {
		Iterator<TaggedCallback> iterator = uploadCallbackList.iterator();
		while (iterator.hasNext()) {
			TaggedCallback callback = iterator.next();
			if (callback.getTag() != null && callback.getTag().equals(tag)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Tasks already cancelled are skipped. cancel(true) allows the background thread to be
	 * interrupted. Clearing the list afterwards makes the later removal in onPostExecute have
	 * nothing to remove.
	 */
	public void cancelAllDownloadTask() {
		Iterator<DownloadRouteTask> iterator = downloadTaskList.iterator();
		while (iterator.hasNext()) {
			DownloadRouteTask task = iterator.next();
			if (task.isCancelled()) {
				continue;
			}
			task.cancel(true);
		}
		downloadTaskList.clear();
	}

	/**
	 * Each callback is marked cancelled, so when its call ends it only removes itself and returns
	 * without reporting. The Retrofit calls themselves are not touched here.
	 */
	public void cancelAllUploadWorkout() {
		Iterator<TaggedCallback> it = this.uploadCallbackList.iterator();
		while (it.hasNext()) {
			TaggedCallback callback = it.next();

			callback.cancel();
		}
		this.uploadCallbackList.clear();
	}

	public void deleteEnduranceWorkout(String trainingPlanId, String workoutName, int iteration) {

		if (!verifySession("/deleteEnduranceWorkout"))
			return;

		// Used to build "/deleteEnduranceWorkout" as the failure path, matching the verifySession
		// path.
		final String commandName = "deleteEnduranceWorkout";

		// Default workout is 'FREE RUN', the training plan id for this run
		// should be default plan id
		if ("FREE RUN".equals(workoutName)) {
			trainingPlanId = String.valueOf(RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId());
		}

		DeleteEnduranceWorkoutRequest deleteEnduranceWorkoutRequest = new DeleteEnduranceWorkoutRequest();
		// The iteration is passed unchanged, unlike the uploads, which add one; callers must
		// supply the value in the form the server expects.
		deleteEnduranceWorkoutRequest.setIteration(iteration);
		deleteEnduranceWorkoutRequest.setWorkoutName(workoutName);
		deleteEnduranceWorkoutRequest.setTrainingPlanId(trainingPlanId);

		Call<RestResponse<SimpleResults>> call =
		  ApiClientFactory.createAuthenticatedService(FitnessApi.class).deleteEnduranceWorkout(deleteEnduranceWorkoutRequest);
		AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<SimpleResults>>() {

			@Override
			public void onResponse(Call<RestResponse<SimpleResults>> call,
					Response<RestResponse<SimpleResults>> response) {

				RestResponse<SimpleResults> restResponse = response.body();
				// A body counts as success only when it is present, reports success and carries
				// results. An HTTP error response has no parsed body, so it takes the failure
				// branch too.
				if (restResponse != null && restResponse.isSuccess() && restResponse.getResults() != null) {

					onEnduranceWorkoutDeleted();
				} else {

					onRequestFailed("/" + commandName, new RunnerResponseFailedResultException());
				}
			}

			@Override
			public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
				onRequestFailed("/" + commandName, RunnerServerException.buildException(t));
			}
		});
	}

	public void deleteEnduranceWorkoutByGuid(String workoutGuid) {


		if (!verifySession("/deleteEnduranceWorkoutsByGuid"))
			return;

		final String commandName = "deleteEnduranceWorkoutsByGuid";

		// The single GUID is wrapped in a one-element list for the batch endpoint. Success and
		// failure are reported exactly as in deleteEnduranceWorkout.
		GuidListOfWorkoutsRequest guidListOfWorkoutsRequest = new GuidListOfWorkoutsRequest();
		List<GuidListOfWorkoutsRequest.Guid> guidList = new ArrayList<GuidListOfWorkoutsRequest.Guid>();
		guidList.add(new GuidListOfWorkoutsRequest.Guid(workoutGuid));
		guidListOfWorkoutsRequest.setGuidList(guidList);

		Call<RestResponse<SimpleResults>> call =
		  ApiClientFactory.createAuthenticatedService(FitnessApi.class).deleteEnduranceWorkoutsByGuid(guidListOfWorkoutsRequest);
		AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<SimpleResults>>() {

			@Override
			public void onResponse(Call<RestResponse<SimpleResults>> call,
					Response<RestResponse<SimpleResults>> response) {

				RestResponse<SimpleResults> restResponse = response.body();
				if (restResponse != null && restResponse.isSuccess() && restResponse.getResults() != null) {

					onEnduranceWorkoutDeleted();
				} else {

					onRequestFailed("/" + commandName, new RunnerResponseFailedResultException());
				}
			}

			@Override
			public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
				onRequestFailed("/" + commandName, RunnerServerException.buildException(t));
			}
		});
	}

	public void deleteEnduranceWorkoutsForName(String trainingPlanId, String workoutName) {

		if (!verifySession("/deleteEnduranceWorkoutsForName"))
			return;

		final String commandName = "deleteEnduranceWorkoutsForName";

		// Default workout is 'FREE RUN', the training plan id for this run
		// should be default plan id
		if ("FREE RUN".equals(workoutName)) {
			trainingPlanId = String.valueOf(RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId());
		}

		// No iteration is set, so the request selects workouts by plan and name only.
		NameOfEnduranceWorkoutRequest deleteEnduranceWorkoutRequest = new NameOfEnduranceWorkoutRequest();
		deleteEnduranceWorkoutRequest.setWorkoutName(workoutName);
		deleteEnduranceWorkoutRequest.setTrainingPlanId(trainingPlanId);

		Call<RestResponse<SimpleResults>> call =
		  ApiClientFactory.createAuthenticatedService(FitnessApi.class).deleteEnduranceWorkoutsByName(deleteEnduranceWorkoutRequest);
		AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<SimpleResults>>() {

			@Override
			public void onResponse(Call<RestResponse<SimpleResults>> call,
					Response<RestResponse<SimpleResults>> response) {

				RestResponse<SimpleResults> restResponse = response.body();
				if (restResponse != null && restResponse.isSuccess() && restResponse.getResults() != null) {

					onEnduranceWorkoutDeleted();
				} else {

					onRequestFailed("/" + commandName, new RunnerResponseFailedResultException());
				}
			}

			@Override
			public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
				onRequestFailed("/" + commandName, RunnerServerException.buildException(t));
			}
		});
	}

	/**
	 * Requests the binary route data of a cloud workout
	 *
	 * @return a com.android.volley.Request object, or null if the request could not be created
	 */
	public com.android.volley.Request getBinaryRouteData(final CloudWorkout cloudWorkout, final WorkoutRestoreListener listener) {

		if (!verifySession(PATH_GET_BINARY_ROUTE_DATA))
			return null;

		JSONObject dictionary = new JSONObject();
		try {

			setAPIInfo(dictionary);
			dictionary.put(KEY_DEVICE_OS, PLATFORM_ANDROID);
			// The default plan's id is sent for every cloud workout, whatever plan the workout
			// came from.
			dictionary.put(KEY_TRAINING_PLAN,
					String.valueOf(RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId()));
			dictionary.put(KEY_WORKOUT_NAME, cloudWorkout.getName());
			// The iteration is sent as read from the CloudWorkout, without the +1 shift applied on
			// upload.
			dictionary.put(KEY_ITERATION, cloudWorkout.getIterationIndex());

		} catch (JSONException e) {

			failRequest(PATH_GET_BINARY_ROUTE_DATA, e);
			return null;
		}

		try {
			dictionary.toString(JSON_TAB_INDENT);
		} catch (JSONException e) {
			//ignore
		}

		// A null listener silently drops both the result and the error. The Volley result is cast
		// to ParsedResponse, which BodyRequest is expected to deliver.
		return RunnerAndroidApplication
				.getRequestQueue()
				.add(
						new BodyRequest(mServiceBaseUrl.concat(PATH_GET_BINARY_ROUTE_DATA),
								result -> {
									if (listener != null)
										listener.onReceivedRestoreWorkoutBuffer((ParsedResponse) result, cloudWorkout);
								}, dictionary.toString(), error -> {

									if (listener != null) {
										listener.onRestoreFailed(RunnerServerException
												.buildExceptionFormVolleyError(error, null));
									}
								}));
	}

	/**
	 * Downloads the binary route data of a cloud workout in a background task
	 */
	public void getBinaryRouteDataDeleted(CloudWorkout cloudWorkout, WorkoutRestoreListener listener) {

		// Builds the same plan, name and iteration parameters as getBinaryRouteData, but runs the
		// Retrofit call inside a DownloadRouteTask.
		RouteDataRequest routeDataRequest = new RouteDataRequest();
		routeDataRequest.setWorkoutName(cloudWorkout.getName());
		routeDataRequest.setTrainingPlanId(
				String.valueOf(RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId()));
		routeDataRequest.setIteration(cloudWorkout.getIterationIndex());

		DownloadRouteTask task = new DownloadRouteTask(listener, cloudWorkout);
		// The task is recorded before it starts so cancelAllDownloadTask can reach it. Running it
		// on THREAD_POOL_EXECUTOR lets several downloads run at the same time instead of one after
		// another.
		downloadTaskList.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeDataRequest);
	}

	/**
	 * A convenience method exposed for developers to override. This method is
	 * called on successful deletion of a workout from cloud storage
	 * 
	 */
	public void onEnduranceWorkoutDeleted() {

	}

	/**
	 * A convenience method exposed for developers to override. This method is
	 * called on successful deletion of all workouts
	 * 
	 * 
	 */
	public void onAllEnduranceWorkoutDeleted(int numOfWorkoutsDeleted) {

		// Shows the count with simple pluralization: 1 gives "1 workout has been deleted on
		// cloud.", 3 gives "3 workouts have…", and 0 gives "0 workout has…".
		Toast.makeText(
				RunnerAndroidApplication.getInstance(),
				numOfWorkoutsDeleted + (numOfWorkoutsDeleted > 1 ? " workouts have" : " workout has")
						+ " been deleted on cloud.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Post the workouts that were retrieved
	 * @param cloudWorkouts
	 */
	public void onReceivedWorkouts(List<CloudWorkout> cloudWorkouts) {

		Arrays.toString(cloudWorkouts.toArray());
		// Other components learn about the retrieved list only through this posted event.
		WorkoutsChangedEvent.post(cloudWorkouts);
	}

	/**
	 * A method that allows for updating the sync status of a workout that was
	 * saved to cloud
	 * 
	 * @param userId
	 *            - A String
	 * @param trainingPlanId
	 * @param workoutId
	 * @param iterationIndex
	 */
	public void onWorkoutSaved(String userId, int trainingPlanId, int workoutId, int iterationIndex) {

		// Marks the local cloud-data record as SYNCHRONIZED. The user id comes from the session at
		// response time and is null if the user has signed out.
		WorkoutDataStore.saveWorkoutCloudData(userId, trainingPlanId, workoutId, iterationIndex,
				WorkoutCloudData.Status.SYNCHRONIZED);
	}

	/**
	 * Downloads route data off the main thread and branches on the reply's Content-Type. A JSON
	 * reply becomes a ParsedResponse without a buffer; an octet-stream reply becomes a synthetic
	 * {"success":true} with the bytes wrapped in a buffer; any other type returns null, and
	 * onPostExecute reports it as a failure.
	 */
	private class DownloadRouteTask extends AsyncTask<RouteDataRequest, Void, ParsedResponse> {

		private static final String MIME_TYPE_APPLICATION_JSON = "application/json";
		private static final String MIME_TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream";
		private WorkoutRestoreListener listener;
		private CloudWorkout cloudWorkout;
		/**
		 * Carries the background failure to onPostExecute; it is reset to null after each
		 * successful parse.
		 */
		private Exception exception = null;

		public DownloadRouteTask(WorkoutRestoreListener listener, CloudWorkout cloudWorkout) {

			this.listener = listener;
			this.cloudWorkout = cloudWorkout;
		}

		@Override
		protected ParsedResponse doInBackground(RouteDataRequest... params) {

			// Only the first request passed to executeOnExecutor is used.
			RouteDataRequest request = params[0];

			FitnessApi client = ApiClientFactory.createAuthenticatedService(FitnessApi.class);

			Response response = RetryingCaller.create().executeWithRetry(() -> client.getBinaryRouteData(request));

			String contentType = response.headers().get("Content-Type");
			if (contentType != null && contentType.contains(MIME_TYPE_APPLICATION_JSON)) {

				BufferedReader streamReader;
				StringBuilder responseStrBuilder = new StringBuilder();
				JSONObject parsedJson = null;

				try {

					if (response.body() == null) {

						exception = new IOException("NullResponseBody");
					} else {

						// Lines are joined without their line breaks, which leaves the JSON
						// content unchanged.
						streamReader = new BufferedReader(new InputStreamReader(((ResponseBody) response.body()).byteStream()));
						String inputStr;
						while ((inputStr = streamReader.readLine()) != null) {
							responseStrBuilder.append(inputStr);
						}

						streamReader.close();

						String responseStr = responseStrBuilder.toString();
						responseStr = new String(responseStr.getBytes(), StandardCharsets.UTF_8);
						parsedJson = new JSONObject(responseStr);

						exception = null;

					}

				} catch (JSONException | IOException e) {

					exception = e;
				}

				// On a parse or read error the method falls through to return null with exception
				// set, so the listener receives the real cause.
				if (exception == null)
					return new ParsedResponse(parsedJson, null);

			} else if (contentType != null && contentType.contains(MIME_TYPE_APPLICATION_OCTET_STREAM)) {

				ByteBuffer byteBuffer = null;
				JSONObject parsedJson = null;
				try {

					// A success flag is added so binary replies have the same shape as JSON ones.
					// With a null body the buffer stays null while success is still true.
					parsedJson = new JSONObject();
					parsedJson.put(KEY_SUCCESS, true);

					if (response.body() != null) {
						byte[] rawFileData = getBytesFromStream(((ResponseBody) response.body()).byteStream());

						byteBuffer = ByteBuffer.wrap(rawFileData);
					}
					exception = null;

				} catch (JSONException | IOException e) {

					exception = e;
				}

				if (exception == null) {

					ParsedResponse parsedResponse = new ParsedResponse(parsedJson, byteBuffer);

					Objects.toString(parsedJson);
					return parsedResponse;
				}
			}
			response.toString();

			// When the content type is missing or unknown, exception may still be null, so the
			// failure is wrapped with a null cause.
			return null;
		}

		@Override
		protected void onPostExecute(ParsedResponse parsedResponse) {
			super.onPostExecute(parsedResponse);

			// Removal locks on the list object itself; the add in getBinaryRouteDataDeleted and
			// cancelAllDownloadTask do not take this lock.
			synchronized (downloadTaskList) {

				downloadTaskList.remove(this);
			}

			if (isCancelled())
				return;
			// A null result or a recorded exception goes to onRestoreFailed; only a clean result
			// reaches onReceivedRestoreWorkoutBuffer with the original CloudWorkout.
			if (parsedResponse == null || exception != null) {
				listener.onRestoreFailed(new RunnerServerException(exception));

			} else {

				listener.onReceivedRestoreWorkoutBuffer(parsedResponse, cloudWorkout);

			}
		}

		private byte[] getBytesFromStream(InputStream is) throws IOException {

			// Reads 1 KB at a time until end of stream and gathers the whole body in memory before
			// it is wrapped.
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, len);
			}

			byte[] byteArray = output.toByteArray();

			output.close();

			return byteArray;
		}
	}

	/**
	 * restoring workouts from cloud storage
	 *
	 * @return a com.android.volley.Request object
	 */
	public com.android.volley.Request restoreWorkouts(WorkoutRestoreListener listener) {

		// A null listener returns before the session check, so no failure is reported through
		// onRequestFailed in that case.
		if(listener == null){

			return null;
		}

		if (!verifySession(PATH_GET_ENDURANCE_WORKOUTS_FOR_USERS))
			return null;

		JSONObject dictionary = new JSONObject();
		try {

			setAPIInfo(dictionary);

		} catch (JSONException e) {

			failRequest(PATH_GET_ENDURANCE_WORKOUTS_FOR_USERS, e);
			return null;
		}

		try {
			dictionary.toString(JSON_TAB_INDENT);
		} catch (JSONException e) {
			//ignore
		}

		// The listener is told that restoring has started before the request is queued, so its
		// start event always comes before the result or error callback.
		listener.onStartRestore();

		return RunnerAndroidApplication
				.getRequestQueue()
				.add(
						new AuthJsonObjectRequest(Request.Method.POST,
								mServiceBaseUrl.concat(PATH_GET_ENDURANCE_WORKOUTS_FOR_USERS), dictionary,
								result -> {
									JSONObject jsonResult = (JSONObject) result;

									try {
										jsonResult.toString(JSON_TAB_INDENT);
										List<CloudWorkout> cloudWorkouts = new ArrayList<CloudWorkout>();
										// The parsed workouts go to the listener only when the
										// reply's success flag is true. A false flag without
										// errorString throws JSONException and is reported as an
										// unexpected format.
										boolean ret = WorkoutDispatcher.parseGetEnduranceWorkoutsForUsersResults(
												jsonResult, cloudWorkouts);
										if (ret) {
											if (listener != null)
												listener.onReceivedRestoreWorkout(cloudWorkouts);
										} else {

											String message = jsonResult.getString(KEY_ERROR_STRING);
											if (listener != null) {
												RunnerResponseFailedResultException ex = new RunnerResponseFailedResultException(
														message);
												listener.onRestoreFailed(ex);
											}
										}
									} catch (JSONException e) {

										if (listener != null) {
											RunnerResponseUnexpectedFormatException ex = new RunnerResponseUnexpectedFormatException(
													e);
											listener.onRestoreFailed(ex);
										}
									}
								}, error -> {

									if (listener != null) {
										RunnerServerException exception = RunnerServerException
												.buildExceptionFormVolleyError(error, null);
										listener.onRestoreFailed(exception);
									}
								}));

	}

	/**
	 * parse getEnduranceWorkoutsForUsers results to endurance workout list
	 */
	public static boolean parseGetEnduranceWorkoutsForUsersResults(JSONObject jsonResult,
			List<CloudWorkout> parsedResults) throws JSONException {

		// Expects results.enduranceWorkoutsForUsers.enduranceWorkoutsForUsers as an array of
		// entries, each with userId and an optional enduranceWorkouts array. A missing required
		// key throws JSONException to the caller.
		if (jsonResult == null)
			throw new NullPointerException("JSON data cannot be null");

		if (parsedResults == null)
			throw new NullPointerException("Workout list cannot be null");

		// When success is false, the method returns false and leaves the list unchanged.
		boolean isSuccess = jsonResult.getBoolean(KEY_SUCCESS);
		if (isSuccess) {
			// get "results" from jsonObject
			JSONObject resultJson = jsonResult.getJSONObject(WorkoutDispatcher.KEY_RESULTS);

			// get "enduranceWorkoutsForUsers" from jsonObject
			resultJson = resultJson.getJSONObject(WorkoutDispatcher.KEY_ENDURANCE_WORKOUTS_FOR_USERS);

			JSONArray enduranceWorkoutsForUsers = resultJson.getJSONArray(WorkoutDispatcher.KEY_ENDURANCE_WORKOUTS_FOR_USERS);

			// Iterations are numbered by order of appearance per workout name, counted across all
			// users together. For example, the names A, B, A receive 1, 1, 2.
			Map<String, Integer> iterationMap = new HashMap<String, Integer>();
			for (int i = 0; i < enduranceWorkoutsForUsers.length(); i++) {

				JSONObject resultJsonObject = enduranceWorkoutsForUsers.getJSONObject(i);

				String uid = resultJsonObject.getString(WorkoutDispatcher.KEY_USER_ID);
				// A null or absent enduranceWorkouts value means that user has no workouts and is
				// skipped.
				if (!resultJsonObject.isNull(WorkoutDispatcher.KEY_ENDURANCE_WORKOUTS)) {

					JSONArray enduranceWorkoutsArray = resultJsonObject
							.getJSONArray(WorkoutDispatcher.KEY_ENDURANCE_WORKOUTS);
					for (int j = 0; j < enduranceWorkoutsArray.length(); j++) {

						JSONObject enduranceWorkoutJson = enduranceWorkoutsArray.getJSONObject(j);
						String workoutName = enduranceWorkoutJson.getString(KEY_WORKOUT_NAME);
						Integer curIteration = iterationMap.get(workoutName);
						if (curIteration == null) {
							curIteration = 1;
						} else {
							curIteration++;
						}
						// iterations are 1 based
						iterationMap.put(workoutName, curIteration);
						// The server's JSON objects are changed in place: the computed iteration
						// and the owning userId are written in before CloudWorkout reads them.
						enduranceWorkoutJson.put(KEY_ITERATION, curIteration);

						enduranceWorkoutJson.put(WorkoutDispatcher.KEY_USER_ID, uid);
						// An entry that fails to parse is skipped but keeps its iteration number,
						// so the numbering of later workouts with the same name does not shift.
						try {
							CloudWorkout cw = new CloudWorkout(enduranceWorkoutJson);
							parsedResults.add(cw);
						} catch (ParseException | IllegalArgumentException e) {
							// workouts that cannot be parsed are skipped
						}
					}
				}

			}
		} else {

			return false;
		}

		return true;
	}


}
