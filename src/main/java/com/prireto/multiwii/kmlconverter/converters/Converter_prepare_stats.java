/*
 * Scans a whole flight log on a background thread and builds a plain-text summary in the inherited
 * Output field. Each line updates running extremes (altitude, GPS speed and satellite count, I2C
 * errors, cycle time, battery voltage, current) and sums for throttle and the eight motors. After
 * the file is closed, the sums are divided by the line count and the text is assembled. Listeners
 * then get stop, progress 100 and stats-ready, or a failure report if anything throws.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.UnitsConverter;

public class Converter_prepare_stats extends Converter {

    public Converter_prepare_stats(Context context, UnitsConverter unitsConverter) {
        super(context, unitsConverter);
    }

    @Override
    public void DoWork(final String InputFile, final int Option) {


        final Logs log = new Logs(InputFile);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendWorkStart();
                    long T = System.currentTimeMillis();

                    log.PrepareToRead();

                    // Sentinels: MinNumSat and MinVbat start high so the first reading replaces
                    // them. MaxAlt starts at 0, so altitude only counts when some reading is
                    // positive.
                    float MaxAlt = 0;
                    float MaxSpeed = 0;
                    int MinNumSat = 999;
                    int MaxNumSat = 0;
                    long[] MotorAvg = new long[8];
                    long ThrottleAvg = 0;
                    int I2CErrorsCount = 0;
                    int MaxCycleTime = 0;
                    int MinVbat = 99999;
                    int MaxAmperage = 0;

                    // Forcing at least one line ensures one read happens and keeps the averages
                    // below from dividing by zero.
                    if (log.D.numberOfLines == 0) log.D.numberOfLines = 1;
                    for (long i = 0; i < log.D.numberOfLines; i++) {

                        if (log.readNextLine() == 0) {
                            // When readNextLine returns 0, the bound grows by one, so the loop
                            // runs one more time and that line still counts in the divisor for the
                            // averages.
                            log.D.numberOfLines++;
                        }


                        if (log.D.imu.alt > MaxAlt) MaxAlt = log.D.imu.alt;

                        // Satellite and speed extremes come only from lines with GPS. With no GPS
                        // line, MinNumSat stays 999 and MaxNumSat stays 0, which suppresses the
                        // GPS section.
                        if (log.D.GPSavailable) {
                            if (MinNumSat > log.D.gps.GPS_numSat) MinNumSat = log.D.gps.GPS_numSat;
                            if (MaxNumSat < log.D.gps.GPS_numSat) MaxNumSat = log.D.gps.GPS_numSat;

                            if (log.D.gps.GPS_speed > MaxSpeed)
                                MaxSpeed = log.D.gps.GPS_speed;
                        }

                        // The largest error count seen is kept, not a sum of counts.
                        if (log.D.info.i2cErrorsCount > I2CErrorsCount)
                            I2CErrorsCount = log.D.info.i2cErrorsCount;

                        if (MinVbat > log.D.battery.VBat)
                            MinVbat = log.D.battery.VBat;


                        if (MaxAmperage < log.D.battery.amperage) {
                            MaxAmperage = log.D.battery.amperage;

                        }

                        if (log.D.info.cycleTime > MaxCycleTime)
                            MaxCycleTime = log.D.info.cycleTime;

                        // The mot array must hold at least eight entries. Every motor slot is
                        // summed on every line, whether or not that motor is used.
                        for (int m = 0; m < 8; m++) {
                            MotorAvg[m] += log.D.motors_servos.mot[m];
                        }

                        ThrottleAvg += log.D.radio.Throttle;


                        if (i % 100 == 0) {
                            sendProgress(map(i, 0, log.D.numberOfLines, 0, 100));
                        }

                    }


                    log.CloseFile();
                    Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - T));


                    Output = "";
                    if (MaxAlt > 0F)
                        Output = "Maximum altitude : " + unitsConverter.Convert_m(MaxAlt) + unitsConverter.getDistanceUnitName() + "\n";

                    // Min and max have met once any line had GPS, whichever line came last.
                    if (MinNumSat <= MaxNumSat) {
                        Output += "Maximum speed : " + unitsConverter.Convert_cm_s(MaxSpeed) + unitsConverter.getSpeedUnitName() + "\n";
                        Output += "Min-Max GPS Satelites : " + String.valueOf(MinNumSat) + "-" + String.valueOf(MaxNumSat) + "\n\n";
                    }

                    // Integer division truncates. For example, a throttle sum of 150050 over 100
                    // lines gives 1500.
                    Output += "Throttle average : " + String.valueOf(ThrottleAvg / log.D.numberOfLines) + "\n\n";

                    for (int m = 0; m < 8; m++) {
                        MotorAvg[m] = MotorAvg[m] / log.D.numberOfLines;
                        // Slots that average to 0 are left out, so unused motor outputs do not
                        // appear.
                        if (MotorAvg[m] > 0)
                            Output += "Motor " + String.valueOf(m + 1) + " average : " + String.valueOf(MotorAvg[m]) + "\n";
                    }

                    Output += "\n";


                    if (MaxAmperage != 0)
                        Output += "Max amperage : " + String.valueOf((float) MaxAmperage / 100) + "A\n";

                    // A minimum of exactly 0 hides the battery line. Otherwise VBat is in tenths,
                    // so 111 prints as 11.1V.
                    if (MinVbat != 0)
                        Output += "Min Battery : " + String.valueOf((float) MinVbat / 10) + "V\n";

                    Output += "\n";


                    Output += "I2C Errors : " + String.valueOf(I2CErrorsCount) + "\n";
                    Output += "Max cycle time : " + String.valueOf(MaxCycleTime) + "us\n";

                    sendWorkStop();
                    sendProgress(100);

                    // Output is fully built before stats-ready is sent, so a receiver reading it
                    // sees the finished text.
                    sendStatsReady();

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
