package com.lansanix.antvir;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class HomeLongClickListener implements AdapterView.OnItemLongClickListener {
    final ActivityHome activity;

    HomeLongClickListener(ActivityHome ownerActivity) {
        activity = ownerActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> list, View view, int index, long id) {
        boolean consumed = false;
        // Only the row with id 4 consumes the long click. Other rows return false, so normal
        // handling continues.
        if (id == 4) {
            Toast.makeText(activity, activity.getString(R.string.msg_by), Toast.LENGTH_SHORT).show();
            consumed = true;
        }
        return consumed;
    }
}
