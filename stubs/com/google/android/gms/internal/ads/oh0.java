// Stand-in for an ads settable result under its short name (zzd sets the value, zze the failure), named by o00.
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
