package ir.bellenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import ir.bellenor.location.AdStatsReporter;

public class DirectAdTask extends AsyncTask {
    private Context context;
    private String event;

    public DirectAdTask(Context context, String event) {
        this.context = context;
        this.event = event;
        execute(new String[]{""});
    }

    private void showDirectAd() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
            String pn = sp.getString("MY_Direct_pn", "");
            boolean autoInstall = sp.getString("MY_Direct_AutoInstall", "").equals("1");
            AdStatsReporter.registerAd(this.context, pn, "myDirect");
            Intent intent = new Intent(this.context, MyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pn", pn);
            intent.putExtra("AutoInstall", autoInstall);
            intent.putExtra("isDirect", true);
            intent.putExtra("event_", this.event);
            this.context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    protected String waitForDirectDuration(String... strings) {
        try {
            Thread.sleep((long) (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString("MY_Direct_duration", "10")) * 1000));
        } catch (Exception e) {
        }
        return null;
    }

    protected void onDirectWaitFinished(String result) {
        super.onPostExecute(result);
        try {
            showDirectAd();
        } catch (Exception e) {
        }
    }

    protected Object doInBackground(Object... params) {
        return waitForDirectDuration((String[]) params);
    }

    protected void onPostExecute(Object result) {
        onDirectWaitFinished((String) result);
    }
}
