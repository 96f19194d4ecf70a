/*
 * Builds graph data from a flight log on a background thread. The inherited point lists for pitch,
 * roll, altitude, speed, battery and throttle are cleared, then every log line adds one point to
 * each list, keyed by its timestamp minus the log's start time. Only Option 0 fills the lists; any
 * other value just closes the file and reports completion. Listeners get a work-start signal
 * first, then periodic progress, then stop, 100 and graphs-ready, or a failure report if any step
 * throws.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.UnitsConverter;

public class Converter_prepare_graphs extends Converter {
    public Converter_prepare_graphs(Context context, UnitsConverter unitsConverter) {
        super(context, unitsConverter);
    }


    @Override
    public void DoWork(final String InputFile, final int Option) {

        final Logs log = new Logs(InputFile);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Clearing happens inside the worker, so points from an earlier run never mix
                    // with this one.
                    sendWorkStart();
                    pitch.clear();
                    roll.clear();
                    alt.clear();
                    speed.clear();
                    battery.clear();
                    throttle.clear();

                    long T = System.currentTimeMillis();

                    log.PrepareToRead();

                    if (Option == 0) {

                        int K = (int) (log.D.numberOfLines / 1000);
                        Log.d("aaa", String.valueOf(log.D.numberOfLines) + "   " + String.valueOf(K));
                        // every line is sampled
                        K = 1;

                        for (long i = 0; i < log.D.numberOfLines; i++) {
                            log.readNextLine();
                            // Progress is sent only every 100 lines, passing the line index and
                            // its range 0..numberOfLines to map with a target of 0..100.
                            if (i % 100 == 0)
                                sendProgress(map(i, 0, log.D.numberOfLines, 0, 100));

                            if (Option == 0 && i % K == 0) {
                                long time = log.D.info.timestamp - log.D.starttime;
                                pitch.add(new GraphIntegerPoint(time, (int) log.D.imu.angx));
                                roll.add(new GraphIntegerPoint(time, (int) log.D.imu.angy));
                                alt.add(new GraphFloatPoint(time, unitsConverter.Convert_m(log.D.imu.alt)));
                                speed.add(new GraphFloatPoint(time, unitsConverter.Convert_cm_s(log.D.gps.GPS_speed)));
                                // VBat is stored in tenths, so a raw 126 becomes 12.6 on the
                                // graph.
                                battery.add(new GraphFloatPoint(time, (float) log.D.battery.VBat / 10));
                                throttle.add(new GraphIntegerPoint(time, log.D.radio.Throttle));

                                OutOption = 0;
                            }
                        }
                    }


                    log.CloseFile();


                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - T));

                    // The lists are complete before graphs-ready is sent, so a receiver can read
                    // them straight away.
                    sendWorkStop();
                    sendProgress(100);

                    sendGraphsReady();


                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    sendWorkFailed(e, log);
                }

            }
        });
        thread.start();


    }


}
