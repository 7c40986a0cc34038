/*
 * Loads the engine log in the background and shows it as a list in ActivityLogs. onPreExecute
 * shows a wait dialog, and loadLogs calls GetLogs with the size setting. showLogs then dismisses
 * the dialog, parses the tab-separated lines into rows for LogAdapter, and writes a count into
 * tvStatus.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.util.ArrayList;

class LogsLoadTask extends AsyncTask {
	final ActivityLogs logs;

	private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

	LogsLoadTask(ActivityLogs activityLogs) {
		logs = activityLogs;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadLogs((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showLogs((String) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(logs.getString(R.string.msg_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected String loadLogs(String... params) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(logs);
		// The setting is stored as a string and defaults to 2048; a non-numeric value throws.
		int logSize = Integer.parseInt(prefs.getString("setting_log_fize", "2048"));
		BackgroundService.setBusy(60);
		String str = new ariaJNI().GetLogs(logSize);
		BackgroundService.clearBusy();
		return str;
	}

	protected void showLogs(String output) {
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		logs.setContentView(R.layout.activity_logs);
		ArrayList<Object> list = new ArrayList<Object>();
		String[] lines = output.split("\n");
		int i = 0;
		// The loop stops before the last element of the split, so that piece is never listed. Each
		// line is read as three tab-separated fields, with field 1 naming the entry kind.
		while (i < lines.length - 1) {
			// Field 1 is read outside the try below, so a line with no tab ends the method with an
			// exception.
			String str = lines[i].split("\t")[1];
			// Known English kinds are replaced by localized strings; any other kind is shown as it
			// is.
			if (str.equals("Update")) {
				str = ActivityMain.getResString(R.string.log_update);
			} else if (str.equals("Added")) {
				str = ActivityMain.getResString(R.string.log_added);
			} else if (str.equals("Removed")) {
				str = ActivityMain.getResString(R.string.log_removed);
			} else if (str.equals("Scan")) {
				str = ActivityMain.getResString(R.string.log_scan);
			} else if (str.equals("Detected")) {
				str = ActivityMain.getResString(R.string.log_detected);
			} else if (str.equals("Delete")) {
				str = ActivityMain.getResString(R.string.log_deleted);
			} else if (str.equals("Cured")) {
				str = ActivityMain.getResString(R.string.log_cured);
			} else if (str.equals("Order")) {
				str = ActivityMain.getResString(R.string.log_clear);
			}
			try {
				// Rows missing the third field are skipped silently.
				list.add(new Object[]{lines[i].split("\t")[0], str, lines[i].split("\t")[2]});
			} catch (Exception e) {
			}
			i++;
		}
		// The count is i, the number of lines visited, which includes any skipped rows.
		String str = Integer.toString(i);
		String statusText = String.format(logs.getString(R.string.logs_result), new Object[]{str});
		((TextView)logs.findViewById(R.id.tvStatus)).setText(statusText);
		// logList is looked up only after setContentView, since the list view belongs to the
		// activity_logs layout.
		logs.logList = ((ListView)logs.findViewById(R.id.lvApps));
		LogAdapter adapter = new LogAdapter(logs, list);
		logs.logList.setAdapter(adapter);
	}
}
