package com.prireto.multiwii.kmlconverter;

import android.app.AlertDialog;
import android.content.Context;

public class Notifications {

	/**
	 * An information dialog whose only button closes it.
	 */
	public static void DisplayInfoDialog(String title, String message, String button, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, null).show();
	}
}
