package ir.bellenor;

import android.content.Context;
import android.webkit.JavascriptInterface;

import ir.bellenor.location.AdStatsReporter;
import ir.bellenor.location.AesCipher;

public class MyJavascriptInterfaceImpl implements MyJavascriptInterface {
    private Context context;
    private MyAdView MyAdView;

    MyJavascriptInterfaceImpl(Context context, MyAdView adView) {
        this.context = context;
        this.MyAdView = adView;
    }

    @JavascriptInterface
    public void onClick(int aid, String pn, int autoInstall) {
        boolean ips0 = false;
        boolean isAutoInstall = autoInstall == 1;
        if (isAutoInstall) {
            ips0 = true;
        }
        AdStatsReporter.openApp(this.context, pn, ips0);
        String str = "Q3o0GLahFP+dz4Kd3/3n09BFksjMfdYJDxLjgirjei5yNdg49JOQ3w==";
        try {
            str = new AesCipher("CIPHER_KEY_PLACEHOLDER").decrypt(str);
        } catch (Exception e) {
        }
        StringBuilder sb = new StringBuilder(String.valueOf(str));
        sb.append(this.MyAdView.getQueryString());
        sb.append("&adid=");
        sb.append(aid);
        sb.append("&pn0=");
        sb.append(pn);
        new Thread(new UrlPingRunnable(this, sb.toString())).start();
    }
}
