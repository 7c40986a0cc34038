package ir.bellenor;

import android.content.DialogInterface;

import ir.bellenor.location.AdStatsReporter;

class PopupAdClickListener implements DialogInterface.OnClickListener {
    private final boolean ainstall;
    private final String normalpn;
    final PopupAdTask popupAd;

    PopupAdClickListener(PopupAdTask popupAd, String pn, boolean autoInstall) {
        this.popupAd = popupAd;
        this.normalpn = pn;
        this.ainstall = autoInstall;
    }

    public void onClick(DialogInterface dialog, int id) {
        AdStatsReporter.openApp(this.popupAd.context, this.normalpn, this.ainstall);
        AdStatsReporter.reportClicked(this.popupAd.context, this.normalpn, "myPopup", this.popupAd.event);
    }
}
