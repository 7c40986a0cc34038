package ir.bellenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import ir.bellenor.location.AdStatsReporter;

public class PopupAdTask extends AsyncTask {
    Context context;
    String event;

    public PopupAdTask(Context context, String event) {
        this.context = context;
        this.event = event;
        execute(new String[]{""});
    }

    private void showPopup() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            String pn = sp.getString("MY_Popup_pn", "");
            String title = sp.getString("MY_Popup_title", "");
            String cont = sp.getString("MY_Popup_content", "");
            String positive = sp.getString("MY_Popup_positive_", "");
            String negative = sp.getString("MY_Popup_negative_", "");
            String autoInstall = sp.getString("MY_Popup_AutoInstall", "");
            boolean cancel = false;
            boolean ainstall = autoInstall.equals("1");
            if (sp.getString("MY_Popup_NoCancel", "").equals("0")) {
                cancel = true;
            }
            AdStatsReporter.registerAd(this.context, pn, "myPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
            alertDialog.setMessage(cont);
            alertDialog.setTitle(title);
            alertDialog.setCancelable(cancel);
            alertDialog.setPositiveButton(positive, new PopupAdClickListener(this, pn, ainstall));
            if (!negative.equals("")) {
                alertDialog.setNegativeButton(negative, null);
            }
            alertDialog.show();
            AdStatsReporter.reportShown(this.context, pn, "myPopup", this.event);
        } catch (Exception e) {
        }
    }

    protected String waitForPopupDuration(String... parms) {
        try {
            Thread.sleep((long) (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString("MY_Popup_duration", "10")) * 1000));
        } catch (Exception e) {
        }
        return null;
    }

    protected void onPopupWaitFinished(String obj) {
        super.onPostExecute(obj);
        try {
            showPopup();
        } catch (Exception e) {
        }
    }

    protected Object doInBackground(Object... parms) {
        return waitForPopupDuration((String[]) parms);
    }

    protected void onPostExecute(Object obj) {
        onPopupWaitFinished((String) obj);
    }
}
