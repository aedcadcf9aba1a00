/*
 * Services the game asks of its host platform: analytics events, purchases, interstitial, rewarded
 * and banner ads, the store page, version, native info and remote settings.
 */
package com.evrofen.sushifever;

public interface PlatformBridge {
  void reportEvent(int eventType, int level, String label);

  void purchase(int productCode);

  boolean tryShowInterstitial(boolean precondition);

  void trackGameEvent(int action, int subject, int detail);

  void openMarketPage();

  boolean isRewardVideoReady();

  void cancelRewardedAd();

  String getVersion();

  boolean requestRewardedAd(boolean b, int placementId);

  void fetchRemoteSettings();

  String getNativeInfo();

  void setAdsEnabled(boolean show);
}
