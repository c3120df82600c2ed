// Stand-in for the cross-promotion service: no promotion server here; it keeps the request the app makes
// and whether the app told it that it is leaving.
package com.crossPromotion;

import android.app.Activity;

public class CrossPromotionManager {
	public String url, packageName;
	public int versionCode;
	public boolean exiting;

	public CrossPromotionManager(Activity activity) { }

	public void StartRequest(String url, String packageName, int store, int versionCode) {
		this.url = url;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	public void BeforeExit() { exiting = true; }
}
