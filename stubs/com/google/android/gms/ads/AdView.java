// Stand-in for Google Mobile Ads' banner view: no ad network here, it shows a plain placeholder strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 193, 7));
		setTextColor(Color.BLACK);
		setPadding(24, 24, 24, 24);
	}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

	public String getAdUnitId() { return adUnitId; }

	public void setAdSize(AdSize adSize) { }

	/**
	 * Sets placeholder text; Google Mobile Ads' loadAd requests an ad instead.
	 */
	public void loadAd(AdRequest request) {
		setText("AdMob banner (stand-in) " + adUnitId);
	}
}
