package com.lansanix.antvir;

import android.content.SharedPreferences;
import android.widget.TabHost;

/*** Tab change listener*/
class MainTabChangeListener implements TabHost.OnTabChangeListener {

	final ActivityMain main;

	MainTabChangeListener(ActivityMain activityMain) {
		main = activityMain;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab ids must be numeric strings. The selection is saved under "g_mTab" straight away
		// with commit.
		ActivityMain.currentTab = Integer.parseInt(tabId);
		SharedPreferences.Editor editor = main.prefs.edit();
		editor.putInt("g_mTab", ActivityMain.currentTab);
		editor.commit();
		// Only tab 5 is refreshed, and only while newLogCount is positive; the count is then
		// cleared.
		if ((ActivityMain.currentTab > 0) && (ActivityMain.currentTab == 5)) {
			if (ActivityMain.newLogCount > 0) {
				main.switchTab(ActivityMain.currentTab);
				ActivityMain.newLogCount = 0;
			}
		}
	}
}
