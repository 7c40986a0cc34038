/*
 * Shows the preference screen from R.layout.security. On the first Back press (repeat count 0) it
 * asks ActivityHome.instance to refresh its menu, then lets the default handling close the screen.
 * onPreferenceClick returns false, so clicks keep their default behaviour.
 */
package com.lansanix.antvir;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class Security extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	private void refreshHome() {
		ActivityHome.instance.refreshMenu(false);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.security);
    }
    
    @Override
    protected void onDestroy() {
    	finish();
    	super.onDestroy();
    }
    
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			 refreshHome();
		  	  return super.onKeyDown(keyCode, event); 
		 } 
		 return super.onKeyDown(keyCode, event); 
	 } 
	 
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
}
