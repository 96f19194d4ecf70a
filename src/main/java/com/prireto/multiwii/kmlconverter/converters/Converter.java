/*
 * Base for converters that process a file on a worker thread and report to the UI through an
 * Android Handler. A subclass implements DoWork: it calls sendWorkStart and does its work. On
 * success it stores the result path in Output and sends WORK_STOP, progress 100 and
 * CONVERTED_FILE_READY; on an exception it calls sendWorkFailed instead. Each send method does
 * nothing when no handler is set, and sendProgress only logs, so SetHandler must come before
 * DoWork for the UI to hear anything. The graph lists, polylines and axis bounds are public slots
 * that this class only declares.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.UnitsConverter;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

public abstract class Converter {
	Context context;

	public class GraphIntegerPoint {
		public long x = 0;
		public int y = 0;

		public GraphIntegerPoint(long x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public class GraphFloatPoint {
		public long x = 0;
		public float y = 0;

		public GraphFloatPoint(long x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public ArrayList<GraphIntegerPoint> pitch = new ArrayList<GraphIntegerPoint>();
	public ArrayList<GraphIntegerPoint> roll = new ArrayList<GraphIntegerPoint>();
	public ArrayList<GraphFloatPoint> alt = new ArrayList<GraphFloatPoint>();
	public ArrayList<GraphFloatPoint> speed = new ArrayList<GraphFloatPoint>();
	public ArrayList<GraphFloatPoint> battery = new ArrayList<GraphFloatPoint>();
	public ArrayList<GraphIntegerPoint> throttle = new ArrayList<GraphIntegerPoint>();
	public PolylineOptions polyline;
	public ArrayList<PolylineOptions> polylines;

	public double GraphMaxX = 0;
	public double GraphMinX = 0;

	/**
	 * Message "what" codes. Progress carries its percentage in arg1, and MESSAGE_STRING carries
	 * its text in the bundle under the MESSAGE_STRING_VALUE key.
	 */
	public static final int MESSAGE_STRING = 1;
	public static final int MESSAGE_PROGRESS = 2;
	public static final int MESSAGE_WORK_START = 3;
	public static final int MESSAGE_WORK_STOP = 4;
	public static final int MESSAGE_GRAPHS_READY = 5;
	public static final int MESSAGE_STATS_READY = 6;
	public static final int MESSAGE_CONVERTED_FILE_READY = 7;
	public static final int MESSAGE_MAP_READY = 8;
	public static final String MESSAGE_STRING_VALUE = "MESSAGE_STRING_VALUE";

	public int OutOption = 0;
	/**
	 * Full path of the converted file. Subclasses set it before sending CONVERTED_FILE_READY so
	 * the receiver can read it then.
	 */
	public String Output = "";

	public UnitsConverter unitsConverter;

	public Converter(Context context, UnitsConverter unitsConverter) {
		this.context = context;
		this.unitsConverter = unitsConverter;
	}

	public abstract void DoWork(String filename, int option);

	private Handler mHandler;

	public void SetHandler(Handler handler) {
		mHandler = handler;
		Log.d("ccc", "Communication Got Handler. SetHandler()");
	}

	protected synchronized void sendProgress(int progress) {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_PROGRESS, progress, -1).sendToTarget();
		} else
			Log.d("ccc", "setProgress -> " + progress);
	}

	protected synchronized void sendWorkStart() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_WORK_START, 0, -1).sendToTarget();
		}
	}

	protected synchronized void sendWorkStop() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_WORK_STOP, 0, -1).sendToTarget();
		}
	}

	protected synchronized void sendGraphsReady() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_GRAPHS_READY, 0, -1).sendToTarget();
		}
	}

	protected synchronized void sendMapReady() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_MAP_READY, 0, -1).sendToTarget();
		}
	}

	protected synchronized void sendStatsReady() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_STATS_READY, 0, -1).sendToTarget();
		}
	}

	protected synchronized void sendConvertedFileReady() {
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_CONVERTED_FILE_READY, 0, -1).sendToTarget();
		}
	}

	/**
	 * Ends a run that threw: closes the log and the files the run left open, then tells the UI that
	 * the work stopped and why.
	 */
	protected void sendWorkFailed(Exception e, Logs log, Closeable... files) {
		// Each close failure is swallowed so that one bad file cannot stop the rest or the log
		// close. Null entries stand for files the run never opened.
		for (Closeable file : files) {
			try {
				if (file != null)
					file.close();
			} catch (IOException ignored) {
			}
		}
		try {
			log.CloseFile();
		} catch (IOException ignored) {
		}
		// WORK_STOP goes out before the error text. If e.getMessage() is null, the bundle holds
		// null.
		sendWorkStop();
		sendMessageToUI(e.getMessage());
	}

	protected void sendMessageToUI(String message) {
		Message msg;
		Bundle bundle;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(MESSAGE_STRING);
			bundle = new Bundle();
			bundle.putString(MESSAGE_STRING_VALUE, message);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear rescale in integer arithmetic, truncating toward zero: map(250, 0, 1000, 0, 100)
	 * gives 250*100/1000 + 0 = 25. If in_max equals in_min, the division by zero throws
	 * ArithmeticException.
	 */
	public static int map(long x, long in_min, long in_max, int out_min, int out_max) {
		return (int) ((x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min);
	}

	/**
	 * Same formula with long output bounds. In both overloads the product is computed in long,
	 * because x is long, before the cast to int.
	 */
	public static int map(long x, long in_min, long in_max, long out_min, long out_max) {
		return (int) ((x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min);
	}

}
