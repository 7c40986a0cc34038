/*
 * Handles a tap on a task manager row according to the flag at [3]. Rows flagged "1" carry an
 * ApplicationInfo. They open ActivityMain's threat dialog when the file at [1] still exists;
 * otherwise they are toasted and removed. Rows with any other flag open the system's app details
 * screen for the package name at [4].
 */
package com.lansanix.antvir;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class TaskMgrItemClickListener implements AdapterView.OnItemClickListener {
    final TaskMgrLoadTask task;

    TaskMgrItemClickListener(TaskMgrLoadTask task) {
        this.task = task;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object[] listItem = (Object[]) this.task.taskMgr.items.get(position);
        if (listItem[3].equals("1")) {
            String path = (String) listItem[1];
            if (ActivityMain.isPathPresent(path)) {
                // An empty level field at [7] counts as 0, so only a non-empty level is parsed.
                int level = ((String) listItem[7]).length() > 0 ? Integer.parseInt((String) listItem[7]) : 0;
                String attr = (String) listItem[2];
                ApplicationInfo app = (ApplicationInfo) listItem[0];
                String appName = app.loadLabel(this.task.taskMgr.packageManager).toString();
                String packageName = app.packageName;
                // An empty attribute is shown as "[System]" unless the type at [6] is "a". For
                // example, type "s" with attribute "" becomes "[System]".
                if (attr.length() == 0 && !((String) listItem[6]).equals("a")) {
                    attr = "[System]";
                }
                ActivityMain.instance.showVirusDialog(this.task.taskMgr.getParent(), appName, packageName, attr, path, this.task.taskMgr.items, position, 0, level);
                return;
            }
            Toast.makeText(this.task.taskMgr, this.task.taskMgr.getString(R.string.msg_not_exist), Toast.LENGTH_SHORT).show();
            this.task.taskMgr.items.remove(position);
            this.task.taskMgr.refresh();
            return;
        }
        String packageName = listItem[4].toString();
        // From API 9 on, the public app-details action is used with a package: URI. Older releases
        // instead start the settings app's InstalledAppDetails activity by class name, with the
        // package in both extra keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            this.task.taskMgr.startActivityForResult(intent, 0);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        intent.putExtra("pkg", packageName);
        this.task.taskMgr.startActivityForResult(intent, 0);
    }
}
