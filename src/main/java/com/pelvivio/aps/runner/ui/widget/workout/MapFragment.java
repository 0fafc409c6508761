package com.pelvivio.aps.runner.ui.widget.workout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

import android.Manifest;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.location.MapUtils;
import app.permission.PermissionRequest2;
import app.utils.BitmapTinter;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RouteData;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import androidx.core.content.ContextCompat;

/**
 * To use in the summary screen
 */
public class MapFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView snapshotHolder;
    protected boolean mapAvailable;
    private ImageView zoomButton;

    private WorkoutRun workoutRun;

    /**
     * Rendering waits on three separate events: routes finished, map received and view laid out.
     * Each one sets its flag and calls tryRenderMap, so whichever arrives last does the rendering.
     */
    private boolean routesFinished;
    private boolean routesLoaded;
    private boolean mapReady;
    private boolean layoutReady;
    private Disposable routesSubscription;

    /**
     * Holds the markers added by addFlagMarker, so clearMarkers can remove them before flags are
     * placed again.
     */
    private ArrayList markers;
    /**
     * Holds one entry per route segment, null for segments with fewer than two points. The list
     * itself stays null until routes have loaded.
     */
    private ArrayList polylines;
    private int trailColor;

    public interface SnapshotCallback {
        void onDone();
    }

    private void loadRoutes() {
        // Loading needs the map to be available, a received GoogleMap, a workout and no earlier
        // load. Whichever of setWorkoutRun and setupMap comes second starts it.
        if (mapAvailable && googleMap != null && workoutRun != null && !routesLoaded) {
            // Filled by splitSegments on the background thread and read by index in
            // onRoutesLoaded, so its entries line up one to one with the returned segments.
            final List segmentTypes = new ArrayList();
            routesSubscription = deferRouteLoad(segmentTypes)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List>() {
                        /**
                         * Callback for after all the routes are loaded. It will add to the marker queue
                         * as well as routes queue, after that it'll render the marker and draw the routes to the map.
                         * <p/>
                         * Once the data is finished and added to the local queues it will call "markRoutesReady"
                         * to continue on the flow
                         *
                         * @see MapFragment#markRoutesReady()
                         * @see MapFragment#clearMarkers()
                         */
                        @Override
                        public void accept(List routes) {
                            onRoutesLoaded(segmentTypes, routes);
                        }
                    }, new Consumer<Throwable>() {
                        /**
                         * The exception callback for the rxRoutesParts, logs the message and marks the routes finished.
                         *
                         * @param error To be discarded error
                         * @see MapFragment#onRoutesError(Throwable)
                         */
                        @Override
                        public void accept(Throwable error) {
                            FirebaseCrashlytics.getInstance().log("rxRoutesParts handle exception: " + error.getMessage());
                            onRoutesError(error);
                        }
                    });
        }
    }

    private void addFlagMarker(final GoogleMap googleMap, LatLng latlong, int drawableRes, final Trainer trainer) {
        // Skipped when there is no point to mark or when the fragment has no context.
        if (latlong != null && getContext() != null) {
            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(latlong);
            if (trainer == null) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(drawableRes));
            } else {
                // The tint is the current trainer's header colour, the same colour used for the
                // trail.
                int resId = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg();
                int color = ContextCompat.getColor(getContext(), resId);
                Bitmap bitmap = BitmapTinter.loadBitmap(getContext(), drawableRes);
                bitmap = BitmapTinter.tint(bitmap, color);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            markerOptions.anchor(0.5f, 0.5f);
            final Marker marker = googleMap.addMarker(markerOptions);

            markers.add(marker);
        }
    }

    /**
     * Checks if all the requirements are ok to render the Map.
     * <p/>
     * In case everything is ok:
     * 1. Sets to false the zoom icon of the map. See {@link #setZoomIcon(boolean)}
     * 2. Sets the workout data. See {@link #setWorkoutRun(WorkoutRun)}
     * 3. Updates the camera to fit all routes. See {@link MapUtils#cameraBoundsFor(MapView, ArrayList)}
     */
    private void tryRenderMap() {
        // setWorkoutRun calls loadRoutes again, but once routesLoaded is true that call does not
        // start another load.
        if (routesFinished && mapReady && layoutReady) {
            setZoomIcon(false);
            setWorkoutRun(workoutRun);
            final CameraUpdate cameraUpdate;
            // Without loaded polylines, the camera falls back to the fixed view from
            // usCameraUpdate.
            if (polylines != null) {
                cameraUpdate = MapUtils.cameraBoundsFor(mapView, polylines);
            } else {
                cameraUpdate = MapUtils.usCameraUpdate();
            }
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Returns the major OpenGL ES version from the system feature with a null name, which carries
     * reqGlEsVersion. The major part is the upper 16 bits, so 0x00030002 gives 3. Falls back to 1
     * when the version is undefined or no such feature is listed.
     */
    private static int getGlVersion(final Context context) {
        int glVersion = 1;
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo config : featureInfos) {
                if (config.name == null) {
                    glVersion = config.reqGlEsVersion;
                    if (glVersion == FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        glVersion = 1;
                    } else {
                        glVersion = (glVersion & 0xffff0000) >> 16;
                    }
                    return glVersion;
                }

            }
        }
        return glVersion;
    }

    /**
     * Creates an observable from RouteData if it has data, otherwise creates
     * an observable with 'null'
     *
     * @param segmentTypes list that receives the type of each route segment.
     * @return RouteData in Observable form
     */
    private ObservableSource createRouteObservable(final List segmentTypes) {
        final ObservableSource retval;
        final RouteData routeData = workoutRun.getRouteData();
        // Reached through deferRouteLoad, so the route data is read and split only on
        // subscription, on the subscribeOn scheduler.
        if (routeData.hasData(getContext())) {
            retval = Observable.just(MapUtils.splitSegments(routeData.toWaypoints
                    (getContext(), 35.0f, 0.0f), 35.0, segmentTypes));
        } else {
            retval = Observable.just(new ArrayList());
        }
        return retval;
    }

    private Observable deferRouteLoad(final List segmentTypes) {
        return Observable.defer(() -> createRouteObservable(segmentTypes));
    }

    public int getLayoutRes() {
        return R.layout.fragment_workout_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Unsubscribes from rxRoutesParts to prevent any leak.
     */
    @Override
    public void onDestroyView() {
        // Disposing keeps a late route result from reaching a destroyed view. The readiness flags
        // are reset so the next view has to report map and layout again.
        if (routesSubscription != null && !routesSubscription.isDisposed()) {
            routesSubscription.dispose();
            routesSubscription = null;
        }
        layoutReady = false;
        mapReady = false;
        mapView.onDestroy();
        super.onDestroyView();
    }

    private void onZoomClick(final View.OnClickListener onZoomClickListener, final View view) {
        onZoomClickListener.onClick(zoomButton);
    }

    @Override
    public void onGlobalLayout() {
        if (getView() != null && getView().getViewTreeObserver() != null) {
            // Removed on the first call so layout readiness is reported only once.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            layoutReady = true;
            tryRenderMap();
        }
    }

    /**
     * Keeps the ready map and sets it up with {@link #setupMap()}
     *
     * @param googleMap the ready map
     */
    private void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap();
    }

    /**
     * Shows the snapshot in {@link #snapshotHolder} while the callback runs, then clears it.
     */
    private void onSnapshotReady(SnapshotCallback snapshotCallback, Bitmap snapshotBitmap) {
        Objects.toString(snapshotBitmap);
        // A null bitmap means the callback is never called. The bitmap sits in the holder only
        // while onDone runs, so the callback must use the holder synchronously.
        if (snapshotBitmap != null) {
            snapshotHolder.setImageBitmap(snapshotBitmap);
            snapshotCallback.onDone();
            snapshotHolder.setImageBitmap(null);
        }
    }

    /**
     * Gets invoked from {@link #loadRoutes()} after the route is loaded. This method will do
     * several things:
     * 1. Iterate the routes to be loaded and add the polylines for each of them.
     * 2. Clear the markers, update upon {@link #clearMarkers()}
     * 3. Add the flag marker for start point. Look forward to {@link #addFlagMarker(GoogleMap, LatLng, int, Trainer)}
     * 4. Add the flag marker for end point. Look forward to {@link #addFlagMarker(GoogleMap, LatLng, int, Trainer)}
     * 5. Mark the routes ready for rendering {@link #markRoutesReady()}
     */
    private void onRoutesLoaded(final List segmentTypes, final List routes) {
        final LatLng start;
        final LatLng end;
        polylines = new ArrayList();
        if (routes == null) {
            start = null;
            end = null;
        } else {
            LatLng first = null;
            LatLng last = null;
            for (int index = 0; index < routes.size(); index++) {
                final List<LatLng> route = (List<LatLng>) routes.get(index);
                final Polyline polyline;
                // A segment with fewer than two points draws nothing but still adds a null entry,
                // which keeps polylines aligned with segmentTypes by index.
                if (route != null && route.size() > 1) {
                    // start is the first point of the first drawable segment, and end is the last
                    // point of the last one.
                    if (first == null) {
                        first = route.get(0);
                    }
                    last = route.get(route.size() - 1);
                    final boolean dotted = (Integer) segmentTypes.get(index) == -101
                            || (Integer) segmentTypes.get(index) == -100;
                    polyline = MapUtils.addPolyline(googleMap, route.toArray(new LatLng[route.size()]),
                            trailColor,
                            20.0f,
                            dotted);
                } else {
                    polyline = null;
                }
                polylines.add(polyline);
            }
            start = first;
            end = last;
        }

        // Each flag is two markers at one point: an untinted background, then the flag tinted with
        // the trainer colour. clearMarkers runs first so a repeated load does not stack flags.
        if (routes != null) {
            final Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            clearMarkers();
            addFlagMarker(googleMap, start, R.drawable.ic_map_flag_bg, null);
            addFlagMarker(googleMap, start, R.drawable.ic_map_flag_start, trainer);

            addFlagMarker(googleMap, end, R.drawable.ic_map_flag_bg, null);
            addFlagMarker(googleMap, end, R.drawable.ic_map_flag_finish, trainer);
        }

        // Set even when routes is null, so loadRoutes will not try again until onViewCreated
        // resets it.
        routesLoaded = true;

        markRoutesReady();
    }

    /**
     * Setup the config for the map, partly depending on the location permission, and its
     * UI settings.
     *
     * After ui is set, it will marked as ready with {@link #markMapReady()}. Once the map is ready
     * it'll call {@link #loadRoutes()}
     *
     * @see #markMapReady()
     */
    private void setupMap() {
        final boolean hasPermission = PermissionRequest2.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        googleMap.setMyLocationEnabled(hasPermission);
        googleMap.setTrafficEnabled(false);
        googleMap.setMaxZoomPreference(16f);
        final UiSettings settings = googleMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setZoomControlsEnabled(false);
        // The map is marked ready before loading starts. If workoutRun is not set yet, loadRoutes
        // does nothing and the load waits for setWorkoutRun.
        markMapReady();
        loadRoutes();
    }

    private void markRoutesReady() {
        routesFinished = true;
        tryRenderMap();
    }

    private void onRoutesError(Throwable error) {
        routesFinished = true;
        routesLoaded = true;
        Objects.toString(error);
        tryRenderMap();
    }

    /**
     * Marks the map ready, on top of that we call {@link #tryRenderMap()}
     */
    private void markMapReady() {
        mapReady = true;
        tryRenderMap();
    }

    /**
     * This method is invoked from {@link #onViewCreated(View, Bundle)} after the mapview is set up.
     * <p/>
     * It requests the map asynchronously; {@link #onMapReady(GoogleMap)} receives it.
     */
    private void requestMap() {
        // Cleared so loadRoutes and takeSnapshot wait for the map delivered to onMapReady.
        googleMap = null;
        mapView.getMapAsync(this::onMapReady);
    }

    /**
     * Instantiates the google maps components, such as {@link MapView}, and requests the map
     * when it is available.
     *
     * @param view               the fragment's view
     * @param savedInstanceState needed for maps {@link MapView#b(Bundle)}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markers = new ArrayList();
        final int colorId = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg();
        trailColor = ContextCompat.getColor(getContext(), colorId);

        zoomButton = (ImageView) view.findViewById(R.id.action_zoom);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // Restored from the same "mapData" key that onSaveInstanceState writes.
        final Bundle mapData = savedInstanceState != null ? savedInstanceState.getBundle("mapData") :
                null;
        mapView.onCreate(mapData);
        // The readiness flags start false for each new view. Readiness reported by an earlier view
        // does not carry over.
        routesFinished = false;
        mapReady = false;
        layoutReady = false;

        snapshotHolder = (ImageView) view.findViewById(R.id.map_snapshot_holder);

        // Below OpenGL ES 2, or without a successful Play services result, the map stays
        // unavailable. In that case loadRoutes never runs, routesFinished stays false and
        // tryRenderMap never renders.
        if (getGlVersion(getContext()) < 2) {
            mapAvailable = false;
        } else {
            routesLoaded = false;

            // Check if GooglePlayServices is available prior to creating the map
            try {
                if (MapsInitializer.initialize(getContext()) == ConnectionResult.SUCCESS) {
                    mapAvailable = true;
                    requestMap();
                } else {
                    mapAvailable = false;
                }
            } catch (Exception e) {
                mapAvailable = false;
            }
        }

        // View may have already been laid out
        if (getView() == null || getView().getWidth() == 0 || getView().getHeight() == 0) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            layoutReady = true;
        }
    }

    public void setWorkoutRun(WorkoutRun workoutRun) {
        this.workoutRun = workoutRun;
        loadRoutes();
    }

    /**
     * A null listener leaves the current one in place.
     */
    public void setZoomClickListener(final View.OnClickListener onZoomClickListener) {
        if (onZoomClickListener != null) {
            zoomButton.setOnClickListener((view) -> onZoomClick(onZoomClickListener, view));
        }
    }

    /**
     * true shows the zoom-in icon, and tryRenderMap resets the icon to zoom-out.
     */
    public void setZoomIcon(boolean enlarge) {
        int drawableRes = enlarge ? R.drawable.ic_zoomin : R.drawable.ic_zoomout;
        zoomButton.setImageResource(drawableRes);
    }

    public void takeSnapshot(final SnapshotCallback snapshotCallback) {
        Objects.toString(googleMap);
        // Before the map is received nothing happens, and the callback is never called.
        if (googleMap != null) {
            googleMap.snapshot((snapshotBitmap) -> onSnapshotReady(snapshotCallback, snapshotBitmap));
        }
    }

    /**
     * Clean all the markers added to the map.
     */
    private void clearMarkers() {
        // Markers are removed from the map before the list is cleared, so none stay on screen
        // without being tracked.
        if (markers != null && !markers.isEmpty()) {
            for (Object markerObject : markers) {
                final Marker marker = (Marker) markerObject;
                if (marker != null) {
                    marker.remove();
                }
            }
            markers.clear();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final Bundle mapData = new Bundle();
        // An empty bundle is still stored when there is no map view, so a restore always finds the
        // key.
        if (mapView != null) {
            mapView.onSaveInstanceState(mapData);
        }
        outState.putBundle("mapData", mapData);
        super.onSaveInstanceState(outState);
    }
}
