/*
 * Dialog button handler that opens the system settings page for one package. It uses the
 * application-details settings action on API 9 and later, and an explicit settings component with
 * package extras on older releases.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/*** Button listener for app details dialog box*/
class AppDetailsClickListener implements DialogInterface.OnClickListener {

	final ActivityMain main;
	private final String packageName;

	AppDetailsClickListener(ActivityMain activityMain, String pkg) {
		main = activityMain;
		packageName = pkg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + packageName));
			// Both branches start the screen for a result with uninstallRequestCode, so the return
			// reaches ActivityMain with the same request code either way.
			main.startActivityForResult(intent, ActivityMain.uninstallRequestCode);
		}
		else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			intent.putExtra("pkg", packageName);
			main.startActivityForResult(intent, ActivityMain.uninstallRequestCode);
		}
	}
}
