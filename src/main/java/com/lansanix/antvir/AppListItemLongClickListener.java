package com.lansanix.antvir;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

class AppListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    AppListItemLongClickListener(ModifyLoadTask u1) {
        this.owner = u1;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object[] obj1 = (Object[]) owner.modifyActivity.items.get(position);
        Object obj2 = obj1[3];
        if (obj2.equals("1")) {
            owner.modifyActivity.copyPath = (String) obj1[1];
            if (owner.modifyActivity.copyPath.equals(owner.modifyActivity.armedPath)) {
                ApplicationInfo appInfo = (ApplicationInfo) obj1[0];
                owner.modifyActivity.copyLabel = appInfo.loadLabel(owner.modifyActivity.packageManager).toString();
                ModifyCopyTask taskC = new ModifyCopyTask(owner.modifyActivity);
                taskC.execute(new String[0]);
            } else {
                owner.modifyActivity.armedPath = owner.modifyActivity.copyPath;
            }
        }
        return true;
    }

    final ModifyLoadTask owner;
}
