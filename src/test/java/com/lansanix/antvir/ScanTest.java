/*
 * Drives the home menu the way a user does and checks what each scan shows. Tapping row 0 or 1
 * starts a fast or a full scan. scanResult() waits until ActivityScanner holds detections, and the
 * tests then read its rows, the status text, the result dialog and the engine log. Clean and
 * canceled scans are checked through the home status and the latest alert. The last test taps
 * detection rows through tap() and click() to delete a file, drop a missing one, open app details
 * and uninstall an app. Files are planted on external storage, and apps come from Phone.makeApk
 * carrying the EICAR string.
 */
package com.lansanix.antvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.ariaJNI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home rows 0 and 1: fast and full scans, their cancel, how a result is shown, and the detection list. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Set by scanResult() in each test, and read by tap() to find rows.
     */
    private ListView list;

    @Before
    public void forgetLastScanner() {
        // The static instance is cleared so scanResult() and the null check after a clean scan
        // never see a scanner left by an earlier test.
        ActivityScanner.instance = null;
    }

    private static void tapHome(int position) {
        ListView menu = (ListView) ActivityHome.instance.findViewById(R.id.lvApps);
        // A fresh row view is built for the position so the menu's click listener gets a real item
        // view, position and id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
    }

    private static View home() {
        return ActivityHome.instance.getWindow().getDecorView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        // The resource string is used as a format pattern, so args fill its placeholders; for
        // example, scan_virus_result with 1 gives the text for one virus.
        return String.format(Phone.app().getString(id), args);
    }

    private static File sdFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Parent folders such as Download are created first, because writeString fails when they
        // are missing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    private static ListView scanResult() {
        // This returns only once at least one detection exists, so a clean scan would wait here
        // until Phone.waitFor gives up.
        Phone.waitFor("the detection list", () -> ActivityScanner.getCountSafe() > 0);
        return (ListView) ActivityScanner.instance.findViewById(R.id.lvApps);
    }

    @Test
    public void fastScanListsTheInfectedAppWithItsThreatAndIcon() throws Exception {
        File apk = Phone.makeApk("com.example.eicar", Phone.EICAR);
        Phone.install("com.example.eicar", apk, false, null);
        Phone.launch();

        tapHome(0);
        // The home status switches to the fast-scan text as soon as the row is tapped, before any
        // result.
        assertEquals(string(R.string.start_scan_fast), text(home(), R.id.tvStatus));
        list = scanResult();

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Android.Test.EICAR", text(row, R.id.tvVirusName));
        assertEquals(apk.getPath(), text(row, R.id.tvPack));
        assertNotNull(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
        String status = text(ActivityScanner.instance.getWindow().getDecorView(), R.id.tvStatus);
        // The total count may be any positive integer. Dots in the resource texts are escaped so
        // they match literally, and the two parts are joined by one space.
        assertTrue(status, status.matches(string(R.string.scan_total_result, "[1-9][0-9]*").replace(".", "\\.")
                + " " + string(R.string.scan_virus_result, 1).replace(".", "\\.")));
        // Each detection is logged as a tab-separated line naming the threat and the APK path.
        assertTrue(new ariaJNI().GetLogs(0).contains("\tDetected\tAndroid.Test.EICAR: " + apk.getPath()));
    }

    @Test
    public void fullScanFindsAnInfectedFileBesidesApps() throws Exception {
        File apk = Phone.makeApk("com.example.eicar", Phone.EICAR);
        Phone.install("com.example.eicar", apk, false, null);
        File file = sdFile("Download/eicar.com", Phone.EICAR);
        sdFile("Download/clean.txt", "clean");
        Phone.launch();

        tapHome(1);
        list = scanResult();

        assertEquals(2, list.getAdapter().getCount());
        // The file's row is the one whose adapter item is null, while the app's row has an item,
        // so either order passes.
        int fileRow = list.getAdapter().getItem(0) == null ? 0 : 1;
        assertNotNull(list.getAdapter().getItem(1 - fileRow));
        View row = list.getAdapter().getView(fileRow, null, list);
        // File rows show the bare file name in brackets, and the full path goes in tvPack.
        assertEquals("[eicar.com]", text(row, R.id.tvName));
        assertEquals(file.getPath(), text(row, R.id.tvPack));
        assertEquals("Android.Test.EICAR", text(row, R.id.tvVirusName));
        assertEquals(apk.getPath(), text(list.getAdapter().getView(1 - fileRow, null, list), R.id.tvPack));
    }

    @Test
    public void cancelEndsAFullScanAsCanceled() throws Exception {
        Phone.launch();

        tapHome(1);
        // The latest dialog right after the tap is the scan's progress dialog, and its positive
        // button cancels.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends when the status leaves the full-scan start text, whichever way the scan
        // ended.
        Phone.waitFor("the scan to end", () -> !text(home(), R.id.tvStatus).equals(string(R.string.start_scan_full)));

        String canceled = string(R.string.msg_canceled);
        String status = text(home(), R.id.tvStatus);
        // If the latest alert is still the progress dialog, no result dialog opened, so only the
        // status check can pass.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelled while counting: the status says so; cancelled while scanning: the result says so.
        assertTrue(status, status.equals(canceled)
                || alert != progress && shadowMessage(alert).contains("(" + canceled + ")"));
    }

    @Test
    public void cleanScanShowsNoThreatsAndKeepsTheLogLimitAboveTheLog() throws Exception {
        Phone.launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());

        tapHome(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // With no infected app or file, the scan ends when its progress dialog closes, and no
        // detection list opens.
        Phone.waitFor("the scan to end", () -> !progress.isShowing());

        String status = text(home(), R.id.tvStatus);
        assertTrue(status, status.matches(string(R.string.not_found_virus, "[1-9][0-9]*").replace(".", "\\.")));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The result dialog repeats the status, a blank line and the scan time built from
        // ActivityHome.scanDuration.
        assertEquals(status + "\n\n" + string(R.string.scan_time, ActivityHome.scanDuration), shadowMessage(alert));
        assertTrue(new ariaJNI().GetLogs(0).contains("\tScan\t" + status));
        assertNull(ActivityScanner.instance);

        // The stored log limit grows to the log's size plus 10% once that exceeds it.
        prefs.edit().putString("setting_log_fize", "2048").commit();
        // With a limit of 2048, a size of 1800 plus 10% is 1980, which still fits, so the limit
        // stays. A size of 2000 plus 10% is 2200, which exceeds 2048, so 2200 is stored.
        ActivityHome.logSize = 1800;
        ActivityHome.instance.handleScanResult("0,1");
        assertEquals("2048", prefs.getString("setting_log_fize", null));
        ActivityHome.logSize = 2000;
        ActivityHome.instance.handleScanResult("0,1");
        assertEquals("2200", prefs.getString("setting_log_fize", null));
    }

    /** Taps the row showing the path and answers the dialog it opened. */
    private AlertDialog tap(String path) {
        // Rows are rebuilt on each call because deletions shrink the list between taps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tvPack).equals(path)) {
                list.performItemClick(row, i, i);
                // Idling lets the click's dialog appear before the latest one is read.
                Phone.idle();
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no row for " + path);
    }

    private ShadowActivity.IntentForResult click(AlertDialog dialog, int button) {
        // The buttons start activities from ActivityMain, so the next started-for-result intent is
        // read there after idling.
        dialog.getButton(button).performClick();
        Phone.idle();
        return shadowOf((Activity) ActivityMain.instance).getNextStartedActivityForResult();
    }

    @Test
    public void rowsOpenTheThreatDialogToDeleteUninstallOrDropThem() throws Exception {
        File apk = Phone.makeApk("com.example.eicar", Phone.EICAR);
        Phone.install("com.example.eicar", apk, false, null);
        // Three infected files plus the infected app give the four rows checked below.
        File kept = sdFile("a/kept.com", Phone.EICAR);
        File deleted = sdFile("a/deleted.com", Phone.EICAR);
        File gone = sdFile("a/gone.com", Phone.EICAR);
        Phone.launch();
        tapHome(1);
        list = scanResult();
        assertEquals(4, list.getAdapter().getCount());

        AlertDialog dialog = tap(deleted.getPath());
        // For a file row the positive button deletes; for an app row it uninstalls.
        assertEquals(Phone.app().getString(R.string.msg_delete), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(deleted.exists());
        assertTrue(new ariaJNI().GetLogs(0).contains("\tDelete\tAndroid.Test.EICAR: " + deleted.getPath()));
        assertEquals(3, list.getAdapter().getCount());

        // The file is removed behind the scan's back. Tapping its row then shows msg_not_exist,
        // drops the row and opens no threat dialog.
        gone.delete();
        tap(gone.getPath());
        assertEquals(Phone.app().getString(R.string.msg_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // The neutral button opens the system's app-details screen for the package.
        Intent details = click(tap(apk.getPath()), AlertDialog.BUTTON_NEUTRAL).intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.eicar", details.getDataString());
        ShadowActivity.IntentForResult uninstall = click(tap(apk.getPath()), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.eicar", uninstall.intent.getDataString());

        // The phone's uninstaller removes the APK and reports back: the app's row goes.
        apk.delete();
        // The row goes even though the result is RESULT_CANCELED, since the APK file no longer
        // exists.
        shadowOf((Activity) ActivityMain.instance).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept.getPath(), text(list.getAdapter().getView(0, null, list), R.id.tvPack));
    }

    private static String shadowMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
