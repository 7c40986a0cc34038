package com.lansanix.antvir;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainDialogKeyListener implements DialogInterface.OnKeyListener {
    MainDialogKeyListener(ActivityMain main) {
        this.mainActivity = main;
    }

    // Consumes every key except Back (key code 4)
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4)
            return false;
        else
            return true;
    }

    final ActivityMain mainActivity;
}
