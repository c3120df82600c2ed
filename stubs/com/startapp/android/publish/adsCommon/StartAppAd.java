// Stand-in for StartApp's full-screen ads: there are none here, so there is nothing to disable.
package com.startapp.android.publish.adsCommon;

public final class StartAppAd {
	/**
	 * Does nothing here; StartApp disables its splash ad.
	 */
	public static void disableSplash() { }

	public static void disableAutoInterstitial() { }
}
