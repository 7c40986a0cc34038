/*
 * Shows a blocking dialog and, in the background, runs a package scan when the service is alive,
 * followed by the engine's Modify check. Back on the UI thread it parses the answer into rows and
 * wires `ActivityModify`'s list, adapter and click listeners. The list and adapter fields of
 * `modifyActivity` are only ever assigned here, so they stay null until this task ends.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.util.ArrayList;

/**
 * Runs the engine's modification check off the UI thread, then lists it in ActivityModify. Rows
 * are {ApplicationInfo or null, path, tag, type, level}.
 */
class ModifyLoadTask extends AsyncTask {
    final ActivityModify modifyActivity;
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

    ModifyLoadTask(ActivityModify modify) {
        this.modifyActivity = modify;
    }

    protected String loadModify(String... params) {
        // Skipped when `BackgroundService` is not running.
        if (BackgroundService.instance != null) {
            BackgroundService.instance.runPackageScan(0, 12);
        }
        // Busy mark around the blocking native Modify call.
        BackgroundService.setBusy(22);
        String result = new ariaJNI().Modify(0, 0);
        BackgroundService.clearBusy();
        return result;
    }

    protected void showModify(String result) {
        // The layout must be set first, so that the `findViewById` calls below find `tvStatus` and
        // `lvApps`.
        this.modifyActivity.setContentView(R.layout.activity_modify);
        this.modifyActivity.items = new ArrayList<Object>();
        // An empty answer splits into one empty line, so the loop runs zero times and the count is
        // 0.
        String[] lines = result.split("\n");
        // The last line is the engine's summary. Fields: [0] type, [1] path, [2] tag, [3] level.
        int count = 0;
        // For example "1,/data/app/a.apk,t,3", "2,/sdcard/b,t,1" and a summary line give two rows.
        for (int i = 0; i < lines.length - 1; i++) {
            try {
                String[] fields = lines[i].split(",");
                // Type "1" rows are checked with `getPackageArchiveInfo`.
                if (fields[0].equals("1")) {
                    // An app row keeps type "1" only where its archive can be read.
                    PackageInfo packageInfo = this.modifyActivity.packageManager.getPackageArchiveInfo(fields[1], 0);
                    if (packageInfo != null) {
                        // Readable archive: the row carries its `ApplicationInfo`, so the adapter
                        // can show the app's icon and name.
                        this.modifyActivity.items.add(new Object[]{packageInfo.applicationInfo, fields[1], fields[2], "1", fields[3]});
                    } else {
                        // Unreadable archive: the row is demoted to type "0" with no
                        // `ApplicationInfo`.
                        this.modifyActivity.items.add(new Object[]{null, fields[1], fields[2], "0", fields[3]});
                    }
                } else {
                    // Other types keep their type text and get no `ApplicationInfo`.
                    this.modifyActivity.items.add(new Object[]{null, fields[1], fields[2], fields[0], fields[3]});
                }
                // Counted only after the row is added. A line with fewer than four fields throws
                // inside the try, and is skipped and not counted.
                count++;
            } catch (Exception e) {
            }
        }
        ((TextView) this.modifyActivity.findViewById(R.id.tvStatus)).setText(String.format(this.modifyActivity.getString(R.string.modify_result), Integer.toString(count)));
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.modifyActivity.listView = (ListView) this.modifyActivity.findViewById(R.id.lvApps);
        this.modifyActivity.adapter = new ModifyAdapter(this.modifyActivity, this.modifyActivity.items, this.modifyActivity.packageManager);
        this.modifyActivity.listView.setAdapter(this.modifyActivity.adapter);
        // Both listeners get this task, so they reach the activity through `modifyActivity`.
        this.modifyActivity.listView.setOnItemClickListener(new AppListItemClickListener(this));
        this.modifyActivity.listView.setOnItemLongClickListener(new AppListItemLongClickListener(this));
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage(this.modifyActivity.getString(R.string.msg_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadModify((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showModify((String) result);
    }
}
