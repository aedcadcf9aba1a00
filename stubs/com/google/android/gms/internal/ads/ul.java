// Stand-in for the R8-renamed ads full-screen-content callback base that the decompiled ll extends.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

public abstract class ul {
	public abstract void zzb();

	public abstract void zzc();

	public abstract void zzd(zze adError);

	public abstract void zze();

	public abstract void zzf();
}
