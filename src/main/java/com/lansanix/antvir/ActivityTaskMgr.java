/*
 * Shows a list filled in the background by one of two load tasks, chosen by platform level, inside
 * the tab host held by ActivityMain. The tab at tabIndex gets a click listener given this
 * activity, and Back returns to the main tab.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;

public class ActivityTaskMgr extends Activity {
	public static ActivityTaskMgr instance = null;
	ListView listView;
	AppListAdapter adapter;
	/**
	 * Read from ActivityMain when this object is constructed, so that tab host must already exist
	 * then.
	 */
	TabHost tabHost = ActivityMain.tabHost;
	public int tabIndex = 3;

	ArrayList<Object> items;
	
	PackageManager packageManager;

	public void refresh(){
		try {
			// Exceptions are swallowed, so calling refresh before an adapter is set does nothing.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		packageManager = getPackageManager();
        // SDK_INT 5 and above uses TaskMgrLoadTask; older platforms use the legacy loader.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            TaskMgrLoadTask task = new TaskMgrLoadTask(this);
            task.execute(new String[0]);
        }else{
        	TaskMgrPackageLoadTask task = new TaskMgrPackageLoadTask(this);
            task.execute(new String[0]);
        }
        
	    // tabIndex, 3 by default, picks the tab widget child whose clicks go to
	    // TaskMgrTabClickListener.
	    View tabView = tabHost.getTabWidget().getChildAt(tabIndex);
        tabView.setOnClickListener(new TaskMgrTabClickListener(this));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The event is consumed, so Back never closes this activity directly.
			ActivityMain.showMainTab();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
