/*
 * Dialog button handler that calls BackgroundService.cancelForegroundTask(0) and then opens the
 * system uninstall screen for OnAccess.packageName through ACTION_DELETE with a "package" URI. The
 * result returns to the activity under OnAccess.requestCode.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UninstallClickListener implements DialogInterface.OnClickListener {
    final OnAccess activity;

    UninstallClickListener(OnAccess ownerActivity) {
        activity = ownerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        BackgroundService.cancelForegroundTask(0);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", OnAccess.packageName, null));
        activity.startActivityForResult(uninstallIntent, OnAccess.requestCode);
    }
}
