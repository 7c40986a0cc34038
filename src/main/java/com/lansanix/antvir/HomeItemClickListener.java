/*
 * Forwards a tap on a home menu row to ActivityHome.handleMenuAction, passing the adapter's row id
 * rather than its position, so the adapter's ids choose the action.
 */
package com.lansanix.antvir;

import android.view.View;
import android.widget.AdapterView;

class HomeItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityHome home;

    HomeItemClickListener(ActivityHome home) {
        this.home = home;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.home.handleMenuAction(id);
    }
}
