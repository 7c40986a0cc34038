/*
 * Confirmation button handler that resets ActivityMain.scanMode to 0 and then asks ActivityMain to
 * uninstall the package given at construction.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;

/*** Button listener for confirmation dialog box*/
class ConfirmActionListener implements DialogInterface.OnClickListener {

	final ActivityMain main;
	private final String packageName;

	ConfirmActionListener(ActivityMain activityMain, String pkg) {
		main = activityMain;
		packageName = pkg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityMain.scanMode = 0;
		ActivityMain.uninstallPackage(packageName);
	}
}
