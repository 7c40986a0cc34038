/*
 * Click handler: if the logs tab is already current, ActivityMain.switchTab is called for it
 * again; otherwise the host moves to logTabIndex.
 */
package com.lansanix.antvir;

import android.view.View;

/*** Tab click listener*/
class LogsTabClickListener implements View.OnClickListener {

	final ActivityLogs logs;

	LogsTabClickListener(ActivityLogs activityLogs) {
		logs = activityLogs;
	}

	@Override
	public void onClick(View v) {
		if (ActivityMain.currentTab == logs.logTabIndex) {
			ActivityMain.instance.switchTab(ActivityMain.currentTab);
		}
		else {
			logs.tabs.setCurrentTab(logs.logTabIndex);
		}
	}
}
