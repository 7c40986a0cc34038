package ir.bellenor;

/**
 * Stand-in for the ad service's JavaScript bridge interface, which can't be had; the app's
 * MyJavascriptInterfaceImpl implements it.
 */
public interface MyJavascriptInterface {
    void onClick(int aid, String pn, int autoInstall);
}
