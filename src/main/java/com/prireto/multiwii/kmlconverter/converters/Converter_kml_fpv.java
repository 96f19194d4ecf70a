/*
 * Converts a flight log into a first-person KML tour, zipped into "name.fpv.kmz" on a background
 * thread. The loop uses the same kept-record rule as the GPX converter: a new position and more
 * than 300 ms since the last written point. For each kept record it fills the Body template with
 * position, heading, roll, camera tilt, the duration since the previous point and a time. Header
 * and footer wrap these filled blocks. The KML is then zipped by ToKMZ and deleted, and Output
 * carries the archive path for sendConvertedFileReady.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Converter_kml_fpv extends Converter {

    public Converter_kml_fpv(Context c, UnitsConverter uc) {
        super(c, uc);
    }

    @Override
    public void DoWork(String logFileName, int flags) {
        final Logs log = new Logs(logFileName);
        Thread thread1 = new Thread(new Runnable() {

            @Override
            public void run() {
                BufferedWriter out = null;
                try {
                    sendWorkStart();

                    // The pattern keeps up to 60 decimals with no grouping, and it uses the
                    // default locale's decimal sign, so each result below has any comma replaced
                    // by a dot.
                    DecimalFormat degrees = new DecimalFormat("0.############################################################");

                    int lastLat = 0;
                    int lastLon = 0;

                    String head_;
                    String roll_;
                    String pitch_;


                    // Body is filled afresh from the unchanged template for every kept record;
                    // each #...# placeholder it contains gets that record's value.
                    String Header = Files.LoadFileToString(context, R.raw.start_kml_first_person);

                    String Body = Files.LoadFileToString(context, R.raw.mid_kml_first_person);


                    String Footer = Files.LoadFileToString(context, R.raw.end_kml_first_person);

                    File f = new File(log.path);
                    String fileName = f.getName();
                    fileName = fileName.replace(Folders.LOGS_EXTENSION, "kml");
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

                                // A 300 ms minimum gap from the last written point, not from the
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


                                    //heading
                                    if (log.D.imu.head < 0) {
                                        //add 360 to angle to make it 0-360 instead of -180 180
                                        head_ = degrees.format(log.D.imu.head + 360).replace(",", ".");
                                    } else {
                                        // Non-negative headings pass through unchanged; a heading
                                        // of -90 took the branch above and became 270.
                                        head_ = degrees.format(log.D.imu.head).replace(",", ".");
                                    }


                                    //camera tilt: 90 means looking at the horizon
                                    pitch_ = degrees.format(-log.D.imu.angy + 90.0F).replace(",", ".");
                                    // Roll is the negated angx, so 15 gives "-15"; by the tilt
                                    // line above, an angy of 10 gives 80.
                                    roll_ = degrees.format(-log.D.imu.angx).replace(",", ".");

                                    Date date = new Date(log.D.info.timestamp);
                                    // No time zone is set, so the time is in the device's default
                                    // zone with its offset appended, unlike the UTC times of the
                                    // other converters.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                                    String time_ = sdf.format(date);
                                    String coord_FML = Body.replace("#LON#", lon);
                                    coord_FML = coord_FML.replace("#LAT#", lat);
                                    coord_FML = coord_FML.replace("#ALT#", alt);
                                    coord_FML = coord_FML.replace("#HEAD#", head_);
                                    coord_FML = coord_FML.replace("#ROLL#", roll_);
                                    coord_FML = coord_FML.replace("#TILT#", pitch_);
                                    // Seconds since the previous written point, e.g. a 450 ms gap
                                    // gives "0.45".
                                    coord_FML = coord_FML.replace("#DUR#", String.valueOf((float) (log.D.info.timestamp - lastTimeStamp) / 1000));
                                    coord_FML = coord_FML.replace("#TIME#", time_);
                                    out.write(coord_FML);

                                    // Updated only after writing, so the next gap and duration are
                                    // measured from this point.
                                    lastTimeStamp = log.D.info.timestamp;
                                    lastLat = log.D.gps.GPS_latitude;
                                    lastLon = log.D.gps.GPS_longitude;
                                }
                            }

                            if (h % 100 == 0) {
                                sendProgress(Converter.map(h, 0, log.D.numberOfLines, 0, 100));
                            }
                        }
                    }

                    log.CloseFile();

                    out.write(Footer);

                    // The writer must be closed before zipping so that no buffered text is lost;
                    // the delete after ToKMZ runs only if zipping succeeded.
                    out.close();

                    ToKMZ(convertedFileName);

                    (new File(convertedFileName)).delete();


                    // Matches the name ToKMZ writes: "flight.kml" becomes "flight.fpv.kmz".
                    convertedFileName = convertedFileName.replace("kml", "fpv.kmz");
                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));

                    sendWorkStop();
                    sendProgress(100);
                    Output = convertedFileName;
                    sendConvertedFileReady();
                } catch (Exception e) {//Catch exception if any
                    e.printStackTrace();
                    sendWorkFailed(e, log, out);
                }
            }

        });


        thread1.start();
    }

    /**
     * Zips the single KML into "name.fpv.kmz"; the entry keeps the .kml name. An IO error goes to
     * the caller, which then keeps the KML.
     */
    void ToKMZ(String filename) throws IOException {

        byte[] buffer = new byte[1024];
        FileInputStream in = null;

        try (FileOutputStream fos = new FileOutputStream(filename.replace("kml", "fpv.kmz"));
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            ZipEntry ze = new ZipEntry((new File(filename)).getName());
            zos.putNextEntry(ze);
            in = new FileInputStream(filename);

            int len;
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            in.close();
            // After a single entry, one closeEntry finishes the archive.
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
