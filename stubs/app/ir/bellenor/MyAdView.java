package ir.bellenor;

/**
 * Stand-in for the ad service's web ad view, which can't be had. It carries no ad, so its query
 * string is empty.
 */
public class MyAdView {
    public String getQueryString() {
        return "";
    }
}
