/*
 * Checks the BackgroundService rules the jobs build on. These are the cached or forced root probe,
 * the mapping from a score to a threat level and a color, the order and filtering of the on-access
 * queue, and when the package lists are rebuilt. Tests run in name order and share static service
 * fields and the default preferences, so each relies on the state the earlier ones left.
 */
package com.lansanix.antvir;

import static com.lansanix.antvir.host.Phone.app;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.ariaJNI;

import java.io.File;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the service's jobs rest on. a and b run before any service exists in this JVM. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    /**
     * True when any PATH directory holds an executable su, the case in which the service's probe
     * through Runtime.exec can start it.
     */
    static final boolean SU_ON_PATH = Arrays.stream(System.getenv("PATH").split(":"))
            .anyMatch(dir -> new File(dir, "su").canExecute());

    /**
     * These are the default preferences the service reads, so writes here change its behaviour
     * directly.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void a_rootStatus() {
        // The probe gives -2 when su can be started and 1 when it cannot.
        int probed = SU_ON_PATH ? -2 : 1; // Runtime.exec("su -c") starts or fails
        BackgroundService.rootStatus = 2;
        // A nonzero cached status is returned as is when no probe is forced.
        assertEquals(2, BackgroundService.checkRootStatus(false));
        BackgroundService.rootStatus = 0;
        // A status of 0 counts as unknown and triggers a probe.
        assertEquals(probed, BackgroundService.checkRootStatus(false));
        BackgroundService.rootStatus = 2;
        // Passing true probes again even though a status of 2 is cached.
        assertEquals(probed, BackgroundService.checkRootStatus(true));
        if (SU_ON_PATH) { // the root check timer runs: its first tick records the foreground package
            Phone.waitFor("the root check", () -> BackgroundService.lastRootCheckPackage != null);
        }
    }

    @Test
    public void b_threatLevelAndColor() {
        // Before any service exists, level 3 yields the fixed "#cccccc" rather than a resource
        // color.
        assertEquals("#cccccc", BackgroundService.getRiskColor(3));
        Robolectric.buildService(BackgroundService.class).create();
        // Each row holds a score, the level expected for it and the color resource for that level.
        // For example, score 5 gives level 3 with color_virus and score 101 gives level 5 with
        // color_lowrisk. The threat name stays the same, so only the score decides the level.
        int[][] cases = {{5, 3, R.string.color_virus}, {50, 2, R.string.color_modify},
                {100, 4, R.string.color_highrisk}, {101, 5, R.string.color_lowrisk}};
        for (int[] c : cases) {
            assertEquals(c[1], BackgroundService.threatLevel(c[0], "Android.Test.EICAR"));
            assertEquals(app().getString(c[2]), BackgroundService.getRiskColor(c[1]));
        }
        assertEquals(app().getString(R.string.color_system), BackgroundService.getRiskColor(1));
        assertEquals(app().getString(R.string.color_default), BackgroundService.getRiskColor(0));
    }

    @Test
    public void c_onAccessQueue() {
        Robolectric.buildService(BackgroundService.class).create();
        BackgroundService.scanCounter = 1; // a scan runs: the queue waits
        // With a scan running nothing drains. b.pkg (flag 1) is queued first, then a.pkg (flag 0)
        // lands before it. The repeats are not added again, and the app's own package is skipped.
        BackgroundService.queueOnAccessScan("b.pkg", 1);
        BackgroundService.queueOnAccessScan("a.pkg", 0);
        BackgroundService.queueOnAccessScan("b.pkg", 1);
        BackgroundService.queueOnAccessScan("a.pkg", 0);
        BackgroundService.queueOnAccessScan(app().getPackageName(), 0);
        BackgroundService.lastOnAccessPackage = "c.pkg";
        // A package equal to lastOnAccessPackage is not queued.
        BackgroundService.queueOnAccessScan("c.pkg", 1);
        BackgroundService.lastOnAccessPackage = "";
        assertEquals("a.pkg,b.pkg,", BackgroundService.pendingPaths);
        // With on-access switched off, d.pkg with flag 1 is dropped, while e.pkg with flag 0 is
        // still queued at the front.
        prefs().edit().putBoolean("setting_OnAccess", false).commit();
        BackgroundService.queueOnAccessScan("d.pkg", 1);
        BackgroundService.queueOnAccessScan("e.pkg", 0);
        assertEquals("e.pkg,a.pkg,b.pkg,", BackgroundService.pendingPaths);
        // Clearing the scan counter lets the queue drain, and once it is empty the timer task is
        // cancelled and nulled.
        BackgroundService.scanCounter = 0;
        Phone.waitFor("the queue drained", () -> BackgroundService.pendingPaths.isEmpty());
        Phone.waitFor("the timer cancelled", () -> BackgroundService.onAccessTask == null);
    }

    @Test
    public void d_packageLists() {
        Robolectric.buildService(BackgroundService.class).create(); // marks both lists stale
        // com.u is a user app from the Play installer with INTERNET, and com.s is a system app
        // with no installer.
        Phone.install("com.u", new File("/data/app/u.apk"), false, "com.android.vending", "android.permission.INTERNET");
        Phone.install("com.s", new File("/system/app/s.apk"), true, null);
        Phone.waitFor("the monitor's first rebuild", () -> BackgroundService.packageEvent > 2);
        ariaJNI engine = new ariaJNI();
        BackgroundService.instance.runPackageScan(0, 0);
        BackgroundService.instance.runPackageScan(1, 0);
        // Both flags default to 1 here, so a sum of 0 proves each list's changed flag was cleared
        // by its rebuild.
        assertEquals(0, prefs().getInt("package_changed_0", 1) + prefs().getInt("package_changed_1", 1));
        assertEquals("/data/app/u.apk", engine.GetPackagePathName("com.u"));
        String mode1 = engine.Permissions(1, 0);
        // Play-installed apps are tagged [Verified]. The permission field 00000001 differs from
        // com.n's 00000000, and com.n declares no permission.
        assertTrue(mode1, mode1.contains("com.u,/data/app/u.apk,[Verified],00000001,"));
        assertFalse(mode1, mode1.contains("com.s,")); // system apps only with menu_permission

        Phone.install("com.n", new File("/data/app/n.apk"), false, null);
        BackgroundService.instance.runPackageScan(0, 0); // not stale: no rebuild
        BackgroundService.instance.runPackageScan(1, 0);
        // An install without a package broadcast leaves the engine's list unchanged.
        assertEquals("", engine.GetPackagePathName("com.n"));
        new BroadcastOnAccess().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.n")));
        // PACKAGE_ADDED marks list 1 as changed, so the next runPackageScan(1, 0) rebuilds it.
        assertEquals(1, prefs().getInt("package_changed_1", 0));
        BackgroundService.instance.runPackageScan(1, 0);
        assertTrue(engine.Permissions(1, 0).contains("com.n,/data/app/n.apk,[Unknown-source],00000000,"));

        // With menu_permission on, the mode-1 list also carries system apps, tagged [System].
        prefs().edit().putBoolean("menu_permission", true).commit();
        BackgroundService.instance.runPackageScan(1, 0);
        assertTrue(engine.Permissions(1, 0).contains("com.s,/system/app/s.apk,[System],"));
    }
}
