package com.lansanix.antvir;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends a tap on a scanner row to ActivityScanner.openEntry with the row position, the same call
 * ScannerItemLongClickListener makes for a long click.
 */
class ScannerItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityScanner scanner;

    ScannerItemClickListener(ActivityScanner scanner) {
        this.scanner = scanner;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.scanner.openEntry(position);
    }
}
