/*
 * Handles a tap on a permission list row. If the row's file path at [1] still exists, it opens
 * ActivityMain's threat dialog with the app label, the package, the attribute text at [2] and the
 * level at [5]. Otherwise it toasts, removes the row and refreshes the list.
 */
package com.lansanix.antvir;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class PermissionItemClickListener implements AdapterView.OnItemClickListener {
    final PermissionLoadTask task;

    PermissionItemClickListener(PermissionLoadTask task) {
        this.task = task;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object[] listItem = (Object[]) this.task.permission.items.get(position);
        String path = (String) listItem[1];
        if (ActivityMain.isPathPresent(path)) {
            // [5] must parse as an int. It is passed to the dialog as the threat level.
            int level = Integer.parseInt((String) listItem[5]);
            ApplicationInfo app = (ApplicationInfo) listItem[0];
            ActivityMain.instance.showVirusDialog(this.task.permission.getParent(), app.loadLabel(this.task.permission.packageManager).toString(), app.packageName, (String) listItem[2], path, this.task.permission.items, position, 0, level);
        } else {
            Toast.makeText(this.task.permission, this.task.permission.getString(R.string.msg_not_exist), Toast.LENGTH_SHORT).show();
            // Removing the row before refresh keeps the list from redrawing the stale entry.
            this.task.permission.items.remove(position);
            this.task.permission.refresh();
        }
        // This clears any arming from PermissionItemLongClickListener, so a copy again needs two
        // long clicks after a tap.
        this.task.permission.armedPath = "";
    }
}
