// Stand-in for StartApp's SDK entry point: it keeps the app id it is given.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public final class StartAppSDK {
	public static String appId;

	/**
	 * Only stores the id here; StartApp also starts its SDK.
	 */
	public static void init(Activity activity, String appId, boolean returnAds) {
		StartAppSDK.appId = appId;
	}
}
