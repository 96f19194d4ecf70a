package com.prireto.multiwii.kmlconverter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Speed and distance units, stored as the strings "1"/"2" under SpeedUnits and "5"/"6" under
 * DistanceUnits in the default shared preferences, as MainActivity reads them.
 */
public class UserSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
