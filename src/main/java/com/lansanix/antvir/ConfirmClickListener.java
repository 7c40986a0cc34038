/*
 * Dialog button handler that stores OnAccess.packageName as BackgroundService.ignoredPackage and
 * closes the activity with code 2, whichever button was pressed.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final OnAccess activity;

    ConfirmClickListener(OnAccess ownerActivity) {
        activity = ownerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        BackgroundService.ignoredPackage = OnAccess.packageName;
        activity.closeWithCode(2);
    }
}
