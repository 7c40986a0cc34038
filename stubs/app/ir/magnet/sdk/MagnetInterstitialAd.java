package ir.magnet.sdk;

import android.content.Context;

/**
 * Stand-in for the interstitial ad service, which can't be had. There is no ad server, so a load
 * always fails and show displays nothing.
 */
public class MagnetInterstitialAd {
    public MagnetInterstitialAd(Context context) {
    }

    public void load(MagnetAdLoadListener listener) {
        listener.onFail(0, "no ad service");
    }

    public void show() {
    }
}
