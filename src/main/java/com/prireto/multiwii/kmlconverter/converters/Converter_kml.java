/*
 * Converts a flight log into a KMZ archive on a background thread. Two KML files are written side
 * by side. The main one holds a plain coordinate path followed by placemarks for the highest
 * altitude and the top speed. The second one holds a gx:Track of timestamped coordinates. Every
 * record whose position differs from the last written one adds a point to both. After the loop
 * both files are closed, zipped by ToKMZ into a ".kmz" and deleted. Output then carries the
 * archive path for sendConvertedFileReady. Failures go to sendWorkFailed with both writers.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Converter_kml extends Converter {

    public Converter_kml(Context c, UnitsConverter uc) {
        super(c, uc);
    }

    @Override
    public void DoWork(String logFileName, int flags) {
        final Logs log = new Logs(logFileName);
        Thread thread1 = new Thread(new Runnable() {

            @Override
            public void run() {
                BufferedWriter out = null;
                BufferedWriter outgx = null;
                try {
                    sendWorkStart();
                    DecimalFormat degrees = new DecimalFormat("0.############################################################");

                    // The maxima start at 0 with empty positions, so if no record rises above 0
                    // the placemark placeholders are filled with empty coordinates.
                    float max_alt = 0;
                    float max_speed = 0;
                    String max_alt_longitude = "";
                    String max_alt_latitude = "";
                    String speedPlacemark_altitude = "";
                    String speedPlacemark_longitude = "";
                    String speedPlacemark_latitude = "";
                    int lastLat = 0;
                    int lastLon = 0;

                    String Header = Files.LoadFileToString(context, R.raw.start3);
                    // The mid3 template must contain #PATH#: Middle[0] is written before the
                    // coordinate list and Middle[1] after it; without the marker Middle[1] throws
                    // and the run ends in sendWorkFailed.
                    String[] Middle = Files.LoadFileToString(context, R.raw.mid3).split("#PATH#");

                    String Footer = Files.LoadFileToString(context, R.raw.end3);

                    File f = new File(log.path);
                    String fileName = f.getName();
                    fileName = fileName.replace(Folders.LOGS_EXTENSION, "kml");
                    String convertedFileName = Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/" + fileName;


                    // For example ".../flight.kml" becomes ".../flightgx.kml"; ToKMZ derives the
                    // same name with the same replace, so the two must stay in step.
                    String convertedFileName_gxTrack = convertedFileName.replace(".kml", "gx.kml");
                    FileWriter fstream = new FileWriter(convertedFileName);
                    out = new BufferedWriter(fstream);


                    //Write begining of file
                    out.write(Header.replace("#NAME#", (new File(convertedFileName)).getName()).replace("#GXKMLFILE#", (new File(convertedFileName_gxTrack)).getName()));
                    // The header got bare file names, not paths, for #NAME# and #GXKMLFILE#, so
                    // the link to the gx file still resolves inside the archive.
                    out.write(Middle[0]);


                    //Create gx file
                    FileWriter fstreamgx = new FileWriter(convertedFileName_gxTrack);
                    outgx = new BufferedWriter(fstreamgx);
                    String gxTrackHeader = Files.LoadFileToString(context, R.raw.start3gx);
                    outgx.write(gxTrackHeader);

                    String lon;
                    String lat;
                    String alt;
                    long time = System.currentTimeMillis();
                    long now = 0;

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

                        // Unlike the GPX and first-person converters, no minimum time gap applies:
                        // any change of position writes a point to both files.
                        if (lastLat != log.D.gps.GPS_latitude || lastLon != log.D.gps.GPS_longitude) {
                            now = log.D.info.timestamp;
                            lastLat = log.D.gps.GPS_latitude;
                            lastLon = log.D.gps.GPS_longitude;

                            lon = String.valueOf((float) log.D.gps.GPS_longitude / 10000000);
                            lat = String.valueOf((float) log.D.gps.GPS_latitude / 10000000);
                            alt = String.valueOf(log.D.imu.alt);
                            lon = lon.replace(",", ".");
                            lat = lat.replace(",", ".");
                            alt = alt.replace(",", ".");

                            // A strict > keeps the earliest record on a tie; the position is saved
                            // as the already formatted strings.
                            if (log.D.imu.alt > max_alt) {
                                max_alt = log.D.imu.alt;
                                max_alt_longitude = lon;
                                max_alt_latitude = lat;

                            }

                            if (log.D.gps.GPS_speed > max_speed) {
                                max_speed = log.D.gps.GPS_speed;
                                speedPlacemark_altitude = alt;
                                speedPlacemark_longitude = lon;
                                speedPlacemark_latitude = lat;
                            }

                            // One "lon,lat,alt " triple per line, longitude first as KML expects,
                            // e.g. "8.5417,47.3769,412.5 ".
                            String coord = lon.concat(",").concat(lat).concat(",").concat(alt).concat(" ");
                            out.append(coord + "\n");


                            //prepare point for gx:Track: <when>time</when><gx:coord>lon lat alt</gx:coord>

                            Date date = new Date(log.D.info.timestamp);
                            // The '#' stands in for 'T' and is swapped below, giving
                            // "...ddTHH:mm:ssZ" in UTC without milliseconds.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd#HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String time_ = sdf.format(date);
                            String coord_gxTrack = "<when>" + time_.replace("#", "T") + "Z</when><gx:coord>" + lon + " " + lat + " " + alt + "</gx:coord>\n";
                            outgx.append(coord_gxTrack);
                        }

                        if (h % 100 == 0) {
                            // Progress every 100th iteration, mapped from the position in the line
                            // count onto 0..100.
                            sendProgress(Converter.map(h, 0, log.D.numberOfLines, 0, 100));
                        }
                    }

                    log.CloseFile();
                    //Build KML file
                    out.write(Middle[1]);

                    // "0.##" keeps at most two decimals, e.g. 123.456 becomes "123.46", followed
                    // by the unit name.
                    String max_alt_ = new DecimalFormat("0.##").format(unitsConverter.Convert_m(max_alt)) + unitsConverter.getDistanceUnitName();

                    String max_speed_ = new DecimalFormat("0.##").format(unitsConverter.Convert_cm_s(max_speed)) + unitsConverter.getSpeedUnitName();

                    String S = Files.LoadFileToString(context, R.raw.mid31);
                    // The placemark coordinate uses max_alt as logged, while #ALTALTALT# shows the
                    // converted value with its unit.
                    S = S.replace("#ALTLONLATALT#", max_alt_longitude + "," + max_alt_latitude + "," + String.valueOf(max_alt));
                    S = S.replace("#ALTALTALT#", max_alt_);
                    S = S.replace("#MAXSPEEDLONLATALT#", speedPlacemark_longitude + "," + speedPlacemark_latitude + "," + speedPlacemark_altitude);
                    S = S.replace("#MAXSPEED#", max_speed_);
                    out.write(S);

                    out.write(Footer);


                    // These closing tags are written as a literal and must match what the start3gx
                    // header leaves open.
                    outgx.write("</gx:Track></Placemark></Document></kml>");

                    // Both writers must be closed before zipping, or text still in their buffers
                    // would be missing from the archive.
                    out.close();
                    outgx.close();

                    // The deletes run only if ToKMZ returns normally; an exception skips them and
                    // leaves the KML files on disk.
                    ToKMZ(convertedFileName);

                    (new File(convertedFileName)).delete();
                    (new File(convertedFileName_gxTrack)).delete();


                    // Same replace as ToKMZ, so Output names the archive actually written; every
                    // "kml" in the full path is replaced, in both places alike.
                    convertedFileName = convertedFileName.replace("kml", "kmz");
                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));

                    sendWorkStop();
                    sendProgress(100);
                    Output = convertedFileName;
                    sendConvertedFileReady();

                } catch (Exception e) {//Catch exception if any
                    e.printStackTrace();
                    // Either writer may still be null, depending on how far the run got.
                    sendWorkFailed(e, log, out, outgx);
                }
            }

        });


        thread1.start();
    }


    /**
     * Zips the KML and its gx file into a KMZ beside them. Entries use bare file names, so the
     * #GXKMLFILE# reference resolves inside the archive. An IO error goes to the caller, which then
     * keeps the KML files.
     */
    void ToKMZ(String filename) throws IOException {

        byte[] buffer = new byte[1024];
        FileInputStream in = null;

        try (FileOutputStream fos = new FileOutputStream(filename.replace("kml", "kmz"));
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            ZipEntry ze = new ZipEntry((new File(filename)).getName());
            zos.putNextEntry(ze);
            in = new FileInputStream(filename);

            int len;
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            in.close();

            ze = new ZipEntry((new File(filename.replace(".kml", "gx.kml"))).getName());
            // putNextEntry closes the previous entry itself, so only the last entry needs the
            // explicit closeEntry below.
            zos.putNextEntry(ze);
            in = new FileInputStream(filename.replace(".kml", "gx.kml"));
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
            in.close();

            zos.closeEntry();
            //remember close it
            zos.close();

            System.out.println("Done");

        } finally {
            // On success in is already closed and a second close has no effect; after a failure
            // mid-copy this closes the stream still open.
            if (in != null)
                in.close();
        }
    }
}
