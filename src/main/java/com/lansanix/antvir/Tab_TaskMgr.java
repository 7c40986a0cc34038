/*
 * Hosts ActivityTaskMgr inside this tab's ActivityGroup. onCreate stores the group in the static
 * instance and uses the child activity's decor view as its content. A Back press returns to the
 * main tab instead of closing the group.
 */
package com.lansanix.antvir;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class Tab_TaskMgr extends ActivityGroup {
    public static Tab_TaskMgr instance;

    @Override // android.app.ActivityGroup, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        replaceView(getLocalActivityManager().startActivity("ActivityTaskMgr", new Intent(this, ActivityTaskMgr.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event of a press is handled here; key repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityMain.showMainTab();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void replaceView(View v) {
        setContentView(v);
    }
}
