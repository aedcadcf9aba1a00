package com.evrofen.sushifever;

/**
 * Calls from game code into the host platform. The Android implementation posts its UI work to a
 * Handler.
 */
public interface PlatformBridge {
  void reportEvent(int eventType, int level, String label);

  void applyMode(int productCode);

  boolean tryShowInterstitial(boolean precondition);

  void sendMessage(int action, int subject, int detail);

  void refreshAds();

  boolean isReady();

  void loadBanner();

  String getVersion();

  boolean requestRewardedAd(boolean b, int placementId);

  void exitApp();

  String getNativeInfo();

  void setAdsEnabled(boolean show);
}
