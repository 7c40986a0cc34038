/*
 * Timer task that takes one entry at a time from the comma-separated queue
 * BackgroundService.pendingPaths. It scans an entry only when no scan is counted and no on-access
 * package is pending. It reopens the on-access activity after 256 ms when the scan result is
 * negative, and rewrites the queue without the scanned entry. When nothing remains, it cancels
 * scanTimer and clears onAccessTask.
 */
package com.lansanix.antvir;

import java.util.TimerTask;

class PendingScanTask extends TimerTask {

    @Override
    public void run() {
        int pendingCount = 0;
        // split drops trailing empty strings. For example, "a,b," gives ["a", "b"]: this run scans
        // "a" and leaves "b," with a count of 1, and the next run scans "b" and leaves "" with a
        // count of 0.
        String[] pendingItems = BackgroundService.pendingPaths.split(",");
        int itemCount = pendingItems.length;
        if (itemCount > 0 && BackgroundService.scanCounter == 0 && BackgroundService.lastOnAccessPackage.length() == 0) {
            // scanCounter stays 1 for the duration of the scan, so other code that checks it sees
            // a scan in progress.
            BackgroundService.scanCounter = 1;
            BackgroundService.targetPackage = pendingItems[0];
            int result = BackgroundService.scanTargetPackage();
            BackgroundService.scanCounter = 0;
            if (result < 0) {
                try {
                    Thread.sleep(256);
                    BackgroundService.openOnAccessActivity(true);
                } catch (InterruptedException e) {
                }
            }
            // Keep the remaining entries queued
            BackgroundService.pendingPaths = "";
            for (int i = 1; i < pendingItems.length; ++i) {
                BackgroundService.pendingPaths = BackgroundService.pendingPaths + pendingItems[i] + ",";
                ++pendingCount;
            }
        } else {
            // When busy, the full count is kept so the timer is not cancelled while entries
            // remain.
            pendingCount = itemCount;
        }
        if (pendingCount == 0) {
            BackgroundService.scanTimer.cancel();
            BackgroundService.onAccessTask = null;
        }
    }
}
