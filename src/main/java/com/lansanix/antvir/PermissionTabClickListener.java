package com.lansanix.antvir;

import android.view.View;

class PermissionTabClickListener implements View.OnClickListener {
    PermissionTabClickListener(ActivityPermission permission) {
        this.permissionActivity = permission;
    }

    public void onClick(View v) {
        if (ActivityMain.currentTab == permissionActivity.tabIndex) {
            ActivityMain.instance.switchTab(ActivityMain.currentTab);
        } else {
            permissionActivity.tabHost.setCurrentTab(permissionActivity.tabIndex);
        }
    }

    final ActivityPermission permissionActivity;
}
