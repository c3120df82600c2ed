// Stand-in for StartApp's banner view: no ad network here, it shows a plain placeholder strip.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {
	/**
	 * The listener is never called here, unlike StartApp, which reports loaded or failed ads
	 * through it.
	 */
	public Banner(Activity activity, BannerListener listener) {
		super(activity);
		setText("StartApp banner (stand-in)");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(3, 169, 244));
		setTextColor(Color.WHITE);
		setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	public void showBanner() { setVisibility(View.VISIBLE); }

	public void hideBanner() { setVisibility(View.GONE); }
}
