package com.prireto.multiwii.kmlconverter;

import android.app.Application;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Carries the map converter's results from MainActivity to MapActivity.
 */
public class App extends Application {
	public PolylineOptions polyline;
	public ArrayList<PolylineOptions> polylines;
	public String Output;
}
