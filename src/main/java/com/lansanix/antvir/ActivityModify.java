/*
 * Shows the engine's modification list in the Modify tab. `onCreate` starts `ModifyLoadTask`,
 * which fills `items`, `listView` and `adapter` when the engine answers, so they stay null until
 * then. `ModifyCopyTask` reads the copy fields.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;

public class ActivityModify extends Activity {
	ArrayList<Object> items;
	PackageManager packageManager;
	ListView listView;
	ModifyAdapter adapter;
	/** The label, the long-clicked path and the armed path of the two-step copy. */
	String copyLabel = "";
	String copyPath = "";
	String armedPath = "";
	TabHost tabHost = ActivityMain.tabHost;
	public int tabIndex = 2;

	/**
	 * Any exception is ignored, such as `adapter` still being null before the load task has
	 * finished.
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
		packageManager = getPackageManager();
		new ModifyLoadTask(this).execute(new String[0]);
		tabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new ModifyTabClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press counts, not held-key repeats, and it switches to the home tab
		// instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityMain.showMainTab();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
