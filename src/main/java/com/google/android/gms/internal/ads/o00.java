/*
 * Connection callbacks that settle field a: on connection they pass it the service obtained
 * through q00.a(b).getService(), and on suspension or a DeadObjectException they pass it an
 * exception.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.internal.BaseGmsClient;

final class o00 implements BaseGmsClient.BaseConnectionCallbacks {
  final q00 b;
  final oh0 a;

  o00(q00 owner, oh0 result) {
    this.b = owner;
    this.a = result;
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    // The suspension cause code is kept in the exception message.
    this.a.zze(new RuntimeException("onConnectionSuspended: " + cause));
  }

  @Override
  public final void onConnected(Bundle connectionHint) {
    try {
      this.a.zzd(q00.a(this.b).getService());
      return;
    } catch (DeadObjectException deadObjectException) {
      this.a.zze(deadObjectException);
    }
  }
}
