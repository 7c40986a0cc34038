package com.lansanix.antvir;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainDialogKeyListener implements DialogInterface.OnKeyListener {
    MainDialogKeyListener(ActivityMain main) {
        this.mainActivity = main;
    }

    // Consumes every key except Back
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return true;
    }

    final ActivityMain mainActivity;
}
