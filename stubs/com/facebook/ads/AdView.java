// Stand-in for Facebook Audience Network's banner view: no ad network here, so no ad ever loads and the
// listener never hears of one.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
	public final String placementId;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
		setMinimumHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Empty here, unlike Audience Network's loadAd, which requests an ad.
	 */
	public void loadAd() { }

	public void setAdListener(AdListener listener) { }

	public void destroy() { }
}
