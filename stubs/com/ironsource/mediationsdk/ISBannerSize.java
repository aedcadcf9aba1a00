// Stand-in for IronSource mediation SDK's ISBannerSize (only SMART is used).
package com.ironsource.mediationsdk;

public class ISBannerSize {
	public static final ISBannerSize SMART = new ISBannerSize();

	private ISBannerSize() {
	}
}
