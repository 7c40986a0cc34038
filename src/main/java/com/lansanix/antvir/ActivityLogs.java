/*
 * Shows the logs tab. onCreate records itself as the static instance, loads the logs in a
 * LogsLoadTask, and attaches a click listener to the logs tab of ActivityMain's shared TabHost.
 * Back returns to the main tab instead of finishing.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

public class ActivityLogs extends Activity {
	public static ActivityLogs instance = null;
	
	/**
	 * Read when the instance is constructed, so ActivityMain.tabHost must already be set before
	 * this activity is created.
	 */
	TabHost tabs  = ActivityMain.tabHost;
	ListView logList;

	/**
	 * The child index of the logs tab. If the widget has fewer than six children, getChildAt
	 * returns null and onCreate throws.
	 */
	public int logTabIndex = 5;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;

    	LogsLoadTask task = new LogsLoadTask(ActivityLogs.this);
		task.execute(new String[] { });
		
		tabs.getTabWidget().getChildAt(logTabIndex).setOnClickListener(new LogsTabClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means holding the back key switches tabs only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			ActivityMain.showMainTab();
			return true;
	    }

		return super.onKeyDown(keyCode, event);
	}
}
