/*
 * Reads the saved pref_mode, defaulting to mode2, finishes itself, and starts the activity that
 * SwitchActivity picks for that mode.
 */
package com.belvabex.digitimer4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class StartActivity extends Activity {
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// mode2 matches none of SwitchActivity's substring checks, so the default falls through to
		// Digitimer4.
		String mode = sharedPref.getString("pref_mode", "mode2");
		finish();
		new SwitchActivity(this).resetActivity(mode);
    }
}
