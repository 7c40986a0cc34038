/*
 * Copies the file at `modifyActivity.copyPath` with the engine's `CopyFile` on a background
 * thread, while a non-cancelable dialog shows `copyLabel`. A toast with the path then reports
 * success or failure. The dialog is built from `Tab_Home.homeInstance` in the constructor, so that
 * instance must exist first.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

class ModifyCopyTask extends AsyncTask {

    ModifyCopyTask(ActivityModify modify) {
        this.progressDialog = new ProgressDialog(Tab_Home.homeInstance);
        this.modifyActivity = modify;
    }


    protected String copyFile(String... parms) {
        // The busy mark brackets the native copy and is cleared as soon as the copy returns.
        BackgroundService.setBusy(30);
        ariaJNI jni = new ariaJNI();
        String result = jni.CopyFile(this.modifyActivity.copyPath, 0);
        BackgroundService.clearBusy();
        return result;
    }

    protected void showCopyResult(String result) {
        try {
            if (this.progressDialog.isShowing())
                this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // A result that starts with '*' means the copy failed; any other result is reported as
        // success.
        Toast.makeText(this.modifyActivity, this.modifyActivity.copyPath + "\n" + this.modifyActivity.getString(result.startsWith("*") ? R.string.msg_copy_fail : R.string.msg_copy_ok), Toast.LENGTH_LONG).show();
        this.progressDialog.dismiss();
    }

    protected Object doInBackground(Object... parms) {
        return copyFile((String[]) parms);
    }

    protected void onPostExecute(Object obj) {
        showCopyResult((String) obj);
    }

    protected void onPreExecute() {
        // `copyLabel` is read here on the UI thread, so it must be set before `execute` is called.
        this.progressDialog.setMessage(this.modifyActivity.copyLabel + "\n"
                + this.modifyActivity.getString(R.string.msg_copy_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private final ProgressDialog progressDialog;
    final ActivityModify modifyActivity;
}
