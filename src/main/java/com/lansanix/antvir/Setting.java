/*
 * Settings screen that keeps dependent checkboxes enabled or disabled to match their parents, and
 * checks two numeric settings when the user leaves with Back. onCreate loads the layout, looks up
 * eight preferences by key, registers this activity as the click listener on four of them, and
 * applies the three enable rules once. Clicks on the on-access, auto-update or scanner boxes rerun
 * the matching rule. Back runs validateSettings, which rewrites out-of-range values and refreshes
 * the home menu.
 */
package com.lansanix.antvir;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class Setting extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private SharedPreferences prefs;
    
    private CheckBoxPreference	onAccessPref;
    private CheckBoxPreference	executePref;
    private CheckBoxPreference	vibratePref;
    private EditTextPreference	updateCyclePref;
    private CheckBoxPreference	autoUpdatePref;
    private CheckBoxPreference	iconPref;
    private CheckBoxPreference	scannerPref;
    private CheckBoxPreference	flurryPref;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the default click handling in place. The icon key is matched but
		// changes nothing.
		if (preference.getKey().equals("setting_OnAccess")) {
			updateOnAccessDependents();
		} else if (preference.getKey().equals("setting_atuo_update")) {
			updateCycleEnabled();
		} else if (preference.getKey().equals("setting_icon")) {
		} else if (preference.getKey().equals("menu_scanner")) {
			updateFlurryEnabled();
		}
		return false;
	}
	
	/**
	 * Resets the update cycle to 24 when it is not a whole number from 1 to 168; "200" and "abc"
	 * both become "24".
	 */
	private void validateSettings() {
		String				string;
		int					value;

		string = prefs.getString("setting_update_cycle", "24");
		value = 0;	// an unreadable cycle is reset too
		try {
			value = Integer.parseInt(string);
		}catch (Exception e) {
		}
		if( value < 1 || value > 168 ) {
			SharedPreferences.Editor e = prefs.edit();
			e.putString("setting_update_cycle", Integer.toString( 24) );
			e.commit();
		}

		// The log size is kept when it is 0 or from 128 to 10240. Anything else, such as "64",
		// becomes "1024".
		string = prefs.getString("setting_log_fize", "1024");
		value = -1;	// an unreadable size is reset too, since LogsLoadTask parses it
		try {
			value = Integer.parseInt(string);
		}catch (Exception e) {
		}
		if( (value < 128 || value > 10240) && value != 0 ) {
			SharedPreferences.Editor e = prefs.edit();
			e.putString("setting_log_fize", Integer.toString( 1024) );
			e.commit();
		}

		// Any exception from the refresh is ignored, including the case where no home instance
		// exists.
		try{
			ActivityHome.instance.refreshMenu(false);
		}catch (Exception e) {
		}
	}
	
    /**
     * flurryPref is enabled exactly when the scanner box is checked.
     */
    void updateFlurryEnabled() {
		if(scannerPref.isChecked() ) {
			flurryPref.setEnabled(true);
		} else {
			flurryPref.setEnabled(false);
			
		}
	}

    /**
     * With on-access off, all four of its dependents are disabled. With it on, execute, vibrate
     * and scanner are enabled, and flurryPref again follows the scanner box.
     */
    void updateOnAccessDependents() {
		if( onAccessPref.isChecked() ) {
			executePref.setEnabled(true);
			vibratePref.setEnabled(true);
			
			scannerPref.setEnabled(true);
		    if(scannerPref.isChecked() ) {
				flurryPref.setEnabled(true);
			} else {
				flurryPref.setEnabled(false);
				
			}
		    
		} else {
			executePref.setEnabled(false);
			vibratePref.setEnabled(false);
			
			scannerPref.setEnabled(false);
		    flurryPref.setEnabled(false);
		    
		}
	}

    /**
     * The cycle field can be edited only while auto-update is checked.
     */
    void updateCycleEnabled() {
		if( autoUpdatePref.isChecked() ) {
			updateCyclePref.setEnabled(true);
		} else {
			updateCyclePref.setEnabled(false);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	     prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		addPreferencesFromResource(R.layout.setting);
		
    	onAccessPref = (CheckBoxPreference) findPreference("setting_OnAccess");
    	executePref = (CheckBoxPreference) findPreference("setting_Execute");
    	vibratePref = (CheckBoxPreference) findPreference("setting_Vibrate");
    	
    	// This preference stores a string, which is why validateSettings parses it.
    	updateCyclePref = (EditTextPreference) findPreference("setting_update_cycle");
    	autoUpdatePref  = (CheckBoxPreference) findPreference("setting_atuo_update");
    	iconPref   		= (CheckBoxPreference) findPreference("setting_icon");
    	
    	scannerPref  	= (CheckBoxPreference) findPreference("menu_scanner");
    	flurryPref  	= (CheckBoxPreference) findPreference("adware_flurry");
    	
    	
		autoUpdatePref.setOnPreferenceClickListener(this);
		iconPref.setOnPreferenceClickListener(this);
		
		onAccessPref.setOnPreferenceClickListener(this);
		scannerPref.setOnPreferenceClickListener(this);
		
		// Order matters: updateOnAccessDependents runs after updateFlurryEnabled and disables
		// flurryPref again when on-access is off.
		updateFlurryEnabled();
		updateOnAccessDependents();
		updateCycleEnabled();
	}
    
    @Override
    protected void onDestroy() {
    	finish();
    	super.onDestroy();
    }
    
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Validation runs only on the first Back event, before the default handling closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			validateSettings();
			return super.onKeyDown(keyCode, event); 
		} 
		return super.onKeyDown(keyCode, event); 
	} 
}
