/*
 * Relays each ad lifecycle call to the FullScreenContentCallback set through N2 and does nothing
 * while none is set. zzb, zzc, zze and zzf map to click, dismissal, impression and shown; zzd
 * passes the value of zza() on the given error to the failed-to-show callback.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.internal.client.zze;

public final class ll extends ul {

  private FullScreenContentCallback callback;

  @Override
  public final void zzb() {
    if (this.callback != null) {
      this.callback.onAdClicked();
    }
  }

  @Override
  public final void zzc() {
    if (this.callback != null) {
      this.callback.onAdDismissedFullScreenContent();
    }

  }

  @Override
  public final void zzd(zze adError) {
    if (this.callback != null) {
      this.callback.onAdFailedToShowFullScreenContent(adError.zza());
    }
  }

  @Override
  public final void zze() {
    if (this.callback != null) {
      this.callback.onAdImpression();
    }

  }

  @Override
  public final void zzf() {
    if (this.callback != null) {
      this.callback.onAdShowedFullScreenContent();
    }
  }

  /**
   * Replaces any earlier callback; passing null stops the forwarding.
   */
  public final void N2(FullScreenContentCallback callback) {
    this.callback = callback;
  }
}
