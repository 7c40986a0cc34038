/*
 * Builds the permission screen. In the background it can ask a running BackgroundService for a
 * package scan, then gets the permissions report from the native engine in the "menu_permission"
 * mode and sets showSystemApps. On the UI thread, showPermissions parses the report into
 * permission.items, sets the status line and binds the adapter and both click listeners. The
 * report has one comma-separated app per line, and its last line never becomes a row. Each row is
 * an Object[6]: the ApplicationInfo or null, the path, the attribute, a readable flag of "1" or
 * "0", and fields 3 and 4 of the line.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.util.ArrayList;

class PermissionLoadTask extends AsyncTask {

    PermissionLoadTask(ActivityPermission permission) {
        this.permission = permission;
    }
    final ActivityPermission permission;
    /**
     * The dialog uses the home tab's context held in Tab_Home.homeInstance.
     */
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

    /**
     * The params are unused. Busy mark 21 covers only the native call, not the package scan before
     * it.
     */
    protected String loadPermissions(String... params) {
        if (BackgroundService.instance != null) {
            BackgroundService.instance.runPackageScan(1, 13);
        }
        int mode = ActivityMain.getPrefInt("menu_permission");
        BackgroundService.setBusy(21);
        ariaJNI jni = new ariaJNI();
        String result = jni.Permissions(mode, 2);
        BackgroundService.clearBusy();
        // showSystemApps changes only in mode 1. Other modes keep its earlier value, and true lets
        // "[System]" rows through.
        if (mode == 1) {
            if (ActivityPermission.prefs.getBoolean("setting_sysapp", false)) {
                this.permission.showSystemApps = true;
            } else {
                this.permission.showSystemApps = false;
            }
        }
        return result;
    }

    protected void showPermissions(String result) {
        this.permission.setContentView(R.layout.activity_permission);
        this.permission.packageManager = this.permission.getPackageManager();
        this.permission.appInfoList = new ArrayList();
        this.permission.items = new ArrayList();
        String[] permissionsLines = result.split("\n");
        // i counts every listed entry, count only those whose package could be read
        int i = 0;
        int count = 0;
        // The bound length - 1 leaves out the report's final line. For example, "a\nb\nc" splits
        // into three pieces and only the first two are considered.
        for (int i2 = 0; i2 < permissionsLines.length - 1; i2++) {
            // System rows are filtered by field 2 equal to "[System]" unless showSystemApps is
            // set.
            if (this.permission.showSystemApps || !permissionsLines[i2].split(",")[2].equals("[System]")) {
                try {
                    // getPackageArchiveInfo parses the APK at field 1. A null result still adds a
                    // row, flagged "0" and without an ApplicationInfo.
                    PackageInfo packageInfo = this.permission.packageManager.getPackageArchiveInfo(permissionsLines[i2].split(",")[1], 0);
                    if (packageInfo != null) {
                        this.permission.appInfoList.add(packageInfo.applicationInfo);
                        // appInfoList.get(count) is the entry just added, because count always
                        // equals appInfoList's size at this point.
                        this.permission.items.add(new Object[]{this.permission.appInfoList.get(count), permissionsLines[i2].split(",")[1], permissionsLines[i2].split(",")[2], "1", permissionsLines[i2].split(",")[3], permissionsLines[i2].split(",")[4]});
                        count++;
                    } else {
                        this.permission.items.add(new Object[]{null, permissionsLines[i2].split(",")[1], permissionsLines[i2].split(",")[2], "0", permissionsLines[i2].split(",")[3], permissionsLines[i2].split(",")[4]});
                    }
                    // i counts every row added. A line with too few fields throws inside the try,
                    // is skipped, and is not counted.
                    i++;
                } catch (Exception e) {
                }
            }
        }
        // The status shows i, so unreadable packages count too. For example, five rows with two
        // unreadable ones report 5.
        String appCount = Integer.toString(i);
        String strPermissionResult = String.format(this.permission.getString(R.string.permission_result), appCount);
        ((TextView) this.permission.findViewById(R.id.tvStatus)).setText(strPermissionResult);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.permission.listView = (ListView) this.permission.findViewById(R.id.lvApps);
        this.permission.adapter = new PermissionAdapter(this.permission, this.permission.items, this.permission.getPackageManager());
        this.permission.listView.setAdapter(this.permission.adapter);
        // Both listeners take this task and reach the activity through task.permission.
        this.permission.listView.setOnItemClickListener(new PermissionItemClickListener(this));
        this.permission.listView.setOnItemLongClickListener(new PermissionItemLongClickListener(this));
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        // A failure to show the dialog is ignored so the load still runs.
        try {
            this.progressDialog.setMessage(this.permission.getString(R.string.msg_wait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } catch (Exception e) {
        }
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return loadPermissions((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showPermissions((String) obj);
    }
}
