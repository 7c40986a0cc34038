package ir.bellenor;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public class SiteAdTask extends AsyncTask {
    private Context context;
    private String event;

    public SiteAdTask(Context context, String event) {
        this.context = context;
        this.event = event;
        execute(new String[]{""});
    }

    private void openSiteAd() {
        try {
            new SiteAd(this.context, this.event);
        } catch (Exception e) {
        }
    }

    protected String waitForSiteDuration(String... strings) {
        try {
            Thread.sleep((long) (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString("MY_Site_duration", "10")) * 1000));
        } catch (Exception e) {
        }
        return null;
    }

    protected void onSiteWaitFinished(String result) {
        super.onPostExecute(result);
        try {
            openSiteAd();
        } catch (Exception e) {
        }
    }

    protected Object doInBackground(Object... params) {
        return waitForSiteDuration((String[]) params);
    }

    protected void onPostExecute(Object result) {
        onSiteWaitFinished((String) result);
    }
}
