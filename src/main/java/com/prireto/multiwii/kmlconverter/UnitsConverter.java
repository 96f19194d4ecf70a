/*
 * Turns speeds in centimetres per second and distances in metres into the units chosen at
 * construction, and supplies the matching label. Each converter and its label method switch on the
 * same stored unit code. A code other than the named constants yields 0 and the label "error".
 */
package com.prireto.multiwii.kmlconverter;

public class UnitsConverter {

	public static final int Speed_Km_h = 1;
	public static final int Speed_mph = 2;

	public static final int Distance_meters = 5;
	public static final int Distance_feet = 6;

	private int SpeedUnit = Speed_Km_h;
	private int DistanceUnit = Distance_meters;

	public UnitsConverter(int SpeedUnit, int DistanceUnit) {
		this.SpeedUnit = SpeedUnit;
		this.DistanceUnit = DistanceUnit;
	}

	public float Convert_cm_s(float cm_s) {
		float tmp = 0;
		switch (SpeedUnit) {
		case Speed_Km_h:
			// 1 cm/s is 0.036 km/h, so 250 cm/s gives 9.0.
			tmp = (float) (cm_s * 0.036);
			break;
		case Speed_mph:
			tmp = (float) (cm_s * 0.0223693629);
			break;
		}

		return tmp;
	}

	public String getSpeedUnitName() {
		String unit = "error";
		switch (SpeedUnit) {
		case Speed_Km_h:
			unit = "Km/h";
			break;
		case Speed_mph:
			unit = "mph";
			break;
		}

		return unit;
	}

	public float Convert_m(float m) {
		float tmp = 0;
		switch (DistanceUnit) {
		case Distance_meters:
			tmp = m;
			break;

		case Distance_feet:
			tmp = (float) (m * 3.28084);
			break;
		}
		return tmp;
	}

	public String getDistanceUnitName() {
		String unit = "error";
		switch (DistanceUnit) {
		case Distance_meters:
			unit = "m";
			break;

		case Distance_feet:
			unit = "ft";
			break;

		}
		return unit;
	}

}
