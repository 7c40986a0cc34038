/*
 * Checks tabs 4 to 6 of the main tab host: the connection list, the log list and the about screen.
 * The network test opens real loopback sockets and checks which of them tab 4 lists with the
 * menu_network preference off and on. The logs tests add entries through package-added broadcasts
 * or through the engine, then check when tab 5 reloads and how each kind is named. The about test
 * checks the intents its two buttons start, with and without a browser that takes http links.
 * child and list reach a tab's inner activity and wait for its lvApps list.
 */
package com.lansanix.antvir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;
import com.pritadex.antivirus.ariaJNI;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network, logs and about tabs; NetworkLoadTask's filter and LogsLoadTask's kinds. */
@RunWith(RobolectricTestRunner.class)
public class TabInfoTest {
    private static Activity child(int tab) {
        // Tab groups are stored by their index as a string id, and each group's current activity
        // is the tab's content.
        return ((ActivityGroup) ActivityMain.instance.getLocalActivityManager().getActivity("" + tab))
                .getLocalActivityManager().getCurrentActivity();
    }

    /** The list of the tab's activity once loaded, waiting for a new activity when old is given. */
    private static ListView list(int tab, Activity old) {
        Phone.waitFor("tab " + tab, () -> child(tab) != old && child(tab).findViewById(R.id.lvApps) != null);
        return (ListView) child(tab).findViewById(R.id.lvApps);
    }

    private static TextView view(ListView l, int p, int id) {
        // Each call builds a new row view.
        return (TextView) l.getAdapter().getView(p, null, l).findViewById(id);
    }

    /** The first row whose view id starts with the text, or -1. */
    private static int find(ListView l, int id, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (view(l, i, id).getText().toString().startsWith(text)) return i;
        }
        return -1;
    }

    private static String tcp(Socket s) {
        return s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort() + "\n"
                + s.getInetAddress().getHostAddress() + ":" + s.getPort();
    }

    @Test
    public void networkTab() throws Exception {
        // 127.0.0.2 stands for an outside address: it is not 127.0.0.1 but stays on this machine.
        InetAddress home = InetAddress.getByName("127.0.0.1"), other = InetAddress.getByName("127.0.0.2");
        try (ServerSocket ls = new ServerSocket(0, 1, home); Socket local = new Socket(home, ls.getLocalPort());
                ServerSocket os = new ServerSocket(0, 1, other); Socket out = new Socket(other, os.getLocalPort(), other, 0)) {
            ActivityMain main = Phone.launch();
            ActivityMain.tabHost.setCurrentTab(4);
            ListView l = list(4, null);
            // With menu_network unset, neither the loopback listener nor the loopback connection
            // is listed.
            assertEquals(-1, find(l, R.id.tvAddress, "127.0.0.1:" + ls.getLocalPort()));
            assertEquals(-1, find(l, R.id.tvAddress, tcp(local)));
            int p = find(l, R.id.tvAddress, tcp(out));
            for (int id : new int[] {R.id.tvType, R.id.tvAddress, R.id.tvState}) {
                assertEquals(Color.parseColor("#cccccc"), view(l, p, id).getCurrentTextColor());
            }
            assertEquals("ESTABLISHED", view(l, p, R.id.tvState).getText().toString());

            // commit writes at once, so the reload below sees the new value.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("menu_network", true).commit();
            ActivityMain.tabHost.getTabWidget().getChildAt(4).performClick();
            l = list(4, (Activity) l.getContext());
            p = find(l, R.id.tvAddress, tcp(local));
            // With menu_network on, the loopback connection is listed, with its address in
            // #3a6ea5.
            assertEquals(Color.parseColor("#3a6ea5"), view(l, p, R.id.tvAddress).getCurrentTextColor());
            boolean listen = false;
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                // The newline after the port keeps the match exact: for port 4000, a row for port
                // 40001 would otherwise match the prefix too.
                listen |= view(l, i, R.id.tvAddress).getText().toString().startsWith("127.0.0.1:" + ls.getLocalPort() + "\n")
                        && view(l, i, R.id.tvState).getText().toString().equals("LISTEN");
            }
            assertTrue(listen);
        }
    }

    private static void added(String pkg, File apk) {
        // Installs with no installer package, then delivers the package-added broadcast straight
        // to BroadcastOnAccess.
        Phone.install(pkg, apk, false, null);
        // Delivered as the system would: Robolectric drops the manifest filter's "package" scheme.
        new BroadcastOnAccess().onReceive(Phone.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
    }

    @Test
    public void logsTab() throws Exception {
        File apk = Phone.makeApk("com.t.one", null);
        ActivityMain main = Phone.launch();
        added("com.t.one", apk);
        ActivityMain.tabHost.setCurrentTab(5);
        ListView l = list(5, null);
        // The row whose stat text starts with "Package: com.t.one." must be of type log_added.
        assertEquals(main.getString(R.string.log_added), view(l, find(l, R.id.tvStat, "Package: com.t.one."), R.id.tvType).getText());

        // A tap on the current tab reloads it.
        added("com.t.two", apk);
        // The list on screen keeps its old rows until the tab is reloaded.
        assertEquals(-1, find(l, R.id.tvStat, "Package: com.t.two."));
        ActivityMain.tabHost.getTabWidget().getChildAt(5).performClick();
        l = list(5, (Activity) l.getContext());
        assertTrue(find(l, R.id.tvStat, "Package: com.t.two.") >= 0);

        // Coming back to the tab reloads it only after a new log entry (newLogCount > 0).
        added("com.t.three", apk);
        ActivityMain.tabHost.setCurrentTab(0);
        ActivityMain.tabHost.setCurrentTab(5);
        // Switching away and back without a new-log count keeps the same tab activity.
        assertSame(l.getContext(), child(5));
        ActivityMain.newLogCount = 1;
        ActivityMain.tabHost.setCurrentTab(0);
        ActivityMain.tabHost.setCurrentTab(5);
        l = list(5, (Activity) l.getContext());
        assertTrue(find(l, R.id.tvStat, "Package: com.t.three.") >= 0);
        // The reload resets the count to 0.
        assertEquals(0, ActivityMain.newLogCount);
    }

    @Test
    public void logKinds() {
        // names[i] is the expected text for kinds[i]; the 0 for Mystery means the raw kind is
        // expected.
        String[] kinds = {"Update", "Added", "Removed", "Scan", "Detected", "Delete", "Cured", "Order", "Mystery"};
        int[] names = {R.string.log_update, R.string.log_added, R.string.log_removed, R.string.log_scan,
                R.string.log_detected, R.string.log_deleted, R.string.log_cured, R.string.log_clear, 0};
        ariaJNI engine = new ariaJNI();
        // One entry per kind is written through the engine before launch, plus a Scan entry with
        // empty text.
        for (String kind : kinds) engine.SetLogs(kind, "entry " + kind, 0);
        engine.SetLogs("Scan", "", 0);
        ActivityMain main = Phone.launch();
        ActivityMain.tabHost.setCurrentTab(5);
        ListView l = list(5, null);
        for (int i = 0; i < kinds.length; i++) {
            // Entries are found by "entry Kind.", the stat text ending in a period.
            assertEquals(names[i] == 0 ? kinds[i] : main.getString(names[i]),
                    view(l, find(l, R.id.tvStat, "entry " + kinds[i] + "."), R.id.tvType).getText().toString());
        }
        // The line without a text is dropped from the list but counted.
        int lines = new ariaJNI().GetLogs(0).split("\n").length - 1;
        // The list has one row fewer than the counted lines, which is the empty-text Scan entry,
        // while the status text still gives the full count.
        assertEquals(lines - 1, l.getAdapter().getCount());
        assertEquals(main.getString(R.string.logs_result, "" + lines),
                ((TextView) child(5).findViewById(R.id.tvStatus)).getText().toString());
    }

    private static Intent click(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first match is clicked, and the intent it started is returned.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return Phone.nextStarted(a);
    }

    @Test
    public void aboutTab() {
        ActivityMain main = Phone.launch();
        ActivityMain.tabHost.setCurrentTab(6);
        Activity about = child(6);
        Intent rate = click(about, R.string.msg_rate);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=com.lansanix.antvir", rate.getDataString());
        // Tapping rate also stores showStartUp as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("showStartUp", true));
        Intent other = click(about, R.string.msg_other);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("bazaar://collection?slug=by_author&aid=DEVELOPER_ID", other.getDataString());

        // A phone without the store app, with a browser: the web pages open.
        ComponentName browser = new ComponentName("com.t.browser", "com.t.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registers a browser activity with a filter for http VIEW intents.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // buttons must fall back to the http pages that the registered browser takes.
        shadowOf(Phone.app()).checkActivities(true);
        assertEquals("http://cafebazaar.ir/app/com.lansanix.antvir/?l=fa", click(about, R.string.msg_rate).getDataString());
        assertEquals("http://cafebazaar.ir/developer/DEVELOPER_ID", click(about, R.string.msg_other).getDataString());
    }
}
