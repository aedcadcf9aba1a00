// Stand-in for the Mobile Ads SDK's internal AdError parcel (zza gives the public AdError).
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.AdError;

public final class zze {
	public final AdError zza() {
		return new AdError();
	}
}
