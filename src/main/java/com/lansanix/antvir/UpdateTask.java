/*
 * Runs the engine update in the background behind a wait dialog whose key listener handles Back,
 * then reports the outcome in tvStatus. runUpdate tries home.updateEngine up to three times and
 * returns the last code as a string. showUpdateResult treats '1' as success and checks the engine
 * version, '2' as no connection, and anything else as an error.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

/*** Update task*/
class UpdateTask extends AsyncTask {

	final ActivityHome home;

	private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

	UpdateTask(ActivityHome activityHome) {
		home = activityHome;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runUpdate((String[]) params);
	}

	protected String runUpdate(String... params) {

		int code = 0;
		// For example, codes 0 then 1 stop after two tries with '1'; three failures return the
		// third code.
		for (int i = 0; i < 3; i++) {
			code = home.updateEngine();
			if (code == 1) break;
		}

		return Integer.toString(code);
	}

	@Override
	protected void onPostExecute(Object result) {
		showUpdateResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(home.getString(R.string.msg_update));
		progressDialog.setOnKeyListener(new UpdateKeyListener(this));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void showUpdateResult(String result) {

		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		TextView status = (TextView) home.findViewById(R.id.tvStatus);

		// Only the first character is checked, so a code such as 12 also counts as success.
		if (result.charAt(0) == '1'){

			BackgroundService.setBusy(13);
			String newVersion = new ariaJNI().GetVersion(0);
			BackgroundService.clearBusy();

			// An unchanged version shows the up-to-date text; otherwise home.version takes the new
			// version.
			if (newVersion.equals(home.version)) {
				status.setText(home.getString(R.string.current_update));
			}
			else {
				status.setText(home.getString(R.string.end_update));
				home.version = newVersion;
			}
		}
		else {

			String msg;
			if ( result.charAt(0) == '2') {
				msg = home.getString(R.string.update_notconnectd);
			}
			else {
				msg = home.getString(R.string.update_error);
			}
			Toast.makeText(home, msg, Toast.LENGTH_SHORT).show();
			BackgroundService.vibrate(true);
			status.setText(msg);
		}

		home.refreshMenu(false);
	}
}
