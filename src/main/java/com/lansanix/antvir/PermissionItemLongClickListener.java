/*
 * Turns two long clicks into a copy of an app's file. Only rows flagged "1" at [3] react, which
 * are the rows with a readable package. The first long click stores the row's path in armedPath. A
 * second long click on the same path sets copyLabel and starts PermissionCopyTask. A long click on
 * a different row re-arms with that row's path instead.
 */
package com.lansanix.antvir;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

class PermissionItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PermissionLoadTask task;

    PermissionItemLongClickListener(PermissionLoadTask task) {
        this.task = task;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object[] listItem = (Object[]) this.task.permission.items.get(position);
        if (listItem[3].equals("1")) {
            this.task.permission.copyPath = (String) listItem[1];
            // A second long click on the same entry starts the copy
            if (this.task.permission.copyPath.equals(this.task.permission.armedPath)) {
                ApplicationInfo app = (ApplicationInfo) listItem[0];
                this.task.permission.copyLabel = app.loadLabel(this.task.permission.packageManager).toString();
                new PermissionCopyTask(this.task.permission).execute(new String[0]);
            } else {
                // The first long click only arms this path in armedPath.
                this.task.permission.armedPath = this.task.permission.copyPath;
            }
        }
        // Returning true consumes the long click, so no ordinary tap is delivered for the same
        // press.
        return true;
    }
}
