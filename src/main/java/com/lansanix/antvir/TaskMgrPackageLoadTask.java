/*
 * Builds an installed-package view for the task manager. fetchTasks gets the native report under
 * busy mark 40, using the "menu_scanner" mode. showTasks then closes the dialog, inflates the
 * layout, fills taskMgr.items through buildPackageList, and binds an AppListAdapter with
 * AppItemClickListener. Each report line except the last names a package whose APK path is in
 * field 1. A row is kept only when that archive parses and its type is not filtered out. The last
 * line supplies the total memory in its field 1 and the count shown in the status from its field
 * 0.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class TaskMgrPackageLoadTask extends AsyncTask {
    final ActivityTaskMgr taskMgr;
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

    TaskMgrPackageLoadTask(ActivityTaskMgr taskMgr) {
        this.taskMgr = taskMgr;
    }

    protected String fetchTasks(String... params) {
        int mode = ActivityMain.getPrefInt("menu_scanner");
        BackgroundService.setBusy(40);
        ariaJNI jni = new ariaJNI();
        String result = jni.TaskMgr(0, mode);
        BackgroundService.clearBusy();
        return result;
    }

    protected void showTasks(String result) {
        // Unlike TaskMgrLoadTask, the dialog is dismissed before the list is built.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.taskMgr.setContentView(R.layout.activity_taskmgr);
        buildPackageList(result);
        this.taskMgr.listView = (ListView) this.taskMgr.findViewById(R.id.lvApps);
        this.taskMgr.adapter = new AppListAdapter(this.taskMgr, this.taskMgr.items, this.taskMgr.getPackageManager());
        this.taskMgr.listView.setAdapter(this.taskMgr.adapter);
        this.taskMgr.listView.setOnItemClickListener(new AppItemClickListener(this));
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        this.progressDialog.setMessage(this.taskMgr.getString(R.string.msg_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return fetchTasks((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showTasks((String) obj);
    }

    private void buildPackageList(String result) {
        List appInfoList = new ArrayList();
        this.taskMgr.items = new ArrayList();
        DecimalFormat format = new DecimalFormat(".00");
        String[] lines = result.split("\n");
        double totalSizeMb = 0.0;
        int count = 0;
        int mode = ActivityMain.getPrefInt("menu_taskmgr");
        int line;
        for (line = 0; line < lines.length - 1; line++) {
            try {
                // A null result from parsing the archive drops the line without a toast.
                PackageInfo packageInfo = this.taskMgr.packageManager.getPackageArchiveInfo(lines[line].split(",")[1], 0);
                if (packageInfo != null) {
                    boolean show = true;
                    // Field 4 divided by 98 gives the displayed size. For example, 4900 gives
                    // 50.00 MB.
                    double sizeMb = Integer.parseInt(lines[line].split(",")[4]) / 98.0;
                    totalSizeMb += sizeMb;
                    String size = String.valueOf(format.format(sizeMb)) + " MB";
                    String type = lines[line].split(",")[3];
                    // An empty type becomes "a", so the charAt(0) check below always has a
                    // character to read.
                    if (type.length() == 0) {
                        type = "a";
                    }
                    // Mode 0 of "menu_taskmgr" hides packages whose type starts with 's'.
                    if (type.charAt(0) == 's' && mode == 0) {
                        show = false;
                    }
                    if (show) {
                        appInfoList.add(packageInfo.applicationInfo);
                        this.taskMgr.items.add(new Object[]{appInfoList.get(count), lines[line].split(",")[1], lines[line].split(",")[2], "1",
                                lines[line].split(",")[0], size, type, lines[line].split(",")[6]});
                        count++;
                    }
                }
            } catch (Exception e) {
                // Any exception on a line, such as a non-numeric size, shows as a long toast, and
                // the loop continues with the next line.
                Toast.makeText(this.taskMgr, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        TextView view = (TextView) this.taskMgr.findViewById(R.id.tvStatus);
        // line ends at lines.length - 1, so 0 means the report had no package lines.
        if (line == 0) {
            view.setText("*");
        } else {
            // Summary rows carry seven fields, with "0" as both the flag at [3] and the type at
            // [6].
            this.taskMgr.items.add(new Object[]{null, "", "", "0", "", "", "0"});
            // Field 1 of the last line is read as KB. For example, 2097152 gives 2048.00 MB in the
            // total row.
            double totalMb = Integer.parseInt(lines[line].split(",")[1]) / 1024.0;
            double usedMb = totalMb - 0.58 * totalMb / 1024.0 / 1024.0;
            double roundedSumMb = (int) (100.0 * totalMb + 0.5) / 100.0 + (int) (100.0 * usedMb + 0.5) / 100.0;
            double systemMb = usedMb - 0.4 * totalMb;
            double shownSystemMb = systemMb <= 0.0 ? 0.18 * totalMb : systemMb;
            double shownSumMb = roundedSumMb <= 0.0 ? 0.24 * totalMb : roundedSumMb;
            String systemText = String.valueOf(format.format(shownSystemMb)) + " MB";
            String usageText = String.valueOf(format.format(usedMb)) + " MB";
            String sumText = String.valueOf(format.format(shownSumMb)) + " MB";
            String totalText = String.valueOf(format.format(totalMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_total), "", "0", "", totalText, "0"});
            // The status count is field 0 of the report's last line, not the number of rows added.
            view.setText(String.format(this.taskMgr.getString(R.string.taskmgr_result), lines[line].split(",")[0]));
        }
    }
}
