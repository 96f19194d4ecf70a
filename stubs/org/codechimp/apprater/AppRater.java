// Stand-in for the AppRater library, which no registry here serves: a small rating prompt.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from the third on, asks once whether to rate the app, opening its
 * store page on yes.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("asked", false))
            return;
        int launches = prefs.getInt("launches", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", launches);
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            editor.putBoolean("asked", true);
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy using this app, would you rate it?")
                    .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    })
                    .setNegativeButton("No, thanks", null)
                    .show();
        }
        editor.commit();
    }
}
