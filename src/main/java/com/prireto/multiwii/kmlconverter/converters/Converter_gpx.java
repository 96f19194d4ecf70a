/*
 * Converts a flight log into a GPX track on a background thread, writing to the converted-logs
 * folder a file named after the log with its extension replaced by "gpx". The worker wraps the
 * start and stop templates around one trkpt element per kept record. A record is kept when its
 * position differs from the last kept one and its timestamp is more than 300 ms after it.
 * Progress, completion and failure go out through the inherited send* calls. Output is set to the
 * file path before sendConvertedFileReady, so a listener can read it then.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Files;
import com.prireto.multiwii.kmlconverter.Folders;
import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.R;
import com.prireto.multiwii.kmlconverter.UnitsConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Converter_gpx extends Converter {

    public Converter_gpx(Context c, UnitsConverter uc) {
        super(c, uc);
    }

    @Override
    public void DoWork(String logFileName, int flags) {
        // DoWork returns as soon as the thread starts; the caller learns of the result only
        // through the send* calls made from the worker.
        final Logs log = new Logs(logFileName);
        Thread thread1 = new Thread(new Runnable() {

            @Override
            public void run() {
                BufferedWriter out = null;
                try {
                    sendWorkStart();

                    DecimalFormat degrees = new DecimalFormat("0.############################################################");

                    // Both start at 0, so the first record after the seeding one counts as moved
                    // unless it lies exactly at 0,0.
                    int lastLat = 0;
                    int lastLon = 0;

                    String Header = Files.LoadFileToString(context, R.raw.start_gpx);

                    String Footer = Files.LoadFileToString(context, R.raw.stop_gpx);

                    File f = new File(log.path);
                    String fileName = f.getName();
                    fileName = fileName.replace(Folders.LOGS_EXTENSION, "gpx");
                    String convertedFileName = Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/" + fileName;
                    FileWriter fstream = new FileWriter(convertedFileName);
                    out = new BufferedWriter(fstream);

                    out.write(Header);
                    String lon;
                    String lat;
                    String alt;
                    long time = System.currentTimeMillis();
                    long lastTimeStamp = 0;

                    log.PrepareToRead();
                    if (log.D.numberOfLines == 0) {
                        log.D.numberOfLines = 1; //for division
                    }

                    for (long h = 0; h < log.D.numberOfLines; h++) {
                        // When readNextLine returns 0 the bound grows by one, so that iteration
                        // does not count against the line total and the loop runs once more.
                        if (log.readNextLine() == 0) {
                            log.D.numberOfLines++;
                        }


                        // The first record only seeds lastTimeStamp and writes nothing; while
                        // timestamps read as 0 this branch keeps repeating.
                        if (lastTimeStamp == 0) {
                            lastTimeStamp = log.D.info.timestamp;
                        } else {
                            if (lastLat != log.D.gps.GPS_latitude || lastLon != log.D.gps.GPS_longitude) {

                                // Date reads the timestamp as milliseconds, so 300 means a 300 ms
                                // gap, measured from the last written point and not from the
                                // previous record.
                                if (log.D.info.timestamp - lastTimeStamp > 300) {


                                    // Raw coordinates are degrees times 10^7, so 473977420 becomes
                                    // 47.397742.
                                    lon = String.valueOf((float) log.D.gps.GPS_longitude / 10000000);
                                    lat = String.valueOf((float) log.D.gps.GPS_latitude / 10000000);
                                    alt = String.valueOf(log.D.imu.alt);
                                    lon = lon.replace(",", ".");
                                    lat = lat.replace(",", ".");
                                    alt = alt.replace(",", ".");

                                    String trackPoint = "\n<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">\n";
                                    trackPoint += "<ele>" + alt + "</ele>\n";
                                    Date date = new Date(log.D.info.timestamp);
                                    // Formatted in UTC with a literal Z and milliseconds, e.g.
                                    // "...T12:00:05.250Z".
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    String time_ = sdf.format(date);
                                    trackPoint += "<time>" + time_ + "</time>\n";
                                    trackPoint += "</trkpt>";
                                    out.write(trackPoint);

                                    lastTimeStamp = log.D.info.timestamp;
                                    lastLat = log.D.gps.GPS_latitude;
                                    lastLon = log.D.gps.GPS_longitude;
                                }
                            }

                            // Progress is sent every 100th iteration, but only from this branch,
                            // so seeding iterations report nothing.
                            if (h % 100 == 0) {
                                sendProgress(Converter.map(h, 0, log.D.numberOfLines, 0, 100));
                            }
                        }
                    }

                    log.CloseFile();

                    out.write(Footer);

                    out.close();
                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));

                    sendWorkStop();
                    sendProgress(100);
                    Output = convertedFileName;
                    sendConvertedFileReady();
                } catch (Exception e) {//Catch exception if any
                    e.printStackTrace();
                    // out is still null if the failure happened before the output file was opened.
                    sendWorkFailed(e, log, out);
                }
            }

        });


        thread1.start();
    }
}
