/*
 * Copies the file at the permission screen's armed path off the UI thread, behind a progress
 * dialog that cannot be cancelled. onPreExecute shows the dialog with copyLabel, doInBackground
 * runs copyFile, and onPostExecute hands the returned string to showCopyResult, which closes the
 * dialog and toasts the outcome. The caller must set copyPath and copyLabel on ActivityPermission
 * before execute, because both are read from there and not from the params.
 */
package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

class PermissionCopyTask extends AsyncTask {
    /**
     * The dialog uses the home tab's context, Tab_Home.homeInstance, rather than the permission
     * activity.
     */
    private final ProgressDialog progressDialog = new ProgressDialog(Tab_Home.homeInstance);
    final ActivityPermission permission;

    PermissionCopyTask(ActivityPermission permission) {
        this.permission = permission;
    }

    /**
     * The params are ignored, because the path comes from permission.copyPath.
     */
    protected String copyFile(String... params) {
        // The busy mark brackets the native copy of the path held in copyPath.
        BackgroundService.setBusy(20);
        ariaJNI jni = new ariaJNI();
        String result = jni.CopyFile(this.permission.copyPath, 0);
        BackgroundService.clearBusy();
        return result;
    }

    protected void showCopyResult(String result) {
        // If dismissing the dialog fails, the error is swallowed so the result toast is still
        // shown.
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // The engine answers a leading '*' when the copy failed.
        Toast.makeText(this.permission, this.permission.copyPath + "\n" + this.permission.getString(result.startsWith("*") ? R.string.msg_copy_fail : R.string.msg_copy_ok), Toast.LENGTH_LONG).show();
        this.progressDialog.dismiss();
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        this.progressDialog.setMessage(this.permission.copyLabel + "\n" + this.permission.getString(R.string.msg_copy_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return copyFile((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showCopyResult((String) obj);
    }
}
