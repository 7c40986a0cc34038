package ir.bellenor;

import android.content.Context;

/**
 * Stand-in for the ad service's site ad, which can't be had: there is no ad site, so it opens
 * nothing.
 */
public class SiteAd {
    public SiteAd(Context context, String event) {
    }
}
