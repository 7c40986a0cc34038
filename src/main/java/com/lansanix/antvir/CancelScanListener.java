/*
 * Cancel button of the scan dialog. It shows a cancelled toast and sets home.cancelled to 1, which
 * the scan loop and ScanStatusPoller read in order to stop.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;
import android.widget.Toast;

/*** Listener for cancelled scan clicks*/
class CancelScanListener implements DialogInterface.OnClickListener {

	final HomeScanTask task;

	CancelScanListener(HomeScanTask scanTask) {
		task = scanTask;
	}

	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(task.home, task.home.getString(R.string.msg_canceled), Toast.LENGTH_SHORT).show();
		task.home.cancelled = 1;
	}
}
