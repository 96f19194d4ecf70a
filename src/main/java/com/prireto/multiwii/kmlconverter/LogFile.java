package com.prireto.multiwii.kmlconverter;

import java.io.File;

/**
 * One log in the spinner. info is its label, set by MainActivity from the header; until then it is
 * the file name.
 */
public class LogFile {
	public String Path;
	public String info;
	public boolean GPSavailable = false;

	public LogFile(String path) {
		Path = path;
		info = new File(path).getName();
	}

	@Override
	public String toString() {
		return info;
	}
}
