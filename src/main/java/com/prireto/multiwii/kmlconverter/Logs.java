package com.prireto.multiwii.kmlconverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a log file: a header line, then one record a line, values separated by ';' (see the
 * README). D holds the header and the last record read.
 */
public class Logs {
	static final int HEADER_VALUES = 10;
	static final int RECORD_VALUES = 54;

	public String path;
	public Data D = new Data();

	private BufferedReader reader;
	private String[] values;
	private int next;

	public Logs(String path) {
		this.path = path;
	}

	/**
	 * Reads the header alone. Throws when the file is missing, empty or has no header.
	 */
	public void ReadLogInfo() throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(path));
		try {
			readHeader(r);
		} finally {
			r.close();
		}
	}

	/**
	 * Opens the file and reads its header, so that readNextLine gives the records.
	 */
	public void PrepareToRead() throws IOException {
		reader = new BufferedReader(new FileReader(path));
		readHeader(reader);
	}

	/**
	 * Fills D with the next record. Returns 1 for a record, 0 for a line that holds none (blank or
	 * damaged; D is left as it was) and -1 at the end of the file.
	 */
	public int readNextLine() throws IOException {
		String line = reader.readLine();
		if (line == null)
			return -1;
		values = line.split(";");
		if (values.length < RECORD_VALUES)
			return 0;
		next = 0;
		Data.Info info = new Data.Info();
		Data.Imu imu = new Data.Imu();
		Data.Gps gps = new Data.Gps();
		Data.Radio radio = new Data.Radio();
		Data.Battery battery = new Data.Battery();
		Data.MotorsServos motors_servos = new Data.MotorsServos();
		Data.Other other = new Data.Other();
		try {
			info.timestamp = l();
			imu.ax = i();
			imu.ay = i();
			imu.az = i();
			imu.gx = i();
			imu.gy = i();
			imu.gz = i();
			imu.head = f();
			imu.magx = i();
			imu.magy = i();
			imu.magz = i();
			imu.vario = i();
			imu.alt = f();
			imu.angx = f();
			imu.angy = f();
			gps.GPS_latitude = i();
			gps.GPS_longitude = i();
			gps.GPS_numSat = i();
			gps.GPS_fix = i();
			gps.GPS_speed = i();
			gps.NavStatus.GPSMode = i();
			radio.Throttle = i();
			radio.Pitch = i();
			radio.Roll = i();
			radio.Yaw = i();
			radio.AUX1 = i();
			radio.AUX2 = i();
			radio.AUX3 = i();
			radio.AUX4 = i();
			radio.RSSI = i();
			battery.VBat = i();
			battery.amperage = i();
			for (int m = 0; m < 8; m++)
				motors_servos.mot[m] = i();
			for (int s = 0; s < 8; s++)
				motors_servos.servo[s] = i();
			info.i2cErrorsCount = i();
			info.cycleTime = i();
			other.debug1 = i();
			other.debug2 = i();
			other.debug3 = i();
			other.debug4 = i();
		} catch (NumberFormatException e) {
			return 0;
		}
		info.multiType = D.info.multiType;
		D.info = info;
		D.imu = imu;
		D.gps = gps;
		D.radio = radio;
		D.battery = battery;
		D.motors_servos = motors_servos;
		D.other = other;
		D.GPSavailable = gps.GPS_fix > 0;
		return 1;
	}

	public void CloseFile() throws IOException {
		if (reader != null)
			reader.close();
	}

	/**
	 * fileVersion;flight controller;board;hardware revision;multi type;model name;start;stop;
	 * number of records;GPS (1 or 0)
	 */
	private void readHeader(BufferedReader r) throws IOException {
		String line = r.readLine();
		values = line == null ? new String[0] : line.split(";");
		if (values.length < HEADER_VALUES)
			throw new IOException("Not a log file: " + new File(path).getName());
		try {
			next = 0;
			D.fileVersion = i();
			D.FlightControlerIdentifier = values[next++].trim();
			D.BoardIdentifier = values[next++].trim();
			D.HardvareRevision = i();
			D.info.multiType = i();
			D.modelName = values[next++].trim();
			D.starttime = l();
			D.stoptime = l();
			D.numberOfLines = l();
			D.GPSavailable = i() != 0;
		} catch (NumberFormatException e) {
			throw new IOException("Damaged log header: " + new File(path).getName());
		}
	}

	private int i() {
		return Integer.parseInt(values[next++].trim());
	}

	private long l() {
		return Long.parseLong(values[next++].trim());
	}

	private float f() {
		return Float.parseFloat(values[next++].trim());
	}
}
