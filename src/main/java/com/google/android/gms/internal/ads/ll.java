package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.internal.client.zze;

/**
 * Forwards ad lifecycle events to the callback set through N2. With no callback set, events are
 * dropped.
 */
public final class ll extends ul {

  private FullScreenContentCallback b;

  @Override
  public final void zzb() {
    if (this.b != null) {
      this.b.onAdClicked();
    }
  }

  @Override
  public final void zzc() {
    if (this.b != null) {
      this.b.onAdDismissedFullScreenContent();
    }

  }

  @Override
  public final void zzd(zze adError) {
    // adError is read only when a callback is set.
    if (this.b != null) {
      this.b.onAdFailedToShowFullScreenContent(adError.zza());
    }
  }

  @Override
  public final void zze() {
    if (this.b != null) {
      this.b.onAdImpression();
    }

  }

  @Override
  public final void zzf() {
    if (this.b != null) {
      this.b.onAdShowedFullScreenContent();
    }
  }

  /**
   * Passing null stops all further forwarding.
   */
  public final void N2(FullScreenContentCallback callback) {
    this.b = callback;
  }
}
