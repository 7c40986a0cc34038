/*
 * Builds the running-process view of the task manager. In the background, fetchProcesses can ask
 * BackgroundService for a package scan, then gets a process report from the native engine. On the
 * UI thread, showProcesses inflates the layout and buildProcessList fills taskMgr.items using
 * per-process memory from ActivityManager. It then binds an AppListAdapter and a
 * TaskMgrItemClickListener. Each report line except the last is one process. The last line carries
 * the total memory in KB in field 1. Rows are flagged "1" with an ApplicationInfo, "2" when
 * package info is missing, and "0" for the separator and memory summary rows.
 */
package com.lansanix.antvir;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Debug;
import android.widget.ListView;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class TaskMgrLoadTask extends AsyncTask {
    final ActivityTaskMgr taskMgr;
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

    TaskMgrLoadTask(ActivityTaskMgr taskMgr) {
        this.taskMgr = taskMgr;
    }

    private void buildProcessList(String result) {
        ActivityManager activityManager = (ActivityManager) this.taskMgr.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        List appInfoList = new ArrayList();
        this.taskMgr.items = new ArrayList();
        DecimalFormat format = new DecimalFormat(".00");
        String[] lines = result.split("\n");
        // availMem is in bytes, so dividing by 1024 twice gives MB.
        double availMb = memoryInfo.availMem / 1024.0 / 1024.0;
        double processesMb = 0.0;
        // The pids come from field 4 and keep the line order, so processMemoryInfo[line] matches
        // line.
        int[] pids = new int[lines.length - 1];
        for (int i = 0; i < lines.length - 1; i++) {
            pids[i] = Integer.parseInt(lines[i].split(",")[4]);
        }
        Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(pids);
        // Mode 0 of "menu_taskmgr" hides processes whose type starts with 's'.
        int mode = ActivityMain.getPrefInt("menu_taskmgr");
        int count = 0;
        double systemAppsMb = 0.0;
        int line;
        for (line = 0; line < lines.length - 1; line++) {
            PackageInfo packageInfo = null;
            try {
                // If the package in field 0 is unknown, the exception leaves packageInfo null and
                // the row is added with flag "2".
                packageInfo = this.taskMgr.packageManager.getPackageInfo(lines[line].split(",")[0], 0);
            } catch (Exception e) {
            }
            // Processes reporting zero PSS are skipped entirely and add nothing to the totals.
            if (processMemoryInfo[line].getTotalPss() > 0) {
                boolean show = true;
                // Total PSS is in KB, so 20480 gives 20.00 MB. The ".00" pattern shows a value
                // under 1 without a leading zero, for example ".50".
                double processMb = processMemoryInfo[line].getTotalPss() / 1024.0;
                processesMb += processMb;
                String size = String.valueOf(format.format(processMb)) + " MB";
                String type = lines[line].split(",")[3];
                if (type.length() == 0) {
                    type = "a";
                }
                if (type.charAt(0) == 's') {
                    // System process memory is summed even when mode 0 hides the row.
                    systemAppsMb = processMb + systemAppsMb;
                    if (mode == 0) {
                        show = false;
                    }
                }
                if (show) {
                    if (packageInfo == null) {
                        this.taskMgr.items.add(new Object[]{null, lines[line].split(",")[1], "", "2", lines[line].split(",")[0], size});
                    } else {
                        // count always equals appInfoList's size, so get(count) returns the entry
                        // just added.
                        appInfoList.add(packageInfo.applicationInfo);
                        this.taskMgr.items.add(new Object[]{appInfoList.get(count), lines[line].split(",")[1], lines[line].split(",")[2], "1",
                                lines[line].split(",")[0], size, type, lines[line].split(",")[6]});
                        count++;
                    }
                }
            }
        }
        TextView view = (TextView) this.taskMgr.findViewById(R.id.tvStatus);
        // After the loop, line is lines.length - 1, so it is 0 only when the report has no process
        // lines. The status then shows "*".
        if (line == 0) {
            view.setText("*");
        } else {
            // Separator row followed by the memory summary rows
            this.taskMgr.items.add(new Object[]{null, "", "", "0", "", ""});
            // For example, 2097152 in field 1 gives 2048 MB total. With 800 MB available and 600
            // MB summed over processes, used is 1248 MB and system is 648 MB.
            double totalMb = Integer.parseInt(lines[line].split(",")[1]) / 1024.0;
            double usedMb = totalMb - availMb;
            double systemMb = usedMb - processesMb;
            // Estimate system memory when the computed value is not positive
            double shownSystemMb = systemMb <= 0.0 ? 0.18 * totalMb : systemMb;
            String systemText = String.valueOf(format.format(shownSystemMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_system), "", "0", "", systemText});
            String systemAppsText = String.valueOf(format.format(systemAppsMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_system_app), "", "0", "", systemAppsText});
            String usageText = String.valueOf(format.format(usedMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_usage), "", "0", "", usageText});
            // Total minus used equals the available memory read from ActivityManager.
            String freeText = String.valueOf(format.format(totalMb - usedMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_free), "", "0", "", freeText});
            String totalText = String.valueOf(format.format(totalMb)) + " MB";
            this.taskMgr.items.add(new Object[]{null, this.taskMgr.getString(R.string.mem_total), "", "0", "", totalText});
            String appCount = Integer.toString(count);
            // The count covers only rows that have package info and are shown.
            view.setText(String.format(this.taskMgr.getString(R.string.taskmgr_result), appCount));
        }
    }

    /**
     * The params are unused. Busy mark 41 covers only the native call.
     */
    protected String fetchProcesses(String... params) {
        if (BackgroundService.instance != null) {
            BackgroundService.instance.runPackageScan(0, 14);
        }
        // The native mode comes from "menu_scanner", while buildProcessList filters by
        // "menu_taskmgr".
        int mode = ActivityMain.getPrefInt("menu_scanner");
        BackgroundService.setBusy(41);
        ariaJNI jni = new ariaJNI();
        String result = jni.TaskMgr(0, mode);
        BackgroundService.clearBusy();
        return result;
    }

    protected void showProcesses(String result) {
        this.taskMgr.setContentView(R.layout.activity_taskmgr);
        buildProcessList(result);
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.taskMgr.listView = (ListView) this.taskMgr.findViewById(R.id.lvApps);
        this.taskMgr.adapter = new AppListAdapter(this.taskMgr, this.taskMgr.items, this.taskMgr.getPackageManager());
        this.taskMgr.listView.setAdapter(this.taskMgr.adapter);
        this.taskMgr.listView.setOnItemClickListener(new TaskMgrItemClickListener(this));
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        this.progressDialog.setMessage(this.taskMgr.getString(R.string.msg_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return fetchProcesses((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showProcesses((String) obj);
    }
}
