package com.lansanix.antvir;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class AppListItemClickListener implements AdapterView.OnItemClickListener {
    AppListItemClickListener(ModifyLoadTask task) {
        this.owner = task;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object[] item = (Object[]) owner.modifyActivity.items.get(position);
        String type = (String) item[3];
        if ((type.equals("0")) || (type.equals("1"))) {
            String appDir = (String) item[1];
            if (ActivityMain.isPathPresent(appDir)) {
                String levelText = (String) item[4];
                int level = 0;
                try {
                    level = Integer.parseInt(levelText);
                } catch (Exception e) {
                }
                ApplicationInfo appInfo = (ApplicationInfo) item[0];
                String appName = appInfo.loadLabel(owner.modifyActivity.packageManager).toString();
                ActivityMain.instance.showVirusDialog(owner.modifyActivity.getParent(), appName, appInfo.packageName, (String) item[2], appDir, owner.modifyActivity.items, position, 0, level);
            } else {
                Toast.makeText(owner.modifyActivity, owner.modifyActivity.getString(R.string.msg_not_exist), Toast.LENGTH_SHORT).show();
                owner.modifyActivity.items.remove(position);
				owner.modifyActivity.refresh();
            }
        } else if (type.equals("Program")) {
            Toast.makeText(owner.modifyActivity, owner.modifyActivity.getString(R.string.msg_rooting), Toast.LENGTH_SHORT).show();
        } else {
            String packageName = item[3].toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent callAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
                owner.modifyActivity.startActivityForResult(callAppSettings, 0);
            } else {
                Intent callAppSettings = new Intent(Intent.ACTION_VIEW);
                callAppSettings.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                callAppSettings.putExtra("com.android.settings.ApplicationPkgName", packageName);
                callAppSettings.putExtra("pkg", packageName);
                owner.modifyActivity.startActivityForResult(callAppSettings, 0);
            }
        }
        owner.modifyActivity.armedPath = "";
    }

    final ModifyLoadTask owner;
}
