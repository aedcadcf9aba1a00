// Stand-in for IronSource mediation SDK's IronSourceBannerLayout: an empty FrameLayout that keeps its BannerListener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
	BannerListener bannerListener;

	IronSourceBannerLayout(Activity activity) {
		super(activity);
	}

	public void setBannerListener(BannerListener listener) {
		this.bannerListener = listener;
	}
}
