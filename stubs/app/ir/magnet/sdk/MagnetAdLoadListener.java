package ir.magnet.sdk;

/**
 * Stand-in for the interstitial ad service's load listener, which can't be had.
 */
public interface MagnetAdLoadListener {
    void onFail(int errorCode, String message);

    void onReceive();
}
