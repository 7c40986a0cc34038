/*
 * Runnable that ends the intro screen. When exitStatus is 0 it starts ActivityMain with a fade
 * transition. It then runs the engine-update check and waits out any stages left, and finally
 * finishes both intro activities.
 */
package com.lansanix.antvir;

import android.content.Intent;
import android.os.Build;

class SplashRunnable implements Runnable {
    final Intro intro;

    SplashRunnable(Intro ownerIntro) {
        intro = ownerIntro;
    }

    @Override
    public void run() {
        // A non-zero exitStatus skips opening the main screen but still runs the update check and
        // closes the intro.
        if (intro.exitStatus == 0) {
            intro.startActivity(new Intent(intro, ActivityMain.class));
            // The fade transition is requested only on API levels from Gingerbread onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intro.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        intro.checkEngineUpdate();
        // Sleeps 762 ms per stage until stage goes past 18. checkEngineUpdate has already set stage
        // to 99, so this does not wait.
        while (intro.stage <= 18) {
            try {
                Thread.sleep(762);
            } catch (InterruptedException e) {
            }
            intro.stage = intro.stage + 1;
        }
        // The erase layout is set before both Intro.introInstance and this intro are finished.
        intro.setContentView(R.layout.erase);
        Intro.introInstance.finish();
        intro.finish();
    }
}
