/*
 * Checks tabs 1 to 3 of the main tab host, which list installed apps, using test APKs installed
 * through Phone. Each tab's content is an activity inside an ActivityGroup. child and list reach
 * that activity's lvApps list and wait until it is loaded, and row builds a fresh row view to read
 * texts, colours and icons from. permissionTab checks the eight permission icons, row colours and
 * virus names, then checks that a new install appears only after a re-tap. modifyTab checks which
 * apps the modify tab lists, and taskMgrTab checks memory rows and what a tap does for installed
 * and uninstalled processes.
 */
package com.lansanix.antvir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission, modification-check and task manager tabs; PermissionAdapter's icons and tags. */
@RunWith(RobolectricTestRunner.class)
public class TabAppsTest {
    /**
     * Prefix for the full permission names passed to Phone.install.
     */
    private static final String P = "android.permission.";

    /** The tab's activity. */
    private static Activity child(int tab) {
        // Each tab's group is registered in the main local activity manager under its index as a
        // string id; the group's current activity is the one shown.
        ActivityGroup g = (ActivityGroup) ActivityMain.instance.getLocalActivityManager().getActivity("" + tab);
        return g.getLocalActivityManager().getCurrentActivity();
    }

    /** The list of the tab's activity once loaded, waiting for a new activity when old is given. */
    private static ListView list(int tab, Activity old) {
        // When old is given, the wait also needs a different activity, so the list already shown
        // is not taken for the reloaded one.
        Phone.waitFor("tab " + tab, () -> child(tab) != old && child(tab).findViewById(R.id.lvApps) != null);
        return (ListView) child(tab).findViewById(R.id.lvApps);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    /** The first row whose view id starts with the text, or -1. */
    private static int find(ListView l, int id, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Builds each row anew, so it does not depend on which rows are on screen.
            if (text(row(l, i), id).startsWith(text)) return i;
        }
        return -1;
    }

    private static int find(ListView l, String path) {
        return find(l, R.id.tvPack, path);
    }

    private static View row(ListView l, int p) {
        return l.getAdapter().getView(p, null, l);
    }

    private static void tap(ListView l, int p) {
        l.performItemClick(row(l, p), p, p);
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined by "|", so a startsWith on "pkg|" checks the whole title.
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    /** Tap opens the threat dialog, a first long tap only arms, a second copies the APK. */
    private static void tapAndCopy(ListView l, String pkg, File apk) {
        // Rows are matched by the APK path shown in tvPack.
        int p = find(l, apk.getPath());
        tap(l, p);
        assertTrue(dialog(), dialog().startsWith(pkg + "|") && dialog().contains(apk.getPath()));
        File copy = new File(Environment.getExternalStorageDirectory(), apk.getName());
        // The listener is called directly with a null view; only the position is passed to it.
        l.getOnItemLongClickListener().onItemLongClick(l, null, p, p);
        Phone.idle();
        // After a single long tap, no copy exists yet.
        assertFalse(copy.exists());
        l.getOnItemLongClickListener().onItemLongClick(l, null, p, p);
        // The copy's end is seen from the toast, which must be the APK path, a newline and the
        // msg_copy_ok text.
        Phone.waitFor("the copy", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(apk.getPath() + "\n" + l.getContext().getString(R.string.msg_copy_ok)));
        assertTrue(copy.exists());
    }

    @Test
    public void permissionTab() throws Exception {
        File ok = Phone.makeApk("com.t.ok", null), unknown = Phone.makeApk("com.t.unknown", null),
                virus = Phone.makeApk("com.t.virus", Phone.EICAR);
        // ok gets an installer package plus READ_CONTACTS and INTERNET, unknown gets no installer
        // plus SEND_SMS and CALL_PHONE, and virus carries the Phone.EICAR content with no
        // permissions.
        Phone.install("com.t.ok", ok, false, "com.android.vending", P + "READ_CONTACTS", P + "INTERNET");
        Phone.install("com.t.unknown", unknown, false, null, P + "SEND_SMS", P + "CALL_PHONE");
        Phone.install("com.t.virus", virus, false, "com.android.vending");
        ActivityMain main = Phone.launch();
        ActivityMain.tabHost.setCurrentTab(1);
        ListView l = list(1, null);

        int[] on = {R.drawable.icon_contact, R.drawable.icon_sms, R.drawable.icon_voice, R.drawable.icon_google_account,
                R.drawable.icon_system, R.drawable.icon_sms_send, R.drawable.icon_call, R.drawable.icon_internet};
        int[] off = {R.drawable.icon_contact_b, R.drawable.icon_sms_b, R.drawable.icon_voice_b, R.drawable.icon_google_account_b,
                R.drawable.icon_system_b, R.drawable.icon_sms_send_b, R.drawable.icon_call_b, R.drawable.icon_internet_b};
        int[] icons = {R.id.ivIcon1, R.id.ivIcon2, R.id.ivIcon3, R.id.ivIcon4, R.id.ivIcon5, R.id.ivIcon6, R.id.ivIcon7, R.id.ivIcon8};
        // Per app: flags, virus-name text, row colour ([Verified] default, [Unknown-source] modify).
        Object[][] rows = {{ok, "10000001", "", R.string.color_default}, {unknown, "00000110", "", R.string.color_modify},
                {virus, "00000000", "Android.Test.EICAR", R.string.color_default}};
        // Each flag string has one character per icon: '1' expects the on drawable, anything else
        // the _b one. For ok, "10000001" lights icon 1 (contact) and icon 8 (internet), matching
        // READ_CONTACTS and INTERNET; for unknown, "00000110" lights icons 6 and 7, sms_send and
        // call.
        for (Object[] r : rows) {
            int p = find(l, ((File) r[0]).getPath());
            assertTrue(p >= 0);
            View v = row(l, p);
            for (int i = 0; i < 8; i++) {
                // getCreatedFromResId gives the resource a drawable was loaded from, so icons are
                // compared by resource id, not by pixels.
                int shown = shadowOf(((ImageView) v.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
                assertEquals(r[0] + " icon " + i, ((String) r[1]).charAt(i) == '1' ? on[i] : off[i], shown);
            }
            assertEquals(r[2], text(v, R.id.tvVirusName));
            assertEquals(Color.parseColor(main.getString((Integer) r[3])), color(v, R.id.tvName));
            // Only the virus row shows a virus name, so only there is that text's colour checked.
            if (r[0] == virus) assertEquals(Color.parseColor(main.getString(R.string.color_virus)), color(v, R.id.tvVirusName));
        }
        tapAndCopy(l, "com.t.virus", virus);

        // A newly installed app appears after a tap on the current tab's indicator.
        File late = Phone.makeApk("com.t.late", null);
        Phone.install("com.t.late", late, false, null);
        // Delivered as the system would: Robolectric drops the manifest filter's "package" scheme.
        new BroadcastOnAccess().onReceive(Phone.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.t.late", null)));
        Phone.idle();
        // Before the re-tap, the list on screen still lacks the new app.
        assertEquals(-1, find(l, late.getPath()));
        // Clicking the indicator of the tab already shown reloads it; list then waits for the new
        // activity.
        ActivityMain.tabHost.getTabWidget().getChildAt(1).performClick();
        assertTrue(find(list(1, (Activity) l.getContext()), late.getPath()) >= 0);
    }

    @Test
    public void modifyTab() throws Exception {
        File side = Phone.makeApk("com.t.side", null), store = Phone.makeApk("com.t.store", null);
        Phone.install("com.t.side", side, false, null);
        Phone.install("com.t.store", store, false, "com.android.vending");
        ActivityMain main = Phone.launch();
        ActivityMain.tabHost.setCurrentTab(2);
        ListView l = list(2, null);
        // An app with an installer package is not listed on the modify tab; one without is listed,
        // with the check_source text.
        assertEquals(-1, find(l, store.getPath()));
        int p = find(l, side.getPath());
        assertEquals(main.getString(R.string.check_source), text(row(l, p), R.id.tvVirusName));
        tapAndCopy(l, "com.t.side", side);
    }

    @Test
    public void taskMgrTab() throws Exception {
        File apk = Phone.makeApk("com.t.run", null);
        Phone.install("com.t.run", apk, false, "com.android.vending");
        int pid = (int) ProcessHandle.current().pid();
        // Both processes use this test JVM's own pid; com.t.gone is never installed.
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                new RunningAppProcessInfo("com.t.run", pid, new String[] {"com.t.run"}),
                new RunningAppProcessInfo("com.t.gone", pid, new String[] {"com.t.gone"})));
        ActivityMain main = Phone.launch();
        ActivityMain.tabHost.setCurrentTab(3);
        ListView l = list(3, null);
        int app = find(l, R.id.tvName, "com.t.run"), gone = find(l, R.id.tvName, "com.t.gone");
        // The regex accepts a dot or a comma, so the check holds under locales with a comma
        // decimal separator.
        assertTrue(text(row(l, app), R.id.tvData).matches("\\d+[.,]\\d\\d MB"));
        // The first line of the host's /proc/meminfo is stripped to its digits: "MemTotal:
        // 16384000 kB" gives 16384000, and 16384000 / 1024 formats as "16000.00 MB". This needs a
        // host that has /proc/meminfo.
        long kb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        assertEquals(new DecimalFormat(".00").format(kb / 1024.0) + " MB",
                text(row(l, find(l, R.id.tvName, main.getString(R.string.mem_total))), R.id.tvData));
        for (int s : new int[] {R.string.mem_system, R.string.mem_system_app, R.string.mem_usage, R.string.mem_free}) {
            // Every memory summary row comes after the row of the uninstalled process.
            assertTrue(find(l, R.id.tvName, main.getString(s)) > gone);
        }
        tap(l, app);
        assertTrue(dialog(), dialog().startsWith("com.t.run|") && dialog().contains(apk.getPath()));
        assertTrue(dialog(), dialog().contains(main.getString(R.string.msg_grade_1) + ": " + main.getString(R.string.msg_grade_5)));
        tap(l, gone);
        // For a package that is not installed, the tap starts the system app-details screen for
        // that package instead of opening a dialog.
        Intent i = Phone.nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.t.gone", i.getDataString());
    }
}
