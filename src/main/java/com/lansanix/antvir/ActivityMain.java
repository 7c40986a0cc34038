/*
 * Hosts the app's seven tabs, whose contents are ActivityGroups started by intent, and exposes
 * static state and helpers that the other screens reach through `instance` and `tabHost`.
 * `onCreate` builds the tabs, starts `BackgroundService`, loads an interstitial ad, and then
 * selects the saved tab, or the logs tab when the on-access notification opened it. `switchTab`
 * restarts a tab's activity inside its group. `showVirusDialog` stores the threat's list, path and
 * name in fields that `processThreat` reads later, so the dialog must come first. Uninstalls go
 * through `startActivityForResult` with `uninstallRequestCode`, and `onActivityResult` then asks
 * the scanner list to drop missing packages.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TabHost;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

import ir.magnet.sdk.MagnetInterstitialAd;

import java.io.File;
import java.util.ArrayList;

/**
 * The tab activity every screen reaches: seven tabs with ids "0" to "6", each an ActivityGroup.
 */
public class ActivityMain extends TabActivity {
	/**
	 * Set in `onCreate`. Every static helper here that uses it (`getPrefInt`, `showAlert`,
	 * `uninstallPackage` and others) needs `onCreate` to have run.
	 */
	public static ActivityMain instance;
	/**
	 * The tab activities copy this in their field initializers, so they must be created after
	 * `onCreate` has assigned it.
	 */
	public static TabHost tabHost;
	public static int currentTab = 0;
	/** The home tab. */
	public static int tabIndex = 0;
	/**
	 * Raised by one for each deletion that `processThreat` writes to the engine log.
	 */
	public static int newLogCount = 0;
	public static int scanState = 0;
	/**
	 * The row position of the threat whose dialog was shown last.
	 */
	public static int threatPosition = 0;
	public static int scanMode = 0;
	/**
	 * Shared by `uninstallPackage` and `onActivityResult`, so the uninstall result can be told
	 * apart from other results.
	 */
	public static int uninstallRequestCode = 0x1b7;
	/**
	 * True from `onCreate` until `onDestroy`.
	 */
	public static boolean showAd = false;
	public static MagnetInterstitialAd interstitialAd;

	SharedPreferences prefs;

	/**
	 * The same index in `tabGroups`, `tabLabels`, `tabActivities` and `tabActivityIds` describes
	 * one tab, and that index in text form becomes the tab's tag.
	 */
	private static final Class<?>[] tabGroups = {Tab_Home.class, Tab_Permission.class, Tab_Modify.class,
			Tab_TaskMgr.class, Tab_Network.class, Tab_Logs.class, Tab_Aboutus.class};
	private static final int[] tabLabels = {R.string.tab_home, R.string.tab_permission, R.string.tab_modify,
			R.string.tab_taskmgr, R.string.tab_network, R.string.tab_logs, R.string.tab_about};
	/** The activity each group shows, and the id it starts it under. */
	private static final Class<?>[] tabActivities = {ActivityHome.class, ActivityPermission.class, ActivityModify.class,
			ActivityTaskMgr.class, ActivityNetwork.class, ActivityLogs.class, AboutUsActivity.class};
	/**
	 * Each id is the key under which the group's own `LocalActivityManager` starts the tab's
	 * activity in `switchTab`.
	 */
	private static final String[] tabActivityIds = {"ActivityHome", "ActivityPermission", "ActivityModify",
			"ActivityTaskMgr", "ActivityNetwork", "ActivityLogs", "ActivityPermission"};

	/** What the open threat dialog acts on. */
	private ArrayList<Object> threatItems;
	/**
	 * Filled by `showVirusDialog`. `processThreat` deletes `threatPath` and logs `threatName` with
	 * it.
	 */
	private String threatPath;
	private String threatName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else so that static helpers called while the tabs are built can
		// already find this activity.
		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
		for (int i = 0; i < tabGroups.length; i++) {
			// The tag is the index as text, e.g. "5" for the logs tab. `switchTab` looks up the
			// group by the same text.
			tabHost.addTab(tabHost.newTabSpec(Integer.toString(i)).setIndicator(getString(tabLabels[i]))
					.setContent(new Intent(this, tabGroups[i])));
		}
		tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
		// Only the home tab's indicator gets its click listener here. The other tabs set their own
		// in their `onCreate`, as `ActivityModify` does.
		tabHost.getTabWidget().getChildAt(tabIndex).setOnClickListener(new MainTabClickListener(this));

		startService(new Intent(this, BackgroundService.class));

		showAd = true;
		interstitialAd = new MagnetInterstitialAd(this);
		interstitialAd.load(new AdLoadListener());

		// The tab stored under "g_mTab" wins, and the home tab is the default when nothing is
		// stored.
		tabHost.setCurrentTab(prefs.getInt("g_mTab", tabIndex));
		// The on-access notification opens the logs, where its detections were written.
		if ("OnAccess".equals(getIntent().getStringExtra("command_line"))) {
			// Index 5 is `Tab_Logs` in `tabGroups`.
			tabHost.setCurrentTab(5);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Does nothing when the scanner screen has no live instance, so there is no list to prune.
		if (requestCode == uninstallRequestCode && ActivityScanner.instance != null) {
			ActivityScanner.removeMissing();
		}
	}

	@Override
	protected void onDestroy() {
		showAd = false;
		// `commit` writes synchronously, so the flag is stored before the activity is torn down.
		prefs.edit().putBoolean("setting_running", false).commit();
		super.onDestroy();
	}

	public static int getPrefInt(String key) {
		// Maps a boolean preference to 1 or 0, and a missing key gives 0. A key stored as another
		// type makes `getBoolean` throw `ClassCastException`.
		return instance.prefs.getBoolean(key, false) ? 1 : 0;
	}

	public static String getResString(int id) {
		return instance.getString(id);
	}

	public static boolean isExitOnClickSet() {
		return instance.prefs.getBoolean("setting_exit_click", false);
	}

	public static boolean isPathPresent(String path) {
		return new File(path).exists();
	}

	/** The phone's app or system storage, where a package's own icon may be loaded. */
	public static boolean isSystemPath(String path) {
		// A pure prefix test that does not check the file exists: "/data/app/a.apk" gives true,
		// "/sdcard/a.apk" false.
		return path.startsWith("/system/") || path.startsWith("/data/");
	}

	public static void showAlert(String title, String message) {
		// Built on `instance`, so the alert belongs to this activity whichever tab calls it.
		new AlertDialog.Builder(instance).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new MainDialogClickListener(instance))
				.setOnKeyListener(new MainDialogKeyListener(instance)).show();
	}

	public static void showMainTab() {
		tabHost.setCurrentTab(tabIndex);
	}

	/** Reloads tab n: its activity is made anew, so its load task runs again. */
	public void switchTab(int n) {
		if (n == tabIndex) {
			// The home tab returns from a scan result to its menu.
			if (ActivityHome.instance.getWindow().getDecorView().getParent() == null) {
				Tab_Home.goBack();
			}
			ActivityHome.instance.refreshMenu(false);
			return;
		}
		// Finds the group by the tag set in `onCreate`. The group for tab n must already have been
		// started, or this returns null.
		ActivityGroup group = (ActivityGroup) getLocalActivityManager().getActivity(Integer.toString(n));
		// With `FLAG_ACTIVITY_CLEAR_TOP`, the group's `LocalActivityManager` ends any activity
		// running under the same id before it starts a new one.
		Intent intent = new Intent(group, tabActivities[n]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The group's whole content becomes the new activity's window.
		group.setContentView(group.getLocalActivityManager().startActivity(tabActivityIds[n], intent).getDecorView());
	}

	/** type 0 is an installed app, type 1 a file; level is read by BackgroundService.threatLevel. */
	public void showVirusDialog(Activity parent, String appName, String packageName, String virusName, String path,
			ArrayList<Object> items, int position, int type, int level) {
		// Kept so that the dialog buttons, through `processThreat`, act on this list, path and
		// name.
		threatItems = items;
		threatPath = path;
		threatName = virusName;
		threatPosition = position;

		// Cases 2, 3 and 4 pick their own grade text, and any other value falls to grade 5: risk 3
		// appends `msg_grade_3`.
		int risk = BackgroundService.threatLevel(level, virusName);
		SpannableStringBuilder message = new SpannableStringBuilder(virusName);
		// The colour span covers only the virus name, because it spans the builder's length before
		// the path and grade lines are appended. `parseColor` throws on a string that is not a
		// colour.
		message.setSpan(new ForegroundColorSpan(Color.parseColor(BackgroundService.getRiskColor(risk))), 0,
				message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.append("\n" + getString(R.string.msg_path) + ": " + path + "\n" + getString(R.string.msg_grade_1) + ": ");
		switch (risk) {
			case 2:
				message.append(getString(R.string.msg_grade_2));
				break;
			case 3:
				message.append(getString(R.string.msg_grade_3));
				break;
			case 4:
				message.append(getString(R.string.msg_grade_4));
				break;
			default:
				message.append(getString(R.string.msg_grade_5));
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(parent).setTitle(appName).setMessage(message);
		// Apps (type 0) get Uninstall and Details. Anything else gets Delete, which goes through
		// `processThreat`.
		if (type == 0) {
			builder.setPositiveButton(getString(R.string.msg_uninstall), new ConfirmActionListener(this, packageName));
			builder.setNeutralButton(getString(R.string.msg_details), new AppDetailsClickListener(this, packageName));
		} else {
			builder.setPositiveButton(getString(R.string.msg_delete), new PermissionDialogListener(this));
		}
		builder.setNegativeButton(getString(R.string.msg_close), new NoOpClickListener());
		builder.show();
	}

	/** Deletes the file of the open threat dialog and drops its row; -1 on failure. */
	int processThreat(int position, boolean deleteFile) {
		// Short-circuits: when `deleteFile` is false, nothing is deleted and the row is only
		// logged and removed. A failed delete returns -1 before the list is touched.
		if (deleteFile && !new File(threatPath).delete()) {
			return -1;
		}
		// The busy mark brackets the native log write.
		BackgroundService.setBusy(31);
		new ariaJNI().SetLogs("Delete", threatName + ": " + threatPath, 0);
		BackgroundService.clearBusy();
		newLogCount++;
		// `position` must be a valid index in `threatItems`. The rows after it shift up by one.
		threatItems.remove(position);
		ActivityScanner.refreshList();
		return 0;
	}

	void showDeleteError() {
		Toast.makeText(this, getString(R.string.msg_delete_error), Toast.LENGTH_SHORT).show();
	}

	public static void uninstallPackage(String packageName) {
		// `ACTION_DELETE` with a "package:" URI opens the system uninstaller, and its result comes
		// back to `onActivityResult`.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		instance.startActivityForResult(intent, uninstallRequestCode);
	}
}
