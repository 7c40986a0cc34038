/*
 * Loads the scanner screen's data off the UI thread. scan stores the text from
 * scanner.loadScanData in the result field and returns null. onScanDone then shows that text,
 * rebuilds the list with initList and dismisses the progress dialog. The dialog shows the app name
 * and a 96 by 96 copy of the main_virus image as its icon.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

class ScannerLoadTask extends AsyncTask {
    final ActivityScanner scanner;
    /**
     * The text passes through this field instead of through the task's return value, which is
     * always null.
     */
    String result = "";
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);

    ScannerLoadTask(ActivityScanner scanner) {
        this.scanner = scanner;
    }

    protected String scan(String... params) {
        this.result = this.scanner.loadScanData();
        return null;
    }

    /**
     * The argument is always null, because the data comes from the result field.
     */
    protected void onScanDone(String unused) {
        this.scanner.showResult(this.result);
        this.scanner.initList();
        if (this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        BitmapDrawable bmp = (BitmapDrawable) ActivityMain.instance.getResources().getDrawable(R.drawable.main_virus);
        // The bitmap is scaled to a fixed 96 by 96 pixels with filtering off, whatever the screen
        // density.
        BitmapDrawable bmpscaled = new BitmapDrawable(Bitmap.createScaledBitmap(bmp.getBitmap(), 96, 96, false));
        this.progressDialog.setIcon(bmpscaled);
        String str = this.scanner.getString(R.string.msg_wait_display);
        this.progressDialog.setTitle(this.scanner.getString(R.string.app_name));
        this.progressDialog.setMessage(str);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return scan((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        onScanDone((String) obj);
    }
}
