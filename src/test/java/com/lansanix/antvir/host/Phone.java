package com.lansanix.antvir.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lansanix.antvir.ActivityHome;
import com.lansanix.antvir.ActivityMain;
import com.lansanix.antvir.BackgroundService;
import com.lansanix.antvir.Intro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /** The EICAR anti-virus test string, which the engine's signatures name Android.Test.EICAR. */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** Makes a real APK with Debian's aapt; payload, when given, is stored in it as a file. */
    public static File makeApk(String packageName, String payload) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"><application android:label=\"" + packageName + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, packageName + ".apk");
        run(dir, "aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        if (payload != null) {
            Files.write(new File(dir, "payload.txt").toPath(), payload.getBytes(StandardCharsets.UTF_8));
            run(dir, "aapt", "add", apk.getPath(), "payload.txt");
        }
        return apk;
    }

    private static void run(File dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + ": " + output);
        }
    }

    /** Installs a package on the phone from the given file, with its requested permissions. */
    public static PackageInfo install(String packageName, File apk, boolean system, String installer, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (installer != null) {
            app().getPackageManager().setInstallerPackageName(packageName, installer);
        }
        return info;
    }
}
