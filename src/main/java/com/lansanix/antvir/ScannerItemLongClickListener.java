package com.lansanix.antvir;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes a long click on a scanner row act like a tap by calling ActivityScanner.openEntry with the
 * position, then returns true so the press is consumed.
 */
class ScannerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ActivityScanner scanner;

    ScannerItemLongClickListener(ActivityScanner scanner) {
        this.scanner = scanner;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.scanner.openEntry(position);
        return true;
    }
}
