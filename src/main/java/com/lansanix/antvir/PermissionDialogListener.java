/*
 * Dialog button handler that processes the threat at ActivityMain.threatPosition with the flag
 * true, and shows the delete error when that call returns -1.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
	final ActivityMain main;

	PermissionDialogListener(ActivityMain activityMain) {
		main = activityMain;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (main.processThreat(ActivityMain.threatPosition, true) == -1) {
			main.showDeleteError();
		}
	}
}
