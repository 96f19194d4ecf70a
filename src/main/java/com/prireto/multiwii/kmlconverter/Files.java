package com.prireto.multiwii.kmlconverter;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Lists the logs of the logs folder by the day they started, and loads raw resources.
 */
public class Files {

	/**
	 * A day that has logs. Timestamp is the start of its first log.
	 */
	public static class DateOfLog {
		public long Timestamp;

		public DateOfLog(long timestamp) {
			Timestamp = timestamp;
		}

		@Override
		public String toString() {
			return new SimpleDateFormat("dd-MM-yyyy").format(new Date(Timestamp));
		}
	}

	/**
	 * One DateOfLog a day that has logs, oldest first.
	 */
	public static ArrayList<DateOfLog> ListOfDates() {
		ArrayList<DateOfLog> dates = new ArrayList<>();
		for (Map.Entry<Long, LogFile> log : logs()) {
			if (dates.isEmpty() || !sameDay(dates.get(dates.size() - 1).Timestamp, log.getKey()))
				dates.add(new DateOfLog(log.getKey()));
		}
		return dates;
	}

	/**
	 * The logs that started on the calendar day of the given time, oldest first.
	 */
	public static ArrayList<LogFile> ListOfLogs(long timestamp) {
		ArrayList<LogFile> list = new ArrayList<>();
		for (Map.Entry<Long, LogFile> log : logs()) {
			if (sameDay(timestamp, log.getKey()))
				list.add(log.getValue());
		}
		return list;
	}

	/**
	 * Time of day, as HH:mm.
	 */
	public static String getTime(long timestamp) {
		return new SimpleDateFormat("HH:mm").format(new Date(timestamp));
	}

	public static String LoadFileToString(Context context, int resourceId) throws IOException {
		InputStream in = context.getResources().openRawResource(resourceId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0)
			out.write(buffer, 0, len);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Every log with its start time, oldest first. A log whose header cannot be read starts when
	 * its file was last written.
	 */
	private static ArrayList<Map.Entry<Long, LogFile>> logs() {
		ArrayList<Map.Entry<Long, LogFile>> logs = new ArrayList<>();
		File[] files = new File(Folders.FULL_PATH_TO_LOGS_FOLDER).listFiles();
		if (files == null)
			return logs;
		for (File file : files) {
			if (!file.getName().endsWith("." + Folders.LOGS_EXTENSION))
				continue;
			LogFile logFile = new LogFile(file.getPath());
			long start = file.lastModified();
			Logs log = new Logs(file.getPath());
			try {
				log.ReadLogInfo();
				start = log.D.starttime;
				logFile.GPSavailable = log.D.GPSavailable;
			} catch (IOException e) {
			}
			logs.add(new AbstractMap.SimpleEntry<>(start, logFile));
		}
		Collections.sort(logs, new Comparator<Map.Entry<Long, LogFile>>() {
			@Override
			public int compare(Map.Entry<Long, LogFile> a, Map.Entry<Long, LogFile> b) {
				return a.getKey().compareTo(b.getKey());
			}
		});
		return logs;
	}

	private static boolean sameDay(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
