/*
 * Builds the antivirus home menu and runs the action for each menu position: fast or full scan,
 * switching on-access protection, engine update, and opening the security or settings screens.
 * refreshMenu fills the ListView with seven rows built from preferences, the native engine version
 * and BackgroundService's root status. handleScanResult parses a scan's comma-separated reply. It
 * logs and alerts a clean result, and otherwise hands the data to ActivityScanner inside Tab_Home.
 * onCreate must run first, because it sets the static prefs and instance and calls refreshMenu,
 * which assigns listView. Each native engine call is wrapped in BackgroundService.setBusy and
 * clearBusy.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

import java.sql.Date;
import java.util.ArrayList;

public class ActivityHome extends Activity {
    /**
     * Points to the most recently created home activity; onCreate sets it.
     */
    public static ActivityHome instance = null;
    /**
     * Shared by static and instance code. It stays null until onCreate runs, so any method that
     * reads it earlier throws NullPointerException.
     */
    static SharedPreferences prefs = null;
    /**
     * handleScanResult treats this value as a start time in milliseconds and overwrites it with
     * the elapsed whole seconds.
     */
    public static long scanDuration = 0L;
    /**
     * handleMenuAction sets 0 or 1 for a fast scan and 6 or 7 for a full scan, choosing the odd
     * value when setting_sysapp is on.
     */
    public static int scanMode = 0;
    public static int scanCounter = 0;
    /**
     * handleScanResult uses this to raise the stored log size limit.
     */
    public static int logSize = 0;
    /**
     * Shown in the summary alert of a canceled scan.
     */
    public static int virusCount = 0;
    private ListView listView;
    /**
     * Any scanMode below this value is titled a fast scan in handleScanResult; values at or above
     * it are titled full.
     */
    int fullScanFrom = 2;
    /**
     * A value of 1 adds the canceled note to result alerts and makes the scanner path show a
     * summary alert.
     */
    int cancelled = 0;
    /**
     * Holds the native engine version. A leading '*' blocks scans, and refreshMenu formats its
     * first space-separated token.
     */
    String version = "";
    long timestamp = 0L;

    /**
     * Time of the last menu tap, used to ignore repeated taps.
     */
    private long lastEventTime = 0L;
    /**
     * Time of the first back press, used for the press-again-to-exit window.
     */
    private long lastBackPress = 0L;

    /**
     * position is the menu position: 0 fast scan, 1 full scan, 2 on-access toggle, 3 update, 4
     * refresh, 5 security, 6 settings.
     */
    void handleMenuAction(long position) {
        // Taps that follow the previous one within 512 ms are ignored
        if (System.currentTimeMillis() - this.lastEventTime < 512L) {
            // Each ignored tap also restarts the window, so taps kept under 512 ms apart are all
            // ignored.
            this.lastEventTime = System.currentTimeMillis();
            return;
        }
        TextView status = (TextView) findViewById(R.id.tvStatus);
        this.lastEventTime = System.currentTimeMillis();
        switch ((int) position) {
            case 4:
                refreshMenu(true);
                break;
            case 0:
                status.setText(getString(R.string.start_scan_fast));
                if (prefs.getBoolean("setting_sysapp", false)) {
                    scanMode = 1;
                } else {
                    scanMode = 0;
                }

                // A scan starts only when the engine version does not begin with '*'; the status
                // text is set either way.
                if (this.version.charAt(0) != '*') {
                    startBackgroundTask();
                }
                break;
            case 1:
                status.setText(getString(R.string.start_scan_full));
                if (prefs.getBoolean("setting_sysapp", false)) {
                    scanMode = 7;
                } else {
                    scanMode = 6;
                }

                if (this.version.charAt(0) != '*') {
                    startBackgroundTask();
                }
                break;
            case 2:
                // The new value is the inverse of the stored one. Because the stored default is
                // true, the first toggle turns protection off.
                Boolean bool = Boolean.valueOf(true);
                if (prefs.getBoolean("setting_OnAccess", true)) {
                    bool = Boolean.valueOf(false);
                }

                SharedPreferences.Editor localEditor = prefs.edit();
                localEditor.putBoolean("setting_OnAccess", bool.booleanValue());
                localEditor.commit();

                // Called after the commit, so row 2 is rebuilt with the icon for the new setting.
                refreshMenu(false);
                if (bool.booleanValue()) {
                    status.setText(getString(R.string.start_service));
                } else {
                    status.setText(getString(R.string.end_service));
                }
                break;
            case 3:
                status.setText(getString(R.string.start_update));
                new UpdateTask(this).execute(new String[0]);
                break;
            case 5:
                status.setText(getString(R.string.app_name));
                startActivity(new Intent(this, Security.class));
                break;
            case 6:
                status.setText(getString(R.string.app_name));
                startActivity(new Intent(this, Setting.class));
                break;
            default:
                break;
        }
    }

    void handleScanResult(String text) {
        // The limit is stored as a string. If it fails to parse, logSizeMax stays 0 and the
        // adjustment is skipped.
        String sizeString = prefs.getString("setting_log_fize", "2048");
        int logSizeMax = 0;
        try {
            logSizeMax = Integer.parseInt(sizeString);
        } catch (Exception e) {
        }

        if (logSizeMax != 0) {
            // Allows 10 percent headroom using integer division. For example, logSize 2000 gives
            // 2000 + 200 = 2200, which exceeds 2048, so "2200" is stored as the new limit.
            int tmp = ((int) (logSize + (logSize / 10)));
            if (tmp > logSizeMax) {
                sizeString = Integer.toString(tmp);
                SharedPreferences.Editor localEditor = prefs.edit();
                localEditor.putString("setting_log_fize", sizeString);
                localEditor.commit();
            }
        }

        TextView view = (TextView) findViewById(R.id.tvStatus);
        // Rounds the elapsed milliseconds up to whole seconds. For example, 1500 ms gives (999 +
        // 1500) / 1000 = 2.
        scanDuration = (999L + (System.currentTimeMillis() - scanDuration)) / 1000L;
        // An elapsed time of 0 ms gives (999 + 0) / 1000 = 0, which is raised to 1 second.
        if (scanDuration < 1L) {
            scanDuration += 1L;
        }
        String title;
        if (scanMode < fullScanFrom) {
            title = getString(R.string.FastScan);
        } else {
            title = getString(R.string.FullScan);
        }

        // A reply shorter than 2 characters counts as canceled. A reply starting with "0," is a
        // clean result whose second field is shown as the total. Any other reply goes to the
        // scanner screen.
        if (text.length() < 2) {
            ActivityMain.scanState = 0;
            view.setText(getString(R.string.msg_canceled));
        } else if (text.charAt(0) == '0' && text.charAt(1) == ',') {
            ActivityMain.scanState = 0;
            // Stays "?" when there is no second field. For example, "0,".split(",") yields only
            // ["0"], so params[1] throws and the catch keeps "?".
            String total = "?";
            try {
                String[] params = text.split(",");
                total = params[1].trim();
            } catch (Exception e) {
            }
            String msg1 = String.format(getString(R.string.not_found_virus), total);

            BackgroundService.setBusy(14);
            new ariaJNI().SetLogs("Scan", msg1, 0);

            BackgroundService.clearBusy();
            ActivityMain.newLogCount += 1;
            view.setText(msg1);
            // The canceled note is added after the status text is set, so only the alert shows it.
            if (this.cancelled == 1) {
                msg1 = msg1 + " (" + getString(R.string.msg_canceled) + ")";
            }
            ActivityMain.showAlert(title, msg1 + "\n\n" + String.format(getString(R.string.scan_time), new Object[]{Integer.toString((int) scanDuration)}));
        } else {
            Intent localIntent = new Intent(this, ActivityScanner.class);
            localIntent.putExtra("data", text);
            view.setText(getString(R.string.app_name));
            // CLEAR_TOP removes any activities above an existing scanner instance so the new data
            // is shown in it.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanner is embedded in Tab_Home's local activity manager under the id
            // "ActivityScanner". Tab_Home.homeInstance must be set.
            View localView = Tab_Home.homeInstance.getLocalActivityManager().startActivity("ActivityScanner", localIntent).getDecorView();
            Tab_Home.homeInstance.replaceView(localView);
            // The scanner screen always opens. A summary alert is shown over it only when the scan
            // was canceled.
            if (ActivityHome.this.cancelled == 1) {
                String total = "?";
                try {
                    String[] params = text.split(",");
                    total = params[1].trim();
                } catch (Exception e) {
                }

                String msg1 = String.format(getString(R.string.scan_total_result), total);

                msg1 = msg1 + " " + String.format(getString(R.string.scan_virus_result), new Object[]{Integer.valueOf(virusCount)});
                msg1 = msg1 + " (" + getString(R.string.msg_canceled) + ")";

                ActivityMain.showAlert(title, msg1 + "\n\n" + String.format(getString(R.string.scan_time), Integer.toString((int) scanDuration)));
            }
        }
    }

    /**
     * Formats a version token as year-month-day followed by the part after index 8 in parentheses,
     * skipping the character at index 8. A token of 8 or fewer characters gives "*".
     */
    private String formatVersion(String paramString) {
        String str = "*";
        int len = paramString.length();
        if (len > 8) {
            str = paramString.substring(0, 4);
            str = str + "-" + paramString.substring(4, 6);
            str = str + "-" + paramString.substring(6, 8);
            str = str + " (" + paramString.substring(9) + ")";
        }

        return str;
    }


    /**
     * A new task is created on every call, because an AsyncTask can be executed only once.
     */
    private void startBackgroundTask() {
        HomeScanTask task = new HomeScanTask(this);
        task.execute(new String[0]);
    }

    /**
     * The cycle is in hours. Values that fail to parse or fall outside 1 to 168 become 24. If no
     * update has been recorded, lastTime 0 is used as the base.
     */
    private String getNextUpdateTime() {
        long lastTime = prefs.getLong("Last_Update_Time", 0L);
        String sUpdateCycle = prefs.getString("setting_update_cycle", "24");

        int updateCycle = 0;
        try {
            updateCycle = Integer.parseInt(sUpdateCycle);
        } catch (Exception ex) {
            updateCycle = 0;
        }
        if (updateCycle < 1 || updateCycle > 168) {
            updateCycle = 24;
        }
        // The product is computed in int; at the 168-hour cap it is 604800000, which is within int
        // range. In the pattern, "a" is the AM/PM marker and "hh" is the 12-hour hour.
        String timeString = DateFormat.format("yyyy-MM-dd a hh:mm", new Date(lastTime + updateCycle * 3600 * 1000)).toString();

        return timeString;
    }

    public void refreshMenu(boolean bool) {
        String str = "";
        // Each entry is Object[]{bitmap, title, subtitle}, in the order of handleMenuAction's
        // positions.
        ArrayList<Object> list = new ArrayList<Object>();

        if (ActivityMain.getPrefInt("menu_scanner") > 0) {
            ActivityMain.getPrefInt("adware_flurry");
        }
        Bitmap localBitmap = null;
        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_fastscan);
        list.add(new Object[]{localBitmap, getString(R.string.FastScan), getString(R.string.txFastScan)});

        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_fullscan);
        list.add(new Object[]{localBitmap, getString(R.string.FullScan), getString(R.string.txFullScan)});

        if (prefs.getBoolean("setting_OnAccess", true)) {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_onaccess);
            list.add(new Object[]{localBitmap, getString(R.string.OnAccess), getString(R.string.txOnAccess)});
        } else {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_onaccess_off);
            list.add(new Object[]{localBitmap, getString(R.string.OnAccess), getString(R.string.txOnAccessOff)});
        }

        // A version of 8 or fewer characters shows "*". A longer one shows its first
        // space-separated token through formatVersion.
        if (this.version.length() > 8) {
            if (this.version.split(" ").length > 0) {
                str = getString(R.string.txUpdate) + ": " + formatVersion(this.version.split(" ")[0]) + "\n" + getString(R.string.txNextTime) + ": ";
            } else {
                str = getString(R.string.txUpdate) + ": *\n" + getString(R.string.txNextTime) + ": ";
            }
        } else {
            str = getString(R.string.txUpdate) + ": *\n" + getString(R.string.txNextTime) + ": ";
        }

        // Auto update is on by default. Only then is the next update time shown, and the row icon
        // changes to match the mode.
        if (prefs.getBoolean("setting_atuo_update", true)) {
            str = str + getNextUpdateTime();
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_update);
        } else {
            str = str + getString(R.string.txManual);
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_update_manual);
        }
        list.add(new Object[]{localBitmap, getString(R.string.Update), str});


        // The refresh flag is passed on before rootStatus is read. A value below -1 selects the
        // rooted row, a value from -1 up to below 0 the rootable row, and 0 or above the normal
        // row.
        BackgroundService.checkRootStatus(bool);
        if (BackgroundService.rootStatus < -1) {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_root_on);
            list.add(new Object[]{localBitmap, getString(R.string.Rooting), getString(R.string.txRooted)});
        } else if (BackgroundService.rootStatus < 0) {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_root_off);
            list.add(new Object[]{localBitmap, getString(R.string.Rooting), getString(R.string.txRootable)});
        } else {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_root);
            list.add(new Object[]{localBitmap, getString(R.string.Rooting), getString(R.string.txNormal)});
        }

        if (prefs.getBoolean("key_security", false)) {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_security);
        } else {
            localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_security_off);
        }
        list.add(new Object[]{localBitmap, getString(R.string.Security), getString(R.string.txSecurity)});

        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_config);
        list.add(new Object[]{localBitmap, getString(R.string.Config), getString(R.string.txConfig)});

        // A new adapter replaces the old one on every call, so the list always shows the current
        // preferences.
        this.listView = ((ListView) findViewById(R.id.lvApps));
        HomeMenuAdapter adapter = new HomeMenuAdapter(this, list);
        this.listView.setAdapter(adapter);
    }

    /**
     * Returns 1 on success and records the update time. Returns 0 when the native reply is null or
     * starts with '*'. Returns 2 when neither a mobile nor a Wi-Fi network is connected.
     */
    public int updateEngine() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // && binds tighter than ||, so either connected network is enough.
        if ((mobile != null) && (mobile.isConnected()) || (wifi != null) && (wifi.isConnected())) {

            String address = prefs.getString("setting_update_address", "update.ariasecure.com");
            String productKey = prefs.getString("setting_product_key", "PRODUCT_KEY");

            BackgroundService.setBusy(12);
            String reply = new ariaJNI().UpdateEngine(this, productKey, address, 80, 23);

            // An empty, non-null reply counts as success.
            if ((reply == null) || ((reply.length() > 0) && (reply.charAt(0) == '*'))) {
                // On failure the engine version is queried again and the result is discarded.
                new ariaJNI().GetVersion(0);

                BackgroundService.clearBusy();

                return 0;
            }
            BackgroundService.clearBusy();

            SharedPreferences.Editor localEditor = prefs.edit();
            // getNextUpdateTime counts the next update from this value.
            localEditor.putLong("Last_Update_Time", System.currentTimeMillis());
            localEditor.commit();

            return 1;
        }

        return 2;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come first, because every later step and the static methods read prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        instance = this;
        setContentView(R.layout.activity_home);

        TextView localTextView = (TextView) findViewById(R.id.tvStatus);

        BackgroundService.setBusy(10);

        try {
            // If the native call throws, a fixed string longer than 8 characters is used, so the
            // menu still has a version to format.
            this.version = new ariaJNI().GetVersion(0);
        } catch (Exception ex) {
            this.version = "20130101.01";
        }
        BackgroundService.clearBusy();

        localTextView.setText(getString(R.string.app_name));
        BackgroundService.pendingAction = 1;
        // Must run before the listeners are attached, because it is what assigns listView.
        refreshMenu(false);

        this.listView.setOnItemClickListener(new HomeItemClickListener(this));
        this.listView.setOnItemLongClickListener(new HomeLongClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // When scanState is 0, back finishes at once unless exit-on-click is set. In that
            // case a second press within 2 s is needed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ActivityMain.scanState == 0)
                {
                    if ((!ActivityMain.isExitOnClickSet()) || (System.currentTimeMillis() - this.lastBackPress <= 2000L))
                    {
                        finish();
                        return true;
                    }
                    Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                    // The first press only records its time and shows the toast. A second press
                    // within 2 s then finishes the activity.
                    this.lastBackPress = System.currentTimeMillis();
                    return true;
                }
                // Otherwise the first back only resets scanState and falls through to default
                // handling.
                ActivityMain.scanState = 0;
            }
        }
        // Key-up events, other keys, and back during a scan reach the default handling.
        return super.onKeyDown(keyCode,event);
    }
}
