/*
 * Runs a scan through the ariaJNI engine in the background and shows its progress in a horizontal
 * progress dialog. onPreExecute resets the shared counters in ActivityHome and builds the dialog.
 * scan then sizes the bar, using installed applications for a fast scan, or the engine's object
 * count for a full scan, where ScanStatusPoller reports the running count. Next it starts the
 * engine and polls GetEngineStatus while the status begins with a comma. Progress passes through
 * publishProgress to updateProgress on the UI thread, and onPostExecute dismisses the dialog and
 * hands the final status to home.handleScanResult.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.pritadex.antivirus.ariaJNI;

import java.util.List;

/*** Scan task showing its progress in a dialog*/
public class HomeScanTask extends AsyncTask {

	final ActivityHome home;
	private ProgressDialog progressDialog;
	private String messageFormat;
	/**
	 * Running object count written by ScanStatusPoller during counting. It is shown in the message
	 * while elapsedSeconds is negative, and it also serves as the fallback maximum.
	 */
	int count = 0;
	/**
	 * Set to -1 by onPreExecute to mark the counting phase, in which updateProgress shows the
	 * counting message instead of the detection count.
	 */
	private int elapsedSeconds;// Time elapsed since scan started.

	/*** Constructor takes a reference to an Activity*/
	public HomeScanTask(ActivityHome home) {
		this.home = home;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return scan((String[])
				params);
	}

	protected String scan(String... params) {
		String result = null;

		if (BackgroundService.instance != null) {
			BackgroundService.instance.runPackageScan(0, 11);
		}

		if (ActivityMain.getPrefInt("menu_scanner") > 0) {
			ActivityMain.getPrefInt("adware_flurry");
		}

		// A negative scanMode runs one blocking ScanObjects call and returns its result;
		// onPreExecute returns before showing the dialog in this case.
		if (ActivityHome.scanMode < 0) {
			ActivityMain.scanState = 1;
			BackgroundService.setBusy(15);
			result = new ariaJNI().ScanObjects(ActivityHome.scanMode, 2);
			BackgroundService.clearBusy();
		}
		else {

			// Modes below fullScanFrom size the bar by installed applications, counting only those
			// without FLAG_SYSTEM unless setting_sysapp is on; any failure sets the size to 100.
			if (ActivityHome.scanMode < home.fullScanFrom) {

				ActivityMain.scanState = 1;
				try {
					List<ApplicationInfo> packages = home.getPackageManager().getInstalledApplications(0);

					boolean system = ActivityHome.prefs.getBoolean("setting_sysapp", false);

					if (system == true) {
						ActivityHome.scanCounter = packages.size();
					}
					else {
						ActivityHome.scanCounter = 0;
						for (int i = 0; i < packages.size(); i++) {
							if ((packages.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
								ActivityHome.scanCounter++;
							}
						}
					}
				}
				catch (Exception e) {
					ActivityHome.scanCounter = 100;
				}

				progressDialog.setMax(ActivityHome.scanCounter);

			}
			else {

				ActivityMain.scanState = 2;
				new Thread(new ScanStatusPoller(this)).start();

				progressDialog.setIndeterminate(true);
				BackgroundService.setBusy(17);
				String countText = new ariaJNI().CountObjects(ActivityHome.scanMode);
				BackgroundService.clearBusy();
				progressDialog.setMax(ActivityHome.scanCounter);
				progressDialog.setIndeterminate(false);
				// A cancel during counting returns an empty result before the scan starts.
				if (home.cancelled == 1) {
					return "";
				}

				try {
					ActivityHome.scanCounter = Integer.parseInt(countText);
				} catch (Exception e) {
					ActivityHome.scanCounter = 0;
				}
				// A zero or unparseable engine count falls back to the poller's last count, or to 1
				// when that is zero too, since the poller runs until scanCounter is non-zero.
				if (ActivityHome.scanCounter == 0) ActivityHome.scanCounter = Math.max(count, 1);
				progressDialog.setMax(ActivityHome.scanCounter);

				publishProgress(new Integer[]{0});
			}

			// Rounds the counting time up to whole seconds, with a minimum of 1, so the counting
			// state ends; for example, 1200 ms gives 2. scanDuration is then restarted, so the
			// time shown afterwards covers the scan alone.
			elapsedSeconds = (int) ((System.currentTimeMillis() - ActivityHome.scanDuration + 999) / 1000);
			if (elapsedSeconds < 1) elapsedSeconds = 1;
			ActivityHome.scanDuration = System.currentTimeMillis();

			BackgroundService.setBusy(18);
			new ariaJNI().ScanObjectsThread(ActivityHome.scanMode, 2);
			BackgroundService.clearBusy();

			// status starts as ',' so the loop runs at least once. Comma-led statuses are progress
			// reports in the form ',progress,detected'.
			String status = ",";
			int polls = 0;
			while (status.charAt(0) == ',') {

				try { Thread.sleep(218); } catch (InterruptedException e){}
				status = new ariaJNI().GetEngineStatus(home.cancelled);

				if (status.charAt(0) == ',') {
					try {
						// Field 2 is the detected count shown by updateProgress. If it cannot be
						// read, the loop ends and that status becomes the result.
						ActivityHome.logSize = Integer.parseInt(status.split(",")[2]);
					} catch (Exception e) {
						break;
					}
					// An unreadable progress field leaves the bar as it is until the next status.
					int progress;
					try {
						progress = Integer.parseInt(status.split(",")[1]);
					} catch (Exception e) { continue; }
					// Capping at scanCounter-1 keeps the bar short of full until the scan ends;
					// for example, with 50 objects a report of 57 shows 49.
					if (progress >= ActivityHome.scanCounter) progress = ActivityHome.scanCounter-1;
					publishProgress(new Integer[]{progress});
				}
				else if (polls >= 3) {
					progressDialog.setIndeterminate(true);
					progressDialog.setProgress(ActivityHome.scanCounter);
					publishProgress(new Integer[]{ActivityHome.scanCounter});
				}
				else {
					status = ",";
				}

				polls++;
			}
			result = status;

			// Unless the scan was cancelled, the message switches to the display-wait text and the
			// bar is filled.
			if (home.cancelled == 0) {
				messageFormat = home.getString(R.string.msg_wait_display) + "\n\n" + home.getString(R.string.msg_scan_time);
				publishProgress(new Integer[]{ActivityHome.scanCounter});
			}

		}

		return result;
	}

	/*** Lets the status poller post progress from its own thread*/
	void reportProgress(Integer... values) {
		// publishProgress is protected in AsyncTask, so ScanStatusPoller cannot call it directly.
		publishProgress(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		finish((String) result);
	}

	@Override
	protected void onPreExecute() {

		// The dialog is built on Tab_Home.homeInstance, not on home.
		progressDialog = new ProgressDialog(Tab_Home.homeInstance);

		ActivityHome.scanDuration = System.currentTimeMillis();

		elapsedSeconds = -1;
		home.cancelled = 0;
		ActivityHome.scanCounter = 0;
		ActivityHome.logSize = 0;

		progressDialog.setCancelable(false);

		if (ActivityHome.scanMode < 0) return;

		if (ActivityHome.scanMode < home.fullScanFrom) {
			progressDialog.setTitle(home.getString(R.string.FastScan));
			if (ActivityMain.getPrefInt("menu_scanner") > 0) {
				ActivityMain.getPrefInt("adware_flurry");
			}
		}
		else {
			progressDialog.setTitle(home.getString(R.string.FullScan));
			if (ActivityMain.getPrefInt("menu_scanner") > 0) {
				ActivityMain.getPrefInt("adware_flurry");
			}
		}

		// Positive modes get the full-scan icon; mode 0 gets the fast-scan icon.
		if (ActivityHome.scanMode > 0) {
			progressDialog.setIcon(R.drawable.btn_fullscan);
		}
		else {
			progressDialog.setIcon(R.drawable.btn_fastscan);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		messageFormat = home.getString(R.string.msg_wait_scan) + "\n\n" + home.getString(R.string.msg_scan_time);
		progressDialog.setMessage(messageFormat);
		progressDialog.setMax(100);
		publishProgress(new Integer[]{0});
		progressDialog.setButton(home.getString(R.string.msg_cancel), new CancelScanListener(this));
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}

	protected void finish(String output) {

		try {
			// Errors from dismiss are swallowed, so the output still reaches handleScanResult.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		home.handleScanResult(output);
	}

	protected void updateProgress(Integer[] values) {
		progressDialog.setProgress(values[0]);
		// The seconds since scanDuration, rounded to the nearest second by adding 512 ms, fill the
		// format's placeholder; for example, 2600 ms gives 3.
		String seconds = Integer.toString((int) ((System.currentTimeMillis() - ActivityHome.scanDuration + 512) / 1000));
		String content = String.format(messageFormat, seconds);
		String detail = "";
		// During counting, the text gets '*' and, when positive, the count. After counting, it
		// shows logSize as the detection count.
		if (elapsedSeconds < 0) {
			content += "*";
			if (count > 0) content += " " + Integer.toString(count);
			detail = home.getString(R.string.msg_counting);
		}
		else {
			detail = String.format(home.getString(R.string.msg_detected), Integer.toString(ActivityHome.logSize));
		}

		content += "\n" + detail;
		progressDialog.setMessage(content);
	}
}
