package com.prireto.multiwii.kmlconverter;

/**
 * One log's header and its current record, as Logs reads them.
 */
public class Data {

	/**
	 * Model types of MultiWii and Baseflight, indexed by the header's multi type.
	 */
	public static final String[] MultiTypeName = {"Unknown", "TRI", "QUADP", "QUADX", "BI", "GIMBAL",
			"Y6", "HEX6", "FLYING_WING", "Y4", "HEX6X", "OCTOX8", "OCTOFLATP", "OCTOFLATX", "AIRPLANE",
			"HELI_120_CCPM", "HELI_90_DEG", "VTAIL4", "HEX6H", "PPM_TO_SERVO", "DUALCOPTER", "SINGLECOPTER"};

	/**
	 * Mixer types of Cleanflight, INAV and Betaflight, indexed by the header's multi type.
	 */
	public static final String[] MultiTypeNameCleanflight = {"Unknown", "TRI", "QUADP", "QUADX", "BICOPTER",
			"GIMBAL", "Y6", "HEX6", "FLYING_WING", "Y4", "HEX6X", "OCTOX8", "OCTOFLATP", "OCTOFLATX",
			"AIRPLANE", "HELI_120_CCPM", "HELI_90_DEG", "VTAIL4", "HEX6H", "PPM_TO_SERVO", "DUALCOPTER",
			"SINGLECOPTER", "ATAIL4", "CUSTOM", "CUSTOM_AIRPLANE", "CUSTOM_TRI"};

	// header
	public int fileVersion = 0;
	public String FlightControlerIdentifier = "";
	public String BoardIdentifier = "";
	public int HardvareRevision = 0;
	public String modelName = "";
	public long starttime = 0;
	public long stoptime = 0;
	public long numberOfLines = 0;
	/**
	 * From the header, then from each record read: true when that record has a GPS fix.
	 */
	public boolean GPSavailable = false;

	public Info info = new Info();
	public Imu imu = new Imu();
	public Gps gps = new Gps();
	public Radio radio = new Radio();
	public Battery battery = new Battery();
	public MotorsServos motors_servos = new MotorsServos();
	public Other other = new Other();

	public static class Info {
		/** Milliseconds since the epoch. */
		public long timestamp = 0;
		public int multiType = 0;
		public int i2cErrorsCount = 0;
		/** Microseconds. */
		public int cycleTime = 0;
	}

	public static class Imu {
		public int ax, ay, az;
		public int gx, gy, gz;
		public int magx, magy, magz;
		/** Degrees, -180 to 180. */
		public float head;
		/** cm/s. */
		public int vario;
		/** Meters above the start. */
		public float alt;
		/** Roll and pitch in degrees. */
		public float angx, angy;
	}

	public static class Gps {
		/** Degrees times 10^7. */
		public int GPS_latitude, GPS_longitude;
		public int GPS_numSat;
		public int GPS_fix;
		/** cm/s. */
		public int GPS_speed;
		public NavStatusClass NavStatus = new NavStatusClass();
	}

	public static class Radio {
		public int Throttle, Pitch, Roll, Yaw;
		public int AUX1, AUX2, AUX3, AUX4;
		public int RSSI;
	}

	public static class Battery {
		/** Tenths of a volt. */
		public int VBat;
		/** Hundredths of an amp. */
		public int amperage;
	}

	public static class MotorsServos {
		public int[] mot = new int[8];
		public int[] servo = new int[8];
	}

	public static class Other {
		public int debug1, debug2, debug3, debug4;
	}
}
