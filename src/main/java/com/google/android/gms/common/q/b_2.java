package com.google.android.gms.common.q;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

/**
 * Обёртка над запросами к PackageManager через заданный контекст.
 */
public class b_2 {

  /**
   * Контекст, через который выполняются запросы.
   */
  protected final Context a_4;

  public b_2(Context context) {
    this.a_4 = context;
  }

  /**
   * Inside a binder call this checks the calling process, otherwise this process. It returns
   * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
   */
  public int a(String permission) {
    return this.a_4.checkCallingOrSelfPermission(permission);
  }

  /**
   * Checks the named package instead of the caller, with the same grant or deny result.
   */
  public int b(String permission, String packageName) {
    return this.a_4.getPackageManager().checkPermission(permission, packageName);
  }

  public ApplicationInfo c(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return this.a_4.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence d(String packageName)
      throws PackageManager.NameNotFoundException {
    return this.a_4.getPackageManager().getApplicationLabel(
        this.a_4.getPackageManager().getApplicationInfo(packageName, 0));
  }

  public Pair<CharSequence, Drawable> e(String packageName)
      throws PackageManager.NameNotFoundException {
    // One ApplicationInfo lookup serves both label and icon. It throws NameNotFoundException if
    // the package is not installed.
    ApplicationInfo applicationInfo =
        this.a_4.getPackageManager().getApplicationInfo(packageName, 0);
    return Pair.create(
        this.a_4.getPackageManager().getApplicationLabel(applicationInfo),
        this.a_4.getPackageManager().getApplicationIcon(applicationInfo));
  }

  public PackageInfo f(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return this.a_4.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Answers for the calling process. A call from this app's own UID is decided by
   * InstantApps.isInstantApp, and any other caller by the package name of its UID. A null name
   * gives false.
   */
  public boolean g() {
    boolean bool = false;
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
      bool = InstantApps.isInstantApp(this.a_4);
    } else if (PlatformVersion.isAtLeastO()) {
      String str = this.a_4.getPackageManager().getNameForUid(Binder.getCallingUid());
      if (str != null) {
        bool = this.a_4.getPackageManager().isInstantApp(str);
      }
    }
    return bool;
  }

  /**
   * Принадлежит ли пакет указанному UID?
   */
  @TargetApi(19)
  public final boolean h(int uid, String packageName) {
    // checkPackage throws SecurityException when the package does not belong to uid, which maps to
    // false. A null service is not caught here and propagates.
    if (PlatformVersion.isAtLeastKitKat()) {
      try {
        AppOpsManager appOpsManager =
            (AppOpsManager) this.a_4.getSystemService("appops");
        if (appOpsManager == null) {
          throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
        }
        appOpsManager.checkPackage(uid, packageName);
        return true;
      } catch (SecurityException e) {
        return false;
      }
    }
    // A UID can own several packages. A null package name or an unknown UID (null array) yields
    // false.
    String[] packages = this.a_4.getPackageManager().getPackagesForUid(uid);
    if ((packageName != null) && (packages != null)) {
      for (int i = 0; i < packages.length; i++) {
        if (packageName.equals(packages[i])) {
          return true;
        }
      }
    }
    return false;
  }

}
