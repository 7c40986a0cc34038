/*
 * Handles the task manager's tab button. If the current tab is already this screen's tabIndex,
 * ActivityMain.switchTab is called on it again; otherwise the tab host moves to tabIndex.
 */
package com.lansanix.antvir;

import android.view.View;

class TaskMgrTabClickListener implements View.OnClickListener {
    final ActivityTaskMgr taskMgr;

    TaskMgrTabClickListener(ActivityTaskMgr taskMgr) {
        this.taskMgr = taskMgr;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (ActivityMain.currentTab == this.taskMgr.tabIndex) {
            ActivityMain.instance.switchTab(ActivityMain.currentTab);
        } else {
            this.taskMgr.tabHost.setCurrentTab(this.taskMgr.tabIndex);
        }
    }
}
