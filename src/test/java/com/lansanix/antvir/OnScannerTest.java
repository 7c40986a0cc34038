/*
 * Checks that OnScanner answers a scan request from another app through its activity result. The
 * test installs an app carrying the EICAR test string, reports a connected Wi-Fi network and
 * starts a local UpdateServer, then calls scan() once with the app present. It deletes the app and
 * calls scan() again. scan() starts OnScanner with a comma-separated command, makes sure a
 * BackgroundService exists, waits for the activity to finish and returns the "result" extra.
 */
package com.lansanix.antvir;

import static com.lansanix.antvir.host.Phone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.UpdateServer;
import com.pritadex.antivirus.ariaJNI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Another app asks OnScanner for a scan. */
@RunWith(RobolectricTestRunner.class)
public class OnScannerTest {
    /** What OnScanner's isRooted sees: an su that Runtime.exec finds on PATH. */
    static final boolean SU_ON_PATH = System.getenv("PATH") != null && java.util.Arrays.stream(System.getenv("PATH").split(":"))
            .anyMatch(dir -> new File(dir, "su").canExecute());

    static String scan(String server) {
        // The server address fills the fourth comma-separated field of the command; the other
        // fields stay fixed for both scans.
        Intent intent = new Intent(app(), OnScanner.class).putExtra("command", "com.other.app,0,0," + server + ",wait");
        OnScanner scanner = Robolectric.buildActivity(OnScanner.class, intent).setup().get();
        // The service is built only when the static instance is unset, so a second scan in the
        // same test reuses the running one.
        if (BackgroundService.instance == null) {
            Robolectric.buildService(BackgroundService.class).create(); // OnScanner waits for it
        }
        Phone.waitFor("the answer", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        String result = shadowOf(scanner).getResultIntent().getStringExtra("result");
        // Each result starts with "-1\n<rooted>\n" exactly when an su is executable on PATH, and
        // in no other case.
        assertEquals(SU_ON_PATH, result.startsWith("-1\n<rooted>\n"));
        return result;
    }

    @Test
    public void answersOtherApps() throws Exception {
        String evil = "com.evil.app";
        Phone.install(evil, Phone.makeApk(evil, Phone.EICAR), false, null);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The device reports a connected Wi-Fi network, so the update from the named server can
        // run.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UpdateServer server = UpdateServer.start(0);
        String result = scan(server.address());
        server.stop();
        // The count after the detected-virus marker is 1, for the single installed app.
        assertTrue(result, result.contains("<detected virus>\n1\t"));
        assertTrue(result, result.contains("\tAndroid.Test.EICAR\t"));
        // The engine version can only match the one served if OnScanner updated from the address
        // in the command.
        assertEquals("20141020.01", new ariaJNI().GetVersion(0)); // updated from the server it named

        // The package is removed and PACKAGE_REMOVED is delivered by hand, so the second scan no
        // longer sees the app.
        shadowOf(app().getPackageManager()).deletePackage(evil);
        new BroadcastOnAccess().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + evil)));
        result = scan(server.address());
        assertTrue(result, result.contains("<not found virus>"));
        assertFalse(result, result.contains("EICAR"));
    }
}
