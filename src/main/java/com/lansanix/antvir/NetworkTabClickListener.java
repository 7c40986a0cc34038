package com.lansanix.antvir;

import android.view.View;

class NetworkTabClickListener implements View.OnClickListener {
    NetworkTabClickListener(ActivityNetwork network) {
        this.networkActivity = network;
    }

    public void onClick(View v) {
        if (ActivityMain.currentTab == networkActivity.tabIndex)
            ActivityMain.instance.switchTab(ActivityMain.currentTab);
        else
            networkActivity.tabHost.setCurrentTab(networkActivity.tabIndex);
    }

    final ActivityNetwork networkActivity;
}
