/*
 * Self-rescheduling watcher posted on BackgroundService.mainHandler. It polls every 999 ms while
 * on-access or execute is disabled, and every 512 ms otherwise. Each pass it sets the sign of
 * watchCounter from the "setting_running" preference and restarts the service when that flag has
 * been cleared. When the foreground package changes, it queues an on-access scan of the new
 * package, but only while the counter is positive.
 */
package com.lansanix.antvir;

import android.content.Intent;

class ForegroundWatcher implements Runnable {
    final BackgroundService service;

    ForegroundWatcher(BackgroundService ownerService) {
        service = ownerService;
    }

    @Override
    public void run() {
        // While either flag is off, the pass does no work except scheduling the next check.
        if (!BackgroundService.onAccessEnabled || !BackgroundService.executeEnabled) {
            BackgroundService.mainHandler.postDelayed(this, 999);
            return;
        }
        boolean running = BackgroundService.prefs.getBoolean("setting_running", false);
        // Positive counter: service active; negative: another instance is marked as running
        if (BackgroundService.watchCounter == 0) {
            if (running) {
                BackgroundService.watchCounter = -1;
            } else {
                BackgroundService.watchCounter = 1;
            }
        } else if (running) {
            if (BackgroundService.watchCounter >= 0) {
                BackgroundService.watchCounter = -1;
            }
        } else if (BackgroundService.watchCounter <= 0) {
            // A non-positive counter with the flag cleared restarts BackgroundService and flips
            // the counter positive.
            service.startService(new Intent(service, BackgroundService.class));
            BackgroundService.watchCounter = 1;
        }
        // The magnitude grows by one each pass while the sign is kept. For example, 1 becomes 2
        // and -1 becomes -2.
        if (BackgroundService.watchCounter > 0) {
            BackgroundService.watchCounter = BackgroundService.watchCounter + 1;
        } else {
            BackgroundService.watchCounter = BackgroundService.watchCounter - 1;
        }
        String packageName = BackgroundService.getForegroundPackage();
        // The package installer is skipped without updating lastWatchedPackage. Returning from it
        // to the same app therefore does not trigger a rescan.
        if (!packageName.equals("com.android.packageinstaller") && !packageName.equals(BackgroundService.lastWatchedPackage)) {
            if (BackgroundService.watchCounter > 0) {
                // A package stored in ignoredPackage skips its next scan once, and then the mark is
                // cleared.
                if (!packageName.equals(BackgroundService.ignoredPackage)) {
                    // appContext is refreshed before queueOnAccessScan is called.
                    BackgroundService.appContext = service.getApplicationContext();
                    BackgroundService.queueOnAccessScan(packageName, 1);
                } else if (BackgroundService.ignoredPackage.length() > 0) {
                    BackgroundService.ignoredPackage = "";
                }
            }
            // This is recorded even while the counter is negative. A package that was already in
            // front when scanning resumes is not scanned until the foreground changes again.
            BackgroundService.lastWatchedPackage = packageName;
        }
        BackgroundService.mainHandler.postDelayed(this, 512);
    }
}
