package com.lansanix.antvir;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

class AppListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    AppListItemLongClickListener(ModifyLoadTask task) {
        this.owner = task;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object[] item = (Object[]) owner.modifyActivity.items.get(position);
        if (item[3].equals("1")) {
            owner.modifyActivity.copyPath = (String) item[1];
            if (owner.modifyActivity.copyPath.equals(owner.modifyActivity.armedPath)) {
                ApplicationInfo appInfo = (ApplicationInfo) item[0];
                owner.modifyActivity.copyLabel = appInfo.loadLabel(owner.modifyActivity.packageManager).toString();
                new ModifyCopyTask(owner.modifyActivity).execute(new String[0]);
            } else {
                owner.modifyActivity.armedPath = owner.modifyActivity.copyPath;
            }
        }
        return true;
    }

    final ModifyLoadTask owner;
}
