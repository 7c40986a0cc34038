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
        // Action 0 is ACTION_DOWN and key 4 is KEYCODE_BACK. Returning true consumes every key
        // event sent to the dialog.
        if (event.getAction() == 0 && keyCode == 4) {
            BackgroundService.ignoredPackage = OnAccess.packageName;
            activity.closeWithCode(2);
        }
        return true;
    }
}
