/*
 * Shows the interstitial ad as soon as it has loaded, but only while ActivityMain.showAd is set;
 * load failures are ignored.
 */
package com.lansanix.antvir;

import ir.magnet.sdk.MagnetAdLoadListener;

/*** Ad load listener*/
class AdLoadListener implements MagnetAdLoadListener {

	@Override
	public void onFail(int errorCode, String message) {
	}

	@Override
	public void onReceive() {
		if (ActivityMain.showAd) {
			ActivityMain.interstitialAd.show();
		}
	}
}
