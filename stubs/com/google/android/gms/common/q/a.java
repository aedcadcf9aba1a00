// Stand-in for play-services-basement's InstantApps under its R8 name (a = isInstantApp).
package com.google.android.gms.common.q;

import android.content.Context;

import com.google.android.gms.common.util.m;

public class a {
	public static boolean a(Context context) {
		return m.h() && context.getPackageManager().isInstantApp();
	}
}
