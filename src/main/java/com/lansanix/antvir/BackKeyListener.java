/*
 * Back-key handler for an OnAccess dialog. Pressing Back marks OnAccess.packageName as
 * BackgroundService.ignoredPackage and closes the activity with code 2, which is the same outcome
 * as ConfirmClickListener.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final OnAccess activity;

    BackKeyListener(OnAccess ownerActivity) {
        activity = ownerActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every key event sent to the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            BackgroundService.ignoredPackage = OnAccess.packageName;
            activity.closeWithCode(2);
        }
        return true;
    }
}
