/*
 * Click handler: if the tab at ActivityMain.tabIndex is already current, switchTab runs on it
 * again; otherwise the tab host selects that index.
 */
package com.lansanix.antvir;

import android.view.View;

class MainTabClickListener implements View.OnClickListener {
	final ActivityMain main;

	MainTabClickListener(ActivityMain activityMain) {
		main = activityMain;
	}

	@Override
	public void onClick(View v) {
		if (ActivityMain.currentTab == ActivityMain.tabIndex) {
			main.switchTab(ActivityMain.currentTab);
		}
		else {
			ActivityMain.tabHost.setCurrentTab(ActivityMain.tabIndex);
		}
	}
}
