/*
 * Android side of the game's platform interface, mostly forwarding calls to the launcher activity.
 * Work that touches ads or views is posted as Runnables on a Handler bound to the thread that
 * constructed this object. The constructor sets the storage base path and the device code in
 * GameState before anything else runs. The ad methods read and update static flags shared with
 * GameState and AndroidLauncher, such as interstitialReady and adShowing.
 */
package com.evrofen.sushifever;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

public class AndroidPlatformBridge implements PlatformBridge {
  private boolean initialized = false;

  boolean interstitialShown = false;
  AndroidLauncher activity;
  Handler handler = new Handler();

  final Context appContext;

  public AndroidPlatformBridge(AndroidLauncher activity) {
    this.activity = activity;
    this.appContext = activity.getApplicationContext();
    // Storage path is set before GameState.fixCode runs, and the code comes from getDeviceSerial.
    this.initStoragePaths();
    GameState.code = getDeviceSerial();
    GameState.fixCode();
  }

  @Override
  public void reportEvent(int eventType, int level, String label) {
    activity.trackLevelEvent(eventType, level, label);
  }

  @Override
  public void purchase(int productCode) {
    activity.sendHelperEvent(productCode);
  }

  @Override
  public boolean tryShowInterstitial(boolean precondition) {
    // Tracks game event 11 once failed plus shown interstitials reach five, for example 3 failures
    // and 2 shows; it is tracked again on every later call.
    if (precondition&&!GameState.isPremium()&&activity.interstitialFailedCount+activity.interstitialShownCount>=5) {
      activity.trackGameEvent(11, 0, 0);
    }
    if (precondition&&!GameState.isPremium()) {
      return tryShowInterstitial();
    } else {
      // When no ad is due, adShowing is cleared and the call still reports success.
      GameState.adShowing = false;
    }
    return true;
  }

  private boolean tryShowInterstitial() {
    // Readiness is checked now and again on the handler thread, since the flag may change before
    // the posted Runnable runs.
    if (!AndroidLauncher.interstitialReady) {
      Log.d("ad", "interstitial not ready");
      GameState.adShowing = false;
      // Each miss is counted toward the threshold of five used above.
      activity.interstitialFailedCount++;
      return false;
    } else try {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.d("ad", "interstitial show");
          if (AndroidLauncher.interstitialReady) activity.showInterstitial();
          else GameState.adShowing = false;
        }
      });
    } catch (java.lang.Exception e) {
    }
    return true;
  }

  @Override
  public void trackGameEvent(int action, int subject, int detail) {
    activity.trackGameEvent(action, subject, detail);
  }

  @Override
  public void openMarketPage() {
    activity.openMarketPage();
  }

  @Override
  public boolean isRewardVideoReady() {
    return activity.isRewardVideoReady();
  }

  @Override
  public void cancelRewardedAd() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        activity.onRewardCanceled();
      }
    });
  }

  @Override
  public String getVersion() {
    String version = "";
    try {
      version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException nnfe) {
      nnfe.printStackTrace();
    }
    return version;
  }

  /**
   * Always returns false; the video itself is shown later on the handler thread.
   */
  @Override
  public boolean requestRewardedAd(boolean akwards, int placementId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        activity.showRewardedVideo(placementId);
      }
    });
    return false;
  }

  @Override
  public void fetchRemoteSettings() {
    activity.fetchRemoteSettings();
  }

  @Override
  public String getNativeInfo() {
    // Creating the object loads the native library "a" on first use of that class.
    com.evrofen.a.a lib = new com.evrofen.a.a();
    return lib.getValue();
  }

  @Override
  public void setAdsEnabled(boolean show) {
    // The banner is loaded only if not yet loaded, then made visible; premium users or show=false
    // just hide it.
    if (show&&!GameState.isPremium()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (!AndroidLauncher.bannerLoaded) {
            activity.loadBanner();
          }
          activity.setBannerVisible(true);
        }
      });
    } else handler.post(new Runnable() {
      @Override
      public void run() {
        activity.setBannerVisible(false);
      }
    });
  }

  public String getDeviceSerial() {
    String serial = null;
    try {
      Class<?> buildClass = Class.forName("android.os.Build");
      Field field = buildClass.getField("SERIAL");
      // Build.SERIAL is read by reflection as a static field; any failure, including a null value,
      // falls to the fallback below.
      serial = field.get(null).toString();
    } catch (Exception e1){
      try {
        // Fallback: sum of the build property lengths, each taken modulo 10
        serial = "" + (android.os.Build.BOARD.length()%10
            + android.os.Build.BRAND.length()%10
            + android.os.Build.CPU_ABI.length()%10
            + android.os.Build.DEVICE.length()%10
            + android.os.Build.MANUFACTURER.length()%10
            + android.os.Build.MODEL.length()%10
            + android.os.Build.PRODUCT.length()%10);
      } catch(Exception e2) {
        // Each fallback term is 0 to 9, so the result is a decimal string from "0" to "63", or
        // null if reading the build fields fails.
        serial = null;
      }
    }
    return serial;
  }


  public void initStoragePaths() {
    ContextWrapper wrapper = new ContextWrapper(activity);
    File filesDir = wrapper.getFilesDir();
    // Stores the app's private files directory with a trailing slash.
    ConfigLoader.basePath = filesDir.getPath()+"/";
  }
}
