/*
 * Drives the home menu with Robolectric through the `Phone` helper: the on-access toggle on row 2,
 * engine updates on row 3, and the root check on row 4. `tap` spaces taps more than 600 ms apart
 * because the menu ignores a tap that follows within 512 ms. The update tests point the engine at
 * a local `UpdateServer` or at a socket that never answers, and switch the shadow network between
 * Wi-Fi and nothing. The last test checks how the next-update time follows the stored cycle
 * setting.
 */
package com.lansanix.antvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.UpdateServer;
import com.pritadex.antivirus.ariaJNI;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Home rows 2 to 4: on-access, engine update and root status, and the texts of the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * The app's default preferences, fetched again by each `launch`.
     */
    private SharedPreferences prefs;
    /**
     * Time of the previous tap. It starts at 0, so the first tap does not wait.
     */
    private long lastTap;

    private void launch() {
        Phone.launch();
        prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
    }

    /**
     * The home menu reuses the `lvApps` id.
     */
    private static ListView menu() {
        return (ListView) ActivityHome.instance.findViewById(R.id.lvApps);
    }

    /** Taps a home row, first letting the 512 ms that ignore a following tap pass. */
    private void tap(int position) {
        // A margin of 600 ms over the 512 ms window keeps a tap from being ignored.
        Phone.waitFor("the tap window", () -> System.currentTimeMillis() - lastTap > 600);
        menu().performItemClick(row(position), position, menu().getAdapter().getItemId(position));
        lastTap = System.currentTimeMillis();
    }

    /**
     * A null `convertView` makes the adapter build a fresh view, so it reflects the current state.
     */
    private static View row(int position) {
        return menu().getAdapter().getView(position, null, menu());
    }

    /**
     * Reads the row's second line of text, which shows each row's state.
     */
    private static String subtitle(int position) {
        return ((TextView) row(position).findViewById(R.id.tvDescription)).getText().toString();
    }

    private static String status() {
        return ((TextView) ActivityHome.instance.findViewById(R.id.tvStatus)).getText().toString();
    }

    private static String string(int id) {
        return Phone.app().getString(id);
    }

    /** Wi-Fi connected, or no network at all (Robolectric's phone starts with mobile data). */
    private static void wifi(boolean connected) {
        // "connectivity" is the value of `Context.CONNECTIVITY_SERVICE`.
        ConnectivityManager manager = (ConnectivityManager) Phone.app().getSystemService("connectivity");
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Only Wi-Fi can be up and mobile is always down, so `wifi(false)` leaves the phone
            // with no network.
            boolean on = connected && type == ConnectivityManager.TYPE_WIFI;
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * The status must read `start_update` right after the tap, and the helper waits until it
     * changes to the outcome.
     */
    private String update() {
        tap(3);
        assertEquals(string(R.string.start_update), status());
        Phone.waitFor("the update", () -> !status().equals(string(R.string.start_update)));
        return status();
    }

    @Test
    public void onAccessRowTogglesProtectionAndIgnoresAQuickSecondTap() {
        launch();

        // After the first tap the setting is false and the status reports the service ended.
        tap(2);
        assertFalse(prefs.getBoolean("setting_OnAccess", true));
        assertEquals(string(R.string.end_service), status());
        assertEquals(string(R.string.txOnAccessOff), subtitle(2));
        // Clicked without `tap`, so it lands inside the 512 ms window and must leave the setting
        // unchanged.
        menu().performItemClick(row(2), 2, 2); // at once: ignored
        lastTap = System.currentTimeMillis();
        assertFalse(prefs.getBoolean("setting_OnAccess", true));

        tap(2);
        assertTrue(prefs.getBoolean("setting_OnAccess", false));
        assertEquals(string(R.string.start_service), status());
        assertEquals(string(R.string.txOnAccess), subtitle(2));
    }

    @Test
    public void updateRowUpdatesTheEngineOnceAndNeedsANetwork() throws Exception {
        // `try`/`finally` stops the server even when an assertion fails.
        UpdateServer server = UpdateServer.start(0);
        try {
            launch();
            prefs.edit().putString("setting_update_address", server.address()).commit();
            wifi(true);
            // The subtitle shows the engine's current version before any update.
            assertTrue(subtitle(3).startsWith(string(R.string.txUpdate) + ": 2014-08-05 (01)\n"));

            // The first update succeeds, and the new engine version and an "Update" log line
            // follow.
            assertEquals(string(R.string.end_update), update());
            assertEquals("20141020.01", new ariaJNI().GetVersion(0));
            assertTrue(subtitle(3).startsWith(string(R.string.txUpdate) + ": 2014-10-20 (01)\n"));
            assertTrue(new ariaJNI().GetLogs(0).contains("\tUpdate\t"));

            // A second update finds nothing newer and reports `current_update`.
            assertEquals(string(R.string.current_update), update());

            wifi(false);
            // With no network, the outcome appears both as the status and as a toast.
            assertEquals(string(R.string.update_notconnectd), update());
            assertEquals(string(R.string.update_notconnectd), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void backDuringTheUpdateStopsTheDownload() throws Exception {
        // Port 0 lets the system choose a free port. The socket accepts the engine's request but
        // never answers, so the download stays open.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            launch();
            prefs.edit().putString("setting_update_address", "127.0.0.1:" + silent.getLocalPort()).commit();
            wifi(true);
            tap(3);
            Dialog dialog = ShadowDialog.getLatestDialog();
            silent.setSoTimeout(20000);
            // Waits up to 20 s for the engine to connect.
            Socket request = silent.accept();
            InputStream in = request.getInputStream();

            // Another key, such as volume down, leaves the download running.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            request.setSoTimeout(1000);
            // Reading times out after 1 s, which shows that the volume key did not close the
            // connection.
            assertThrows(SocketTimeoutException.class, () -> {
                while (in.read() != -1) {
                }
            });

            // Back on the update dialog cancels the update and shows `msg_update_cancel`.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(string(R.string.msg_update_cancel), ShadowToast.getTextOfLatestToast());
            // The engine drops the connection at once, well before its 5 s read timeout.
            request.setSoTimeout(3000);
            // Reaches -1 only when the engine closes the socket. Waiting longer than 3 s throws
            // `SocketTimeoutException` and fails the test.
            while (in.read() != -1) {
            }
            silent.close();
            Phone.waitFor("the update to end", () -> !dialog.isShowing());
            // A cancelled update reports `update_error` and keeps the old engine version.
            assertEquals(string(R.string.update_error), status());
            assertEquals("20140805.01", new ariaJNI().GetVersion(0));
        }
    }

    @Test
    public void rootRowChecksAgainAndItsLongTapNamesTheChecker() {
        launch();
        // -1 is a marker that the tap must replace with a real check result.
        BackgroundService.rootStatus = -1;

        tap(4);
        assertNotEquals(-1, BackgroundService.rootStatus);
        // A value below -1 shows as rooted, and any other value as normal.
        assertEquals(string(BackgroundService.rootStatus < -1 ? R.string.txRooted : R.string.txNormal), subtitle(4));

        // A long tap on row 3 is not consumed, while row 4 consumes it and toasts `msg_by`.
        assertFalse(menu().getOnItemLongClickListener().onItemLongClick(menu(), row(3), 3, 3));
        assertTrue(menu().getOnItemLongClickListener().onItemLongClick(menu(), row(4), 4, 4));
        assertEquals(string(R.string.msg_by), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRowShowsTheNextUpdateOneCycleAfterTheLast() {
        launch();
        long last = 1400000000000L;
        // Each pair is the stored cycle and the hours expected. Empty, non-numeric and "0" cycles
        // all give 24. For example "168" expects `last` plus 168 × 3600000 ms.
        String[][] cycles = {{"5", "5"}, {"168", "168"}, {"", "24"}, {"x", "24"}, {"0", "24"}};
        for (String[] cycle : cycles) {
            prefs.edit().putLong("Last_Update_Time", last).putString("setting_update_cycle", cycle[0]).commit();
            // Clicks the home tab's indicator so row 3 is redrawn from the new settings before it
            // is read.
            ActivityMain.tabHost.getTabWidget().getChildAt(0).performClick();
            // "a hh" gives a 12-hour clock with an AM/PM marker.
            String next = DateFormat.format("yyyy-MM-dd a hh:mm", last + Long.parseLong(cycle[1]) * 3600000L).toString();
            assertEquals(cycle[0], string(R.string.txUpdate) + ": 2014-08-05 (01)\n" + string(R.string.txNextTime) + ": " + next,
                    subtitle(3));
        }
    }
}
