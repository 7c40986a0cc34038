/*
 * Checks what BackgroundService does in the background and how it is started at boot. The first
 * test launches the app and checks the ongoing notification and its off state. It then sends
 * TIME_TICK broadcasts that trigger an automatic update from a local UpdateServer, depending on
 * network state and the time of the last update. The second test checks that BOOT_COMPLETED starts
 * the service and that the service clears setting_running. Tests run in name order because the
 * monitor thread starts only once per JVM.
 */
package com.lansanix.antvir;

import static com.lansanix.antvir.host.Phone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.UpdateServer;
import com.pritadex.antivirus.ariaJNI;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The background service and the boot start. The monitor thread starts once per JVM, so the service runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceTest {
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600000;

    @Test
    public void a_serviceNotificationAndAutoUpdate() throws Exception {
        Phone.launch();
        // Launching the app starts the service, so its static instance is set.
        assertNotNull(BackgroundService.instance);
        new AdLoadListener().onReceive(); // the interstitial shows while ActivityMain.showAd
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The ongoing notification is posted off the main thread, so the test polls until exactly
        // one exists.
        Phone.waitFor("the ongoing notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.txOnAccess), shadowOf(n).getContentText());
        assertEquals(R.drawable.main_virus, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens ActivityMain with command_line "Main".
        assertEquals("Main", open.getStringExtra("command_line"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putBoolean("setting_OnAccess", false).commit();
        BackgroundService.updateNotification(1, ""); // what the monitor thread posts at its start
        n = shadowOf(nm).getAllNotifications().get(0);
        // With on-access off, the text and icon switch to their off variants.
        assertEquals(app().getString(R.string.txOnAccessOff), shadowOf(n).getContentText());
        assertEquals(R.drawable.main_virus_off, n.getSmallIcon().getResId());

        // Auto update on TIME_TICK, once the UI has exited (setting_running false).
        UpdateServer server = UpdateServer.start(0);
        long now = System.currentTimeMillis();
        prefs.edit().putString("setting_update_address", server.address()).putString("setting_update_cycle", "5")
                .putBoolean("setting_running", false).putLong("Last_Update_Time", now - 5 * HOUR + 58000).commit();
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        app().sendBroadcast(tick); // due in 58 s, but no network: retry in about 20 minutes
        Phone.idle();
        long stored = prefs.getLong("Last_Update_Time", 0);
        // Stored time = now − 4 h 20 min, so with the 5-hour cycle the next update falls about 40
        // minutes ahead, within 5 s.
        assertEquals(now - (4 * HOUR + 1200000), stored, 5000);

        setNetwork(cm, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        app().sendBroadcast(tick); // due in 40 min: nothing yet
        Phone.idle();
        // The due time has not come yet, so Last_Update_Time is unchanged.
        assertEquals(stored, prefs.getLong("Last_Update_Time", 0));

        // The last update is put back to 58 s before due, now with Wi-Fi connected, so this tick
        // updates.
        prefs.edit().putLong("Last_Update_Time", now - 5 * HOUR + 58000).commit();
        app().sendBroadcast(tick);
        Phone.idle();
        server.stop();
        assertEquals("20141020.01", new ariaJNI().GetVersion(0));
        // After the update, Last_Update_Time is reset to the current time, within 10 s.
        assertEquals(System.currentTimeMillis(), prefs.getLong("Last_Update_Time", 0), 10000);
        assertTrue(new ariaJNI().GetLogs(0).contains("\tUpdate\t"));
    }

    static void setNetwork(ConnectivityManager cm, int type, NetworkInfo.State state) {
        // Each network type is reported available, with only its state varying between calls.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void b_bootStartsServiceAndClearsRunning() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // setting_running is set first so its clearing by the started service can be seen.
        prefs.edit().putBoolean("setting_running", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        // The boot receiver only queues the service start, and peek leaves it queued for
        // startServices.
        Intent started = shadowOf(app()).peekNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        Phone.startServices();
        // The instance now belongs to the test application, so the service came from the boot
        // start.
        assertSame(app(), BackgroundService.instance.getApplication());
        assertFalse(prefs.getBoolean("setting_running", true));
    }
}
