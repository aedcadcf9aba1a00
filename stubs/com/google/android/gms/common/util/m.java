// Stand-in for play-services-basement's PlatformVersion under its R8 name (h = isAtLeastO, c = isAtLeastKitKat).
package com.google.android.gms.common.util;

import android.os.Build;

public final class m {
	private m() {
	}

	public static boolean c() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean h() {
		return Build.VERSION.SDK_INT >= 26;
	}
}
