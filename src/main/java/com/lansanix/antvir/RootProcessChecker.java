/*
 * Timer task that watches the foreground package change. When the package being left contains
 * "tegrak", "user" or "su", it reruns BackgroundService.checkRootStatus(true) and prints the
 * resulting rootStatus with that package name.
 */
package com.lansanix.antvir;

import java.util.TimerTask;

class RootProcessChecker extends TimerTask {

    @Override
    public void run() {
        String currentPackage = BackgroundService.getForegroundPackage();
        // The first run only records the current package and does not run a check.
        if (BackgroundService.lastRootCheckPackage == null) {
            BackgroundService.lastRootCheckPackage = currentPackage;
        } else if (!BackgroundService.lastRootCheckPackage.equals(currentPackage)) {
            // The test applies to the package just left, not to the one now in front.
            if (BackgroundService.lastRootCheckPackage.contains("tegrak") || BackgroundService.lastRootCheckPackage.contains("user")
                    || (BackgroundService.lastRootCheckPackage.contains("su"))) {
                BackgroundService.checkRootStatus(true);
                System.out.println("## (" + BackgroundService.rootStatus + ") " + BackgroundService.lastRootCheckPackage);
            }
            BackgroundService.lastRootCheckPackage = currentPackage;
        }
    }

}
