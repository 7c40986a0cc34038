package com.lansanix.antvir;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    MainDialogClickListener(ActivityMain main) {
        this.mainActivity = main;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }

    final ActivityMain mainActivity;
}
