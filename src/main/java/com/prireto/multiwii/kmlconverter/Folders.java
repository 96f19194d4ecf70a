package com.prireto.multiwii.kmlconverter;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. The converters call replace("kml", ...) and
 * replace(LOGS_EXTENSION, ...) on these paths, so no folder name holds either text.
 */
public class Folders {
	public static final String LOGS_EXTENSION = "log";
	public static final String MISSION_EXTENSION = "mission";

	public static final String FULL_PATH_TO_APP_FOLDER = Environment.getExternalStorageDirectory() + "/FlightLogConverter";
	public static final String FULL_PATH_TO_LOGS_FOLDER = FULL_PATH_TO_APP_FOLDER + "/Logs";
	public static final String FULL_PATH_TO_CONVERTED_LOGS_FILES = FULL_PATH_TO_APP_FOLDER + "/Converted";
	public static final String FULL_PATH_TO_MISSIONS_FOLDER = FULL_PATH_TO_APP_FOLDER + "/Missions";
	public static final String FULL_PATH_TO_MISSIONS_KML_FOLDER = FULL_PATH_TO_MISSIONS_FOLDER + "/Converted";

	public static void CreateFolders() {
		new File(FULL_PATH_TO_LOGS_FOLDER).mkdirs();
		new File(FULL_PATH_TO_CONVERTED_LOGS_FILES).mkdirs();
		new File(FULL_PATH_TO_MISSIONS_KML_FOLDER).mkdirs();
	}
}
