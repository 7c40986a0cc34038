/*
 * Checks the two ways an app gets an on-access scan: coming to the foreground and arriving through
 * a package broadcast. Both end with BackgroundService starting OnAccess as a new task. started()
 * polls the activities the app has started, moving the main looper's clock on each time, until one
 * matches. The tests then build OnAccess from that intent and work its threat dialog. Name order
 * matters because the foreground watcher starts only once per JVM.
 */
package com.lansanix.antvir;

import static com.lansanix.antvir.host.Phone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.ariaJNI;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The foreground-app watch and the on-access scan. The foreground watcher starts once per JVM with the monitor thread, so the watch runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceOnAccessTest {
    static final String PKG = "com.evil.app";

    /** Waits, moving the main looper's clock on, for a started activity that matches; skips others. */
    static Intent started(Predicate<Intent> match) {
        // A one-slot array lets the polling lambda store the match.
        Intent[] found = {null};
        Phone.waitFor("a started activity", () -> {
            // Each poll moves the main looper on by 300 ms, so delayed posts and timers in the
            // service get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Intents are taken off the queue until one matches, and non-matching ones are
            // consumed and lost.
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = match.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent onAccessStarted() {
        Intent i = started(x -> OnAccess.class.getName().equals(x.getComponent().getClassName()));
        // The service starts OnAccess with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return i;
    }

    static File installEvil() throws Exception {
        File apk = Phone.makeApk(PKG, Phone.EICAR);
        Phone.install(PKG, apk, false, null);
        return apk;
    }

    /** As the system sends it: Robolectric registers manifest receivers without their data schemes. */
    static void packageBroadcast(String action) {
        Intent intent = new Intent(action, Uri.parse("package:" + PKG));
        // The first receiver the manifest routes this intent to must be BroadcastOnAccess before
        // the receiver is called by hand.
        assertEquals(BroadcastOnAccess.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        new BroadcastOnAccess().onReceive(app(), intent);
        Phone.idle();
    }

    @Test
    public void a_foregroundAppIsScanned() throws Exception {
        // setting_Execute is turned on before launch and setting_running is cleared after it, the
        // state in which the foreground watch is asserted to scan.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("setting_Execute", true).commit();
        Phone.launch();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("setting_running", false).commit();
        installEvil();
        // A fake top task owned by PKG is what the foreground watcher reads as the current app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        onAccessStarted();
        // The watch records the package and threat it found in static service fields.
        assertEquals(PKG, BackgroundService.targetPackage);
        assertEquals("Android.Test.EICAR", BackgroundService.threatName);
    }

    @Test
    public void b_addedAndReplacedPackagesAreScanned() throws Exception {
        Phone.launch();
        File apk = installEvil();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED writes an Added line for the package to the engine log.
        assertTrue(new ariaJNI().GetLogs(0).contains("\tAdded\tPackage: " + PKG));

        OnAccess onAccess = Robolectric.buildActivity(OnAccess.class, onAccessStarted()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PKG, shadowOf(dialog).getTitle().toString());
        assertEquals("Android.Test.EICAR", text(dialog, R.id.tvVirusName));
        // The path field shows the package in angle brackets, then the APK path on the next line.
        assertEquals("<" + PKG + ">\n" + apk.getPath(), text(dialog, R.id.tvPathName));
        assertEquals(app().getString(R.string.msg_grade_1) + ": " + app().getString(R.string.msg_grade_3),
                text(dialog, R.id.tvGrade));
        // The positive button starts the system uninstall for the package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent delete = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
        assertEquals("package:" + PKG, delete.getDataString());
        // Returning the uninstall result, even as canceled, finishes OnAccess.
        shadowOf(onAccess).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertTrue(onAccess.isFinishing());

        Phone.idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drops the reopenings of the first dialog
        }
        // A replaced package is scanned again and opens a fresh dialog; the negative button just
        // closes it.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED);
        onAccess = Robolectric.buildActivity(OnAccess.class, onAccessStarted()).setup().get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(onAccess.isFinishing());

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED writes a Removed line to the engine log.
        assertTrue(new ariaJNI().GetLogs(0).contains("\tRemoved\tPackage: " + PKG));
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
