package ir.bellenor.location;

import android.content.Context;

/**
 * Stand-in for the ad service's statistics reporter, which can't be had: there is no ad server,
 * so nothing is reported.
 */
public class AdStatsReporter {
    public static void registerAd(Context context, String pn, String type) {
    }

    public static void openApp(Context context, String pn, boolean autoInstall) {
    }

    public static void reportShown(Context context, String pn, String type, String event) {
    }

    public static void reportClicked(Context context, String pn, String type, String event) {
    }
}
