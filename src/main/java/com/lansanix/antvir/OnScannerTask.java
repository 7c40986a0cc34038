package com.lansanix.antvir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

class OnScannerTask extends AsyncTask {
    final OnScanner scanner;
    /**
     * The dialog is built from OnScanner.scannerInstance when the task is constructed, so that
     * instance must already exist.
     */
    private final ProgressDialog progressDialog = new ProgressDialog(OnScanner.scannerInstance);

    OnScannerTask(OnScanner ownerScanner) {
        scanner = ownerScanner;
    }

    /**
     * Runs on the background thread through doInBackground.
     */
    protected String scan(String... params) {
        return scanner.runScan();
    }

    protected void showResult(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (scanner.mode > 0) {
            progressDialog.dismiss();
        }
        // An empty result leaves the activity result unset. A non-empty one is returned as
        // RESULT_OK in the "result" extra.
        if (result.length() > 0) {
            scanner.intent.putExtra("result", result);
            scanner.setResult(Activity.RESULT_OK, scanner.intent);
        }
        OnScanner.scannerInstance.finish();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return scan((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog appears only when mode > 0. Its message is progressMessage when that is
        // non-empty, otherwise the default string.
        if (scanner.mode > 0) {
            if (scanner.progressMessage.length() > 0) {
                progressDialog.setMessage(scanner.progressMessage);
            } else {
                progressDialog.setMessage(scanner.getString(R.string.msg_onscanner));
            }
            progressDialog.show();
        }
    }
}
