/*
 * Timer task that sorts the foreground package into three types. This app is type 1, a fixed set
 * of contacts, phone and messaging packages is type 2, and everything else is type 0.
 * BackgroundService.idleCounter is kept as a signed run length: it counts up over consecutive type
 * 1 or 2 ticks and down over type 0 ticks. A tick that ends as type 0 calls
 * openOnAccessActivity(false).
 */
package com.lansanix.antvir;

import java.util.TimerTask;

class ForegroundAppTask extends TimerTask {

    @Override
    public void run() {
        String currentPackage = BackgroundService.getForegroundPackage();
        int currentType = 0;
        if (currentPackage.equals(BackgroundService.packageName)) {
            currentType = 1;
        } else if (currentPackage.equals("com.android.contacts") || currentPackage.equals("com.android.phone")
                || (currentPackage.equals("com.sec.mms"))) {
            currentType = 2;
            // Switching between two different type-2 packages resets the counter, so the positive
            // run starts again from 1.
            if (!currentPackage.equals(BackgroundService.lastForegroundPackage)) {
                BackgroundService.idleCounter = 0;
            }
        }
        if (currentType > 0) {
            try {
                // When the OnAccess dialog is not showing and more than 999 ms have passed since
                // lastCheckTime, the dialog is finished and the tick counts as type 0. Any
                // exception here is swallowed, for example when alertDialog is null, and the type
                // stays as set.
                if (!OnAccess.alertDialog.isShowing()) {
                    if (BackgroundService.lastCheckTime + 999 < System.currentTimeMillis()) {
                        OnAccess.finishFromDialog(false);
                        currentType = 0;
                    }
                }
            } catch (Exception e) {
            }
            // A sign change restarts the run. For example, a counter of -3 becomes 0 and then 1 on
            // the first type 1 or 2 tick.
            if (BackgroundService.idleCounter <= 0) {
                BackgroundService.idleCounter = 0;
            }
            ++BackgroundService.idleCounter;
        } else {
            if (BackgroundService.idleCounter >= 0) {
                BackgroundService.idleCounter = 0;
            }
            --BackgroundService.idleCounter;
        }
        BackgroundService.lastForegroundPackage = currentPackage;
        if (currentType == 0) {
            BackgroundService.openOnAccessActivity(false);
        }
    }
}
