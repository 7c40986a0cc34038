package com.lansanix.antvir;

import java.util.TimerTask;

/**
 * Runs on every tick. When the foreground package changes away from one whose name contains
 * "tegrak", "user" or "su", root status is checked again.
 */
class RootProcessChecker extends TimerTask {

    @Override
    public void run() {
        String nextMessage = BackgroundService.getForegroundPackage();
        // The first tick only records the package.
        if (BackgroundService.lastMessage == null) {
            BackgroundService.lastMessage = nextMessage;
        } else if (!BackgroundService.lastMessage.equals(nextMessage)) {
            if (BackgroundService.lastMessage.contains("tegrak") || BackgroundService.lastMessage.contains("user")
                    || (BackgroundService.lastMessage.contains("su"))) {
                BackgroundService.checkRootStatus(true);
                System.out.println("## (" + BackgroundService.rootStatus + ") " + BackgroundService.lastMessage);
            }
            BackgroundService.lastMessage = nextMessage;
        }
    }

}
