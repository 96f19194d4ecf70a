/*
 * Exports a flight log as a semicolon-separated text table, one row per log record. DoWork starts
 * a worker thread that writes a fixed header. It then reads records through Logs and writes each
 * record's fields in header order, sending a progress percentage every 100 rows. When the table is
 * complete it closes both files, stores the path in Output and sends WORK_STOP, progress 100 and
 * CONVERTED_FILE_READY.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Folders;
import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.UnitsConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class Converter_csv extends Converter {

	public Converter_csv(Context context, UnitsConverter unitsConverter) {
		super(context, unitsConverter);
	}

	@Override
	public void DoWork(final String fullPath, final int option) {

		final Logs log = new Logs(fullPath);

		Thread t = new Thread(new Runnable() {
			public void run() {
				BufferedWriter bufferedWriter = null;

				try {

					sendWorkStart();

					String filename = new File(log.path).getName();
					// The output sits in the converted-logs folder under the input's name, with
					// every occurrence of the log extension string replaced by "csv".
					String fullCsvFilename = Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/" + filename.replace(Folders.LOGS_EXTENSION, "csv");

					bufferedWriter = new BufferedWriter(new FileWriter(fullCsvFilename));

					// The column order here must match the append order below; changing one
					// without the other shifts every later column.
					bufferedWriter
							.append("timestamp;ax;ay;az;gx;gy;gz;heading;magx;magy;magz;vario;alt;angx;angy;GPS lat;GPS lon;GPS NumSat;GPS fix;GPS speed;GPS mode;Radio throttle;Radio pitch;Radio roll;Radio yaw; Radio aux1;Radio aux2;Radio aux3;Radio aux4;RSSI;Vbat;Amperage;M1;M2;M3;M4;M5;M6;M7;M8;S1;S2;S3;S4;S5;S6;S7;S8;i2c Errors;Cycle time;debug1;debug2;debug3;debug4\n");

					long time = System.currentTimeMillis();

					// Must run before the loop, whose bound is read from log.D.numberOfLines after
					// this call.
					log.PrepareToRead();

					// A count of 0 is raised to 1, so at least one read and one row always happen.
					if (log.D.numberOfLines == 0)
						log.D.numberOfLines = 1;
					for (long i = 0; i < log.D.numberOfLines; i++) {

						// A return of 0 raises the bound by one, so that pass does not count
						// against numberOfLines. The row is still written from whatever log.D
						// holds.
						if (log.readNextLine() == 0)
							log.D.numberOfLines++;

						bufferedWriter.append(String.valueOf(log.D.info.timestamp) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.ax) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.ay) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.az) + ";");

						bufferedWriter.append(String.valueOf(log.D.imu.gx) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.gy) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.gz) + ";");

						bufferedWriter.append(String.valueOf(log.D.imu.head) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.magx) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.magy) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.magz) + ";");

						bufferedWriter.append(String.valueOf(log.D.imu.vario) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.alt) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.angx) + ";");
						bufferedWriter.append(String.valueOf(log.D.imu.angy) + ";");

						// Coordinates are stored as degrees times 10^7. Dividing as float turns
						// 471234567 into about 47.12346.
						bufferedWriter.append(String.valueOf(log.D.gps.GPS_latitude / 1E07F) + ";");
						bufferedWriter.append(String.valueOf(log.D.gps.GPS_longitude / 1E07F) + ";");

						bufferedWriter.append(String.valueOf(log.D.gps.GPS_numSat) + ";");
						bufferedWriter.append(String.valueOf(log.D.gps.GPS_fix) + ";");
						bufferedWriter.append(String.valueOf(log.D.gps.GPS_speed) + ";");
						bufferedWriter.append(String.valueOf(log.D.gps.NavStatus.GPSMode) + ";");

						bufferedWriter.append(String.valueOf(log.D.radio.Throttle) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.Pitch) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.Roll) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.Yaw) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.AUX1) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.AUX2) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.AUX3) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.AUX4) + ";");
						bufferedWriter.append(String.valueOf(log.D.radio.RSSI) + ";");

						bufferedWriter.append(String.valueOf(log.D.battery.VBat) + ";");
						bufferedWriter.append(String.valueOf(log.D.battery.amperage) + ";");

						// Always eight motor and eight servo columns, matching M1 to M8 and S1 to
						// S8 in the header.
						for (int j = 0; j < 8; j++) {
							bufferedWriter.append(String.valueOf(log.D.motors_servos.mot[j]) + ";");
						}
						for (int j = 0; j < 8; j++) {
							bufferedWriter.append(String.valueOf(log.D.motors_servos.servo[j]) + ";");
						}

						bufferedWriter.append(String.valueOf(log.D.info.i2cErrorsCount) + ";");
						bufferedWriter.append(String.valueOf(log.D.info.cycleTime) + ";");
						bufferedWriter.append(String.valueOf(log.D.other.debug1) + ";");
						bufferedWriter.append(String.valueOf(log.D.other.debug2) + ";");
						bufferedWriter.append(String.valueOf(log.D.other.debug3) + ";");
						bufferedWriter.append(String.valueOf(log.D.other.debug4) + ";");

						// Each row ends with a semicolon before the newline, so rows carry one
						// more separator than the header.
						bufferedWriter.append("\n");

						// At i = 0 this sends 0. With 1000 lines, i = 500 sends map(500, 0, 1000,
						// 0, 100) = 50. The bound may have grown during the loop, so the
						// percentage uses its current value.
						if (i % 100 == 0) {
							sendProgress(Converter.map(i, 0, log.D.numberOfLines, 0, 100));
						}

					}
					// An exception anywhere above skips both closes and the completion messages;
					// the catch closes the files and reports the failure.
					log.CloseFile();
					bufferedWriter.close();

					Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));

					sendWorkStop();
					sendProgress(100);
					Output = fullCsvFilename;
					sendConvertedFileReady();

				} catch (Exception e) {
					e.printStackTrace();
					sendWorkFailed(e, log, bufferedWriter);
				}

			}
		});
		t.start();

	}

}
