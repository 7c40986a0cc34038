/*
 * Opens the detail dialog for a tapped row of the shared list owner.taskMgr.items. Only rows whose
 * fourth field is the string "1" react. For those rows it reads the ApplicationInfo, file path and
 * detection name, plus an optional level, and passes them to ActivityMain.showVirusDialog.
 */
package com.lansanix.antvir;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    final TaskMgrPackageLoadTask owner;

    AppItemClickListener(TaskMgrPackageLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int index, long id) {
        Object[] item = (Object[]) owner.taskMgr.items.get(index);
        // A row of any other type returns without opening a dialog. item[3] must be non-null, or
        // equals throws a NullPointerException.
        if (!item[3].equals("1")) {
            return;
        }
        String path = (String) item[1];
        ApplicationInfo info = (ApplicationInfo) item[0];
        int level = 0;
        // Rows longer than seven fields carry a numeric string at item[7]. Shorter rows, and an
        // empty item[7] as in AppListAdapter, use level 0.
        if (item.length > 7 && ((String) item[7]).length() > 0) {
            level = Integer.parseInt((String) item[7]);
        }
        // The whole list and the tapped index are passed along with the row's values. The label
        // comes from the task manager's PackageManager.
        ActivityMain.instance.showVirusDialog(owner.taskMgr.getParent(),
                info.loadLabel(owner.taskMgr.packageManager).toString(), info.packageName, (String) item[2], path,
                owner.taskMgr.items, index, 0, level);
    }
}
