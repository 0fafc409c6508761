/*
 * Shows an event's location as a fixed map preview with a marker, plus an address line; tapping
 * the address or the map opens the location in an external maps app. newInstance stores the
 * coordinates and address parts in the arguments bundle, onViewCreated binds the views and starts
 * the MapView, and readArguments then fills the address text and requests the map asynchronously.
 * When the map arrives, onMapReady places the marker at the stored coordinates. Lifecycle
 * callbacks are forwarded to the MapView, which depends on them to run.
 */
package app.ui.event;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvivio.aps.tenk.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class MapFragment2 extends Fragment {

    /**
     * Set in onViewCreated; the lifecycle callbacks below that forward to it rely on the view
     * having been created.
     */
    MapView mapView;
    private TextView addressView;
    /**
     * Filled in readArguments; both stay 0.0 when the arguments are absent or lack the keys.
     */
    double latitude;
    double longitude;

    /**
     * Null until the asynchronous map callback delivers the map.
     */
    private GoogleMap googleMap;

    // Joins the non-empty parts with ", ".
    private String formatAddress(String address, String city, String state) {
        // Example: ("12 Main St", "", "Springfield") gives "12 Main St, Springfield", and all
        // three empty gives "". The hasText flag keeps a separator from leading the result.
        StringBuilder sb = new StringBuilder();
        boolean hasText = false;
        if (!TextUtils.isEmpty(address)) {
            sb.append(address);
            hasText = true;
        }
        if (!TextUtils.isEmpty(city)) {
            if (hasText) {
                sb.append(", ");
            }
            sb.append(city);
            hasText = true;
        }
        if (!TextUtils.isEmpty(state)) {
            if (hasText) {
                sb.append(", ");
            }
            sb.append(state);
        }
        return sb.toString();
    }

    private void onAddressClicked(View v) {
        openMapsApp();
    }

    private void onMapClicked(LatLng latLng) {
        openMapsApp();
    }

    /**
     * Gestures are disabled so the map stays a fixed preview; taps go through the click listener
     * to the external maps app instead.
     */
    private void onMapReady(GoogleMap map) {
        this.googleMap = map;
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setOnMapClickListener(this::onMapClicked);
        LatLng pos = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(pos));
        // Centres the camera on the marker at zoom level 12 and animates there from the map's
        // starting position.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(pos)
                .zoom(12)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The argument keys here must match the ones read in readArguments.
     */
    public static MapFragment2 newInstance(String address, String city, String state, double latitude, double longitude) {
        MapFragment2 fragment = new MapFragment2();
        Bundle args = new Bundle();
        args.putDouble("args.event.latitude", latitude);
        args.putDouble("args.event.longitude", longitude);
        args.putString("args.event.address", address);
        args.putString("args.event.city", city);
        args.putString("args.event.state", state);
        fragment.setArguments(args);
        return fragment;
    }

    // Opens the event location in an external maps app.
    private void openMapsApp() {
        // Locale.ENGLISH forces '.' as the decimal separator, and %f prints six decimals, so 52.5,
        // 13.4 becomes "geo:52.500000, 13.400000?q=52.500000,13.400000"; the q part asks for a pin
        // at the same point.
        String uri = String.format(Locale.ENGLISH, "geo:%f, %f?q=%f,%f", latitude, longitude, latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        getContext().startActivity(intent);
    }

    /**
     * Uses addressView and mapView, so it must run after both are bound; with no arguments,
     * neither the text nor the map is set up.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            latitude = arguments.getDouble("args.event.latitude");
            longitude = arguments.getDouble("args.event.longitude");
            String strAddress = arguments.getString("args.event.address");
            String strCity = arguments.getString("args.event.city");
            String strRegion = arguments.getString("args.event.state");
            // Missing address parts come back as null and formatAddress skips them.
            addressView.setText(formatAddress(strAddress, strCity, strRegion));
            initMap();
        }
    }

    private void initMap() {
        // The map arrives later through onMapReady, by which time the coordinates have already
        // been read.
        mapView.getMapAsync(this::onMapReady);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_fragment_event_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressView = view.findViewById(R.id.tv_event_address);
        addressView.setOnClickListener(this::onAddressClicked);
        mapView = view.findViewById(R.id.mapView);
        // The MapView needs onCreate with the saved state before getMapAsync is called in
        // readArguments; onResume is also called here so the map is active as soon as the view
        // exists.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // Any failure while initializing the maps library is ignored, and setup carries on.
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        } catch (Exception exes) {
        }
        // Must come last, because it uses both views bound above.
        readArguments();
    }

}
