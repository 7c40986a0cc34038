/*
 * Shows the Permission tab's app list. `onCreate` starts `PermissionLoadTask`, which later fills
 * `items`, `listView` and `adapter`, and the copy fields feed `PermissionCopyTask`. Back switches
 * to the home tab rather than closing.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

public class ActivityPermission extends Activity {
	/**
	 * Static and reassigned by each `onCreate`, so it holds the preferences of the latest instance
	 * for any code that reads it statically.
	 */
	static SharedPreferences prefs;
	ArrayList<Object> items;
	List<ApplicationInfo> appInfoList;
	PackageManager packageManager;
	ListView listView;
	PermissionAdapter adapter;
	/** True lets "[System]" rows through. */
	boolean showSystemApps = false;
	/** The label, the long-clicked path and the armed path of the two-step copy. */
	String copyLabel = "";
	String copyPath = "";
	String armedPath = "";
	TabHost tabHost = ActivityMain.tabHost;
	public int tabIndex = 1;

	/**
	 * Swallows every exception, including the case where `adapter` is still null because the load
	 * task has not finished.
	 */
	public void refresh() {
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		packageManager = getPackageManager();
		new PermissionLoadTask(this).execute(new String[0]);
		// Index 1 is `Tab_Permission`'s position in `ActivityMain`, so this takes over that tab's
		// indicator clicks.
		tabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new PermissionTabClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityMain.showMainTab();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
