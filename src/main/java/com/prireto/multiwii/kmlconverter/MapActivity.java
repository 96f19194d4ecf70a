/*
 * Shows a converted flight on a Google map, with the total distance shown as text above it. The
 * track and the text are read from the App object, which the converter filled before this activity
 * was started. The MapView is created in onCreate and loads its map asynchronously. Every
 * lifecycle callback is forwarded to it, as MapView requires, and onMapReady then draws the lines
 * and fits the camera to them.
 */
package com.prireto.multiwii.kmlconverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the track that Converter_map built, handed over through App, and its total distance.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((TextView) findViewById(R.id.textViewDistance)).setText(((App) getApplication()).Output);
        mapView = findViewById(R.id.mapView);
        // MapView does not follow the activity lifecycle on its own, so this call and the
        // forwarding methods below keep it in step.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    /**
     * Draws one line a GPS-mode run, each already coloured, or the whole track where there are
     * none, and moves the camera over it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        App app = (App) getApplication();
        ArrayList<PolylineOptions> lines = app.polylines;
        // With no GPS-mode runs, the single whole-track line is wrapped in a list, so the loop
        // below handles both cases the same way.
        if (lines == null || lines.isEmpty())
            lines = new ArrayList<>(Collections.singletonList(app.polyline));
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // LatLngBounds.Builder.build throws when no point was included, so this flag lets the
        // camera move be skipped for a track with no points.
        boolean empty = true;
        for (PolylineOptions line : lines) {
            map.addPolyline(line);
            for (LatLng point : line.getPoints()) {
                bounds.include(point);
                empty = false;
            }
        }
        // This newLatLngBounds form takes the screen size explicitly, so it works before the map
        // view has been laid out; 50 is the padding in pixels.
        if (!empty)
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, 50));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity, which is the reverse of onResume; onStop and
        // onDestroy follow the same order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
