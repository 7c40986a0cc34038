/*
 * Counting-phase loop for HomeScanTask. About every 218 ms it reads the engine's running count
 * into task.count (0 if unparseable) and posts a progress update when that count is positive. It
 * stops on cancel, or once scanCounter has been set non-zero.
 */
package com.lansanix.antvir;

import com.pritadex.antivirus.ariaJNI;

/*** Scan status polling task*/
class ScanStatusPoller implements Runnable {

	final HomeScanTask task;

	ScanStatusPoller(HomeScanTask scanTask) {
		task = scanTask;
	}

	public void run() {
		do {
			try {
				Thread.sleep(328 * 2 / 3);
			} catch (InterruptedException e) {}
			if (task.home.cancelled == 1) {
				break;
			}
			ariaJNI engine = new ariaJNI();
			String status = engine.GetStatus(1);

			if (status.length() > 0) {
				try {
					task.count = Integer.parseInt(status);
				} catch (Exception e) {
					task.count = 0;
				}
				if (task.count > 0) {
					task.reportProgress(new Integer[]{0});
				}
			}
		}
		while (ActivityHome.scanCounter == 0);
	}
}
