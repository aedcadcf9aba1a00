package com.evrofen.sushifever;

/**
 * Calls from game code into the host platform. The Android implementation posts its UI work to a
 * Handler.
 */
public interface PlatformBridge {
  void reportEvent(int eventType, int modeIndex, String levelName);

  void applyMode(int key);

  boolean tryShowInterstitial(boolean firstLaunch);

  void sendMessage(int status, int productId, int chargeStatus);

  void refreshAds();

  boolean isReady();

  void loadBanner();

  String getVersion();

  boolean requestRewardedAd(boolean b, int placementId);

  void exitApp();

  String getNativeInfo();

  void setAdsEnabled(boolean show);
}
