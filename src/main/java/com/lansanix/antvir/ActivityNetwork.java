/*
 * Shows the Network tab. `onCreate` starts `NetworkLoadTask` and claims this tab indicator's
 * clicks, and Back switches to the home tab instead of closing.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

public class ActivityNetwork extends Activity {
	ListView listView;
	TabHost tabHost = ActivityMain.tabHost;
	/**
	 * Matches the position of `Tab_Network` in `ActivityMain`'s tab arrays.
	 */
	public int tabIndex = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new NetworkLoadTask(this).execute(new String[0]);
		tabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new NetworkTabClickListener(this));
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
