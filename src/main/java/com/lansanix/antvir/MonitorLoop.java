package com.lansanix.antvir;

class MonitorLoop implements Runnable {
    final BackgroundService service;

    MonitorLoop(BackgroundService ownerService) {
        service = ownerService;
    }

    @Override
    public void run() {
        BackgroundService.updateNotification(1, "");
        service.scheduleRefresh();
        while (true) {
            try {
                Thread.sleep(999);
            } catch (InterruptedException e) {
            }
            // The package scan fires only on the tick where packageEvent equals exactly 2, and
            // only while watchCounter is not negative.
            if (BackgroundService.watchCounter >= 0) {
                if (BackgroundService.packageEvent == 2) {
                    // Wait for running scans to finish before starting the package scan
                    int waited = 0;
                    // Waits at most 32 × 512 ms, about 16 s, and then scans anyway. An interrupt
                    // also counts as one wait step.
                    while (waited < 32 && (BackgroundService.scanInProgress != 0 || BackgroundService.scanCounter != 0)) {
                        try {
                            Thread.sleep(512);
                            ++waited;
                        } catch (InterruptedException e) {
                            ++waited;
                        }
                    }
                    service.runPackageScan(-1, 1);
                }
                ++BackgroundService.packageEvent;
            }
        }
    }
}
