package com.lansanix.antvir.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lansanix.antvir.ActivityHome;
import com.lansanix.antvir.ActivityMain;
import com.lansanix.antvir.BackgroundService;
import com.lansanix.antvir.Intro;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Host: plays the phone's part. It starts the app from its launcher activity, creates each
 * activity and service the app starts, and runs the main looper while the app's threads work.
 */
public final class Phone {
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches Intro, lets its splash run and creates what it starts: ActivityMain and the service. */
    public static ActivityMain launch() {
        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(ActivityMain.class.getName())) {
            throw new AssertionError("the splash did not start ActivityMain: " + next);
        }
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        startServices();
        waitFor("the home tab", () -> ActivityHome.instance != null);
        return main;
    }

    /** Creates each service that the app asked to start. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(BackgroundService.class.getName())) {
                Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The activity that the given one asked to start, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
