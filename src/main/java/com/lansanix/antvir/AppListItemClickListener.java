package com.lansanix.antvir;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class AppListItemClickListener implements AdapterView.OnItemClickListener {
    AppListItemClickListener(ModifyLoadTask u1) {
        this.owner = u1;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object[] obj = (Object[]) owner.modifyActivity.items.get(position);
        String tmpStr = (String) obj[3];
        if ((tmpStr.equals("0")) || (tmpStr.equals("1"))) {
            String appDir = (String) obj[1];
            if (ActivityMain.isPathPresent(appDir)) {
                String virusUid = (String) obj[4];
                int uid = 0;
                try {
                    uid = Integer.parseInt(virusUid);
                } catch (Exception e) {
                }
                ApplicationInfo appInfo = (ApplicationInfo) obj[0];
                String appName = appInfo.loadLabel(owner.modifyActivity.packageManager).toString();
                ActivityMain.instance.showVirusDialog(owner.modifyActivity.getParent(), appName, appInfo.packageName, (String) obj[2], appDir, owner.modifyActivity.items, position, 0, uid);
            } else {
                Toast.makeText(owner.modifyActivity, owner.modifyActivity.getString(R.string.msg_not_exist), Toast.LENGTH_SHORT).show();
                owner.modifyActivity.items.remove(position);
				owner.modifyActivity.refresh();
            }
        } else if (tmpStr.equals("Program")) {
            Toast.makeText(owner.modifyActivity, owner.modifyActivity.getString(R.string.msg_rooting), Toast.LENGTH_SHORT).show();
        } else {
            String appName = obj[3].toString();
            if (Build.VERSION.SDK_INT >= 9) {
                Intent callAppSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + appName));
                owner.modifyActivity.startActivityForResult(callAppSettings, 0);
            } else {
                Intent callAppSettings = new Intent("android.intent.action.VIEW");
                callAppSettings.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                callAppSettings.putExtra("com.android.settings.ApplicationPkgName", appName);
                callAppSettings.putExtra("pkg", appName);
                owner.modifyActivity.startActivityForResult(callAppSettings, 0);
            }
        }
        owner.modifyActivity.armedPath = "";
    }

    final ModifyLoadTask owner;
}
