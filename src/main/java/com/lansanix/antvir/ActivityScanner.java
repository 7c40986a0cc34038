/*
 * Shows the results of a scan passed as text in the launching intent's "data" extra. onCreate
 * stores the activity in the static instance and starts a ScannerLoadTask. loadScanData parses the
 * text into rows of Object[] {ApplicationInfo or null, path, name, "1" or "0", signature id, icon
 * type}, and initList binds those rows to a VirusListAdapter. The static helpers all reach the
 * list through instance, so they need onCreate to have run first.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

import java.util.ArrayList;
import java.util.List;

public class ActivityScanner extends Activity {
	public static ActivityScanner instance = null;
	private List<ApplicationInfo> appInfos;
	private PackageManager packageManager;
	private ArrayList<Object> rows;
	private long lastBackPress = 0;
	private ListView listView;
	private VirusListAdapter adapter;
	private int drawIconCount = 256;
	
	public static void removeMissing(){
		// Walks from the end so that removing row i leaves the indices still to be visited
		// unchanged; the count comes from the adapter, which is built over this same rows list.
		for (int i = getCount()-1; i >= 0 ; i--) {
			Object[] row = (Object[])instance.rows.get(i);
			String path = (String)row[1];
			if (!ActivityMain.isPathPresent(path)) {
				instance.rows.remove(i);
				// Notifies after each removal, so the empty-list alert in refreshList appears once
				// the last row is gone.
				refreshList();
			}
		}
	}
	
	void openEntry(final int pos) {
		Object[] row = (Object[])rows.get(pos);
		String path = (String)row[1];
		if (ActivityMain.isPathPresent(path)) {
			// Stays 1 when the fifth field is not a number.
			int signID = 1;
			try {
				signID = Integer.parseInt((String)row[4]);
			} catch (Exception e) {
			}
			// "0" marks a path that getPackageArchiveInfo could not read as a package, so there is
			// no ApplicationInfo and the dialog gets a generic label and mode 1.
			if (row[3].equals("0"))
				ActivityMain.instance.showVirusDialog(getParent(), "Android.File", "", (String)row[2],
						path, rows, pos, 1, signID);
			else {
				ApplicationInfo appInfo = ((ApplicationInfo)row[0]);
				ActivityMain.instance.showVirusDialog(getParent(), appInfo.loadLabel(packageManager).toString(), appInfo.packageName, (String)row[2],
					path, rows, pos, 0, signID);
			}
		}else {
			Toast.makeText(this, getString(R.string.msg_not_exist), Toast.LENGTH_SHORT).show();
			// An entry whose file no longer exists is dropped instead of opening the dialog.
			rows.remove(pos);
			notifyListChanged();
		}
	}

	void showResult(String total){
		String result = String.format(getString(R.string.scan_total_result), total);
		String virusResult = String.format(getString(R.string.scan_virus_result),  Integer.toString(ActivityHome.virusCount));
		TextView tvStatus = (TextView)findViewById(R.id.tvStatus);
		// A negative scan mode shows only the detection count, writes no log entry and leaves
		// newLogCount unchanged.
		if (ActivityHome.scanMode < 0)
			tvStatus.setText(virusResult);
		else {
			result = result + " " + virusResult;
			tvStatus.setText(result);
			// The duration is appended after setText, so it goes only into the logged text, and
			// only when it is above one second.
			if (ActivityHome.scanDuration > 1)
				result += " (" + String.format(getString(R.string.msg_scan_time), Integer.toString((int)ActivityHome.scanDuration)) + ")";
			ariaJNI log = new ariaJNI();
			log.SetLogs("Scan", result, 0);
			ActivityMain.newLogCount++;
		}
	}
	
	public static void refreshList(){
		instance.notifyListChanged();
		if (instance.adapter.getCount() == 0)
			ActivityMain.showAlert(instance.getString(R.string.app_name), instance.getString(R.string.msg_delete_all));
	}

	public static int getCount(){
		return instance.adapter.getCount();
	}
	
	public static int getCountSafe(){
		try {
			return instance.adapter.getCount();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Every line but the last is tab-separated: path, name, signature id at fields 1 to 3. The
	 * last line is comma-separated with the total at field 1, so "x,1234" gives "1234"; "@" if
	 * absent.
	 */
	final String loadScanData(){
		this.packageManager = getPackageManager();
		appInfos = new ArrayList<ApplicationInfo>();
		rows = new ArrayList<Object>();
		String data = getIntent().getStringExtra("data");
		String[] lines = data.split("\n");
		int virusCount = 0;
		int appCount = 0;
		int i;
		// Stops one short of the end, because the last line holds the total; after the loop i
		// points at that line. With a single line the loop is skipped and that line is read as the
		// total.
		for (i=0; i<lines.length-1; i++) {
			String[] items = lines[i].split("\t");
			if (items.length >= 3) {
				String iconType = (i < drawIconCount)?"DrawIcon":"DefaultIcon";
				ariaJNI log = new ariaJNI();
				log.SetLogs("Detected", items[2] + ": " + items[1], 0);
				ActivityMain.newLogCount++;
				try {
					PackageInfo packageInfo = packageManager.getPackageArchiveInfo(items[1], 0);
					if (packageInfo != null) {
						appInfos.add(packageInfo.applicationInfo);
						// appCount tracks the size of appInfos, so get(appCount) returns the entry
						// just added.
						rows.add(new Object[] {appInfos.get(appCount), items[1], items[2], "1", items[3], iconType});
						appCount++;
					}else
						rows.add(new Object[] {null, items[1], items[2], "0", items[3], iconType});
				}catch (Exception e1) {
					// A line whose parsing throws is printed and gets no row, but it is still
					// counted below.
					System.out.println("** " + lines[i] + " - " + e1.toString());
				}
				virusCount++;
			}
		}
		String total = "@";
		try {
			// Reading field 1 throws when the line has no comma, which leaves total as "@".
			total = lines[i].split(",")[1];
		} catch (Exception e) {
		}
		ActivityHome.virusCount = virusCount;
		return total;
	}
	
	final void initList(){
        listView = (ListView) findViewById(R.id.lvApps);
        adapter = new VirusListAdapter(this, rows, getPackageManager());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ScannerItemClickListener(this));
        listView.setOnItemLongClickListener(new ScannerItemLongClickListener(this));
	}
	
	public void notifyListChanged(){
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_virus);

        // Set before the load task starts so the static helpers can find this activity.
        instance = this;

        ScannerLoadTask task = new ScannerLoadTask(this);
        task.execute(new String[]{""});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With rows shown, the first Back only warns and a second within 2000 ms leaves:
			// presses at 0 and 1500 ms go back, while presses at 0 and 2500 ms warn twice. An
			// empty list leaves at once.
			if (getCount() > 0 && System.currentTimeMillis() - lastBackPress > 2000) {
				Toast.makeText(this, getString(R.string.msg_return), Toast.LENGTH_SHORT).show();
				lastBackPress = System.currentTimeMillis();
			}else
				Tab_Home.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
