// Stand-in for the ads full-screen-content callback base, under its short name, that ll extends.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

public abstract class ul {
	public abstract void zzb();

	public abstract void zzc();

	public abstract void zzd(zze adError);

	public abstract void zze();

	public abstract void zzf();
}
