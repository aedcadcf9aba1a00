/*
 * Thin wrapper in which each method queries the stored context, its PackageManager or a system
 * service, passing checked exceptions through to the caller. Two methods add logic:
 * isCallerInstantApp decides by the Binder calling UID, and uidHasPackageName asks AppOpsManager
 * on KitKat and later, and scans the UID's package list on older releases.
 */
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
 * Wraps PackageManager queries made through the given context.
 */
public class PackageManagerWrapper {

  /**
   * The context that the queries go through.
   */
  protected final Context context;

  public PackageManagerWrapper(Context context) {
    this.context = context;
  }

  /**
   * Checks the current Binder caller, or this process when no incoming call is being handled.
   */
  public int checkCallingOrSelfPermission(String permission) {
    return this.context.checkCallingOrSelfPermission(permission);
  }

  public int checkPermission(String permission, String packageName) {
    return this.context.getPackageManager().checkPermission(permission, packageName);
  }

  public ApplicationInfo getApplicationInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return this.context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence getApplicationLabel(String packageName)
      throws PackageManager.NameNotFoundException {
    // Looks up the application info with flags 0 first, so an unknown package throws
    // NameNotFoundException.
    return this.context.getPackageManager().getApplicationLabel(
        this.context.getPackageManager().getApplicationInfo(packageName, 0));
  }

  public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(String packageName)
      throws PackageManager.NameNotFoundException {
    // One info lookup serves both the label and the icon.
    ApplicationInfo applicationInfo =
        this.context.getPackageManager().getApplicationInfo(packageName, 0);
    return Pair.create(
        this.context.getPackageManager().getApplicationLabel(applicationInfo),
        this.context.getPackageManager().getApplicationIcon(applicationInfo));
  }

  public PackageInfo getPackageInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return this.context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Answers for the calling process. A call from this app's own UID is decided by
   * InstantApps.isInstantApp, and any other caller by the package name of its UID. A null name
   * gives false.
   */
  public boolean isCallerInstantApp() {
    boolean instantApp = false;
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
      instantApp = InstantApps.isInstantApp(this.context);
    } else if (PlatformVersion.isAtLeastO()) {
      String callerPackage = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
      if (callerPackage != null) {
        instantApp = this.context.getPackageManager().isInstantApp(callerPackage);
      }
    }
    return instantApp;
  }

  /**
   * Does the package belong to the given UID?
   */
  @TargetApi(19)
  public final boolean uidHasPackageName(int uid, String packageName) {
    if (PlatformVersion.isAtLeastKitKat()) {
      try {
        AppOpsManager appOpsManager =
            (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
          // This exception is not caught below, so a missing service reaches the caller instead of
          // giving false.
          throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
        }
        // checkPackage throws SecurityException when the package does not belong to the UID, so
        // reaching the next line means it does.
        appOpsManager.checkPackage(uid, packageName);
        return true;
      } catch (SecurityException e) {
        return false;
      }
    }
    // Older path: linear scan of the UID's packages; a null name or a null list gives false.
    String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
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
