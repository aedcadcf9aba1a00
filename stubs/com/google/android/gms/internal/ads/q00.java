// Stand-in for an ads class under its short name that owns a gms client (a(q00) hands out that client), named by o00.
package com.google.android.gms.internal.ads;

import com.google.android.gms.common.internal.BaseGmsClient;

public class q00 {
	BaseGmsClient<?> client;

	static BaseGmsClient<?> a(q00 owner) {
		return owner.client;
	}
}
