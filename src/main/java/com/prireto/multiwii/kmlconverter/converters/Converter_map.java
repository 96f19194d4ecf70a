/*
 * Turns a flight log into map data on a background thread and writes no file. It keeps a record
 * only when its timestamp is more than 500 ms past the last kept one. Each kept point goes into
 * one full-track polyline and into the current segment of a list of polylines. A new segment,
 * coloured by GPS mode, starts whenever the mode changes. Distance between kept points is summed
 * along the way. Output carries a total-distance text, and sendMapReady tells listeners to read
 * the inherited polyline fields.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.NavStatusClass;
import com.prireto.multiwii.kmlconverter.UnitsConverter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Converter_map extends Converter {

    public Converter_map(Context c, UnitsConverter uc) {
        super(c, uc);
    }

    /**
     * Minimum gap between kept points; it is static and not final, so any change applies to every
     * instance.
     */
    private static int SMALLEST_TIME_INTERVAL = 500; // in msec

    @Override
    public void DoWork(String logFileName, int flags) {
        final Logs log = new Logs(logFileName);
        Thread thread1 = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    sendWorkStart();

                    File f = new File(log.path);
                    String fileName = f.getName();

                    long time = System.currentTimeMillis();

                    log.PrepareToRead();

                    // Both inherited fields are replaced at the start of each run, so a listener
                    // must read them after sendMapReady and not keep older references.
                    polyline = new PolylineOptions();

                    polylines = new ArrayList<PolylineOptions>();

                    // -99 matches no GPS mode, so the first kept point always opens a segment.
                    int currentGPSMode = -99;

                    long lastTimeStamp = 0;

                    Location lastLocation = null;
                    Location currentLocation = new Location("currentLocation");

                    float distance = 0;
                    Random rand = new Random();

                    if (log.D.numberOfLines == 0) {
                        log.D.numberOfLines = 1; //for division
                    }

                    for (long h = 0; h < log.D.numberOfLines; h++) {
                        if (log.readNextLine() == 0) {
                            // When readNextLine returns 0 the bound grows by one, so that
                            // iteration does not count against the line total and the loop runs
                            // once more.
                            log.D.numberOfLines++;
                        }


                        // lastTimeStamp starts at 0, so the first record is kept only if its
                        // timestamp exceeds 500.
                        if (log.D.info.timestamp > lastTimeStamp + SMALLEST_TIME_INTERVAL) {
                            // Degrees times 10^7 divided in double precision, e.g. 473977420
                            // becomes 47.397742.
                            LatLng point = new LatLng(log.D.gps.GPS_latitude / Math.pow(10, 7), log.D.gps.GPS_longitude / Math.pow(10, 7));

                            // accumulate distance from the previous point
                            if (lastLocation == null) {
                                lastLocation = new Location("lastlocation");
                                lastLocation.setLatitude(point.latitude);
                                lastLocation.setLongitude(point.longitude);
                            } else {
                                // distanceTo gives metres; the first kept point only seeds
                                // lastLocation, so 2 points 100 m apart add 100.
                                currentLocation.setLatitude(point.latitude);
                                currentLocation.setLongitude(point.longitude);
                                distance += currentLocation.distanceTo(lastLocation);
                                lastLocation.setLatitude(point.latitude);
                                lastLocation.setLongitude(point.longitude);
                            }
                            lastTimeStamp = log.D.info.timestamp;

                            polyline.add(point);
                            // The list is empty until the first mode change, so the first point
                            // reaches a segment only through the mode switch below.
                            if (polylines.size() > 0)
                                polylines.get(polylines.size() - 1).add(point);


                            if (currentGPSMode != log.D.gps.NavStatus.GPSMode) {
                                currentGPSMode = log.D.gps.NavStatus.GPSMode;
                                int color;
                                // RTH and unknown modes share yellow.
                                switch (currentGPSMode) {
                                    case NavStatusClass.GPSMODE_None:
                                        color = Color.CYAN;
                                        break;

                                    case NavStatusClass.GPSMODE_PosHold:
                                        color = Color.GREEN;
                                        break;

                                    case NavStatusClass.GPSMODE_RTH:
                                        color = Color.YELLOW;
                                        break;

                                    case NavStatusClass.GPSMODE_Mission:
                                        color = Color.WHITE;
                                        break;

                                    default:
                                        color = Color.YELLOW;
                                        break;
                                }
                                // The point that ends the previous segment also starts the new
                                // one, so segments of different colours join without a gap.
                                polylines.add(new PolylineOptions().color(color));
                                if (polylines.size() > 0)
                                    polylines.get(polylines.size() - 1).add(point);
                            }

                        }

                        if (h % 100 == 0) {
                            sendProgress(Converter.map(h, 0, log.D.numberOfLines, 0, 100));
                        }
                    }

                    log.CloseFile();
                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));
                    // Converted and then truncated to int, so 1234.9 units shows as 1234.
                    Output = "Total distance:" + String.valueOf((int) (unitsConverter.Convert_m(distance))) + unitsConverter.getDistanceUnitName();
                    sendWorkStop();
                    sendProgress(100);
                    sendMapReady();
                } catch (Exception e) {//Catch exception if any
                    e.printStackTrace();
                    // This converter opens no writer, so only the log is passed on.
                    sendWorkFailed(e, log);
                }
            }

        });


        thread1.start();
    }
}
