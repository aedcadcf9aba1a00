// Stand-in for an R8-renamed ads settable result (zzd sets the value, zze the failure), named by the decompiled o00.
package com.google.android.gms.internal.ads;

public class oh0 {
	Object value;
	Throwable failure;

	public void zzd(Object value) {
		this.value = value;
	}

	public void zze(Throwable failure) {
		this.failure = failure;
	}
}
