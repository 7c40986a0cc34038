package com.lansanix.antvir;

import android.view.View;

class ModifyTabClickListener implements View.OnClickListener {
    ModifyTabClickListener(ActivityModify modify) {
        this.modifyActivity = modify;
    }

    public void onClick(View v) {
        if (ActivityMain.currentTab == modifyActivity.tabIndex)
            ActivityMain.instance.switchTab(ActivityMain.currentTab);
        else
            modifyActivity.tabHost.setCurrentTab(modifyActivity.tabIndex);
    }

    final ActivityModify modifyActivity;
}
