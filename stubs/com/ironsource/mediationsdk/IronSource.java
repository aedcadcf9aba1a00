// Stand-in for IronSource mediation SDK's IronSource: keeps the listeners it is given and has no ads of its own.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Nothing is ready, available or shown unless a test makes it so through the hooks at the end.
 * A load answers "no fill" through its listener on the main looper after NO_FILL_DELAY_MS, the
 * way a network answer arrives; an interstitial that a test made ready in the meantime drops it.
 */
public class IronSource {
	public enum AD_UNIT {
		REWARDED_VIDEO, INTERSTITIAL, BANNER
	}

	public static final long NO_FILL_DELAY_MS = 2000;
	static final int ERROR_NO_ADS = 509;

	private static RewardedVideoListener rewardedVideoListener;
	private static InterstitialListener interstitialListener;
	private static boolean rewardedVideoAvailable;
	private static boolean interstitialReady;
	private static Placement playingPlacement;
	private static final Set<String> cappedPlacements = new HashSet<String>();

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
	}

	public static void setMetaData(String key, String value) {
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity);
	}

	public static void loadBanner(final IronSourceBannerLayout banner) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (banner.bannerListener != null)
					banner.bannerListener.onBannerAdLoadFailed(noAds());
			}
		}, NO_FILL_DELAY_MS);
	}

	public static void loadInterstitial() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitialListener != null && !interstitialReady)
					interstitialListener.onInterstitialAdLoadFailed(noAds());
			}
		}, NO_FILL_DELAY_MS);
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	public static void showInterstitial() {
		if (interstitialListener == null)
			return;
		if (!interstitialReady) {
			interstitialListener.onInterstitialAdShowFailed(noAds());
			return;
		}
		interstitialReady = false;
		interstitialListener.onInterstitialAdOpened();
		interstitialListener.onInterstitialAdShowSucceeded();
	}

	public static boolean isRewardedVideoAvailable() {
		return rewardedVideoAvailable;
	}

	public static void showRewardedVideo() {
		showRewardedVideo("DefaultRewardedVideo");
	}

	public static void showRewardedVideo(String placementName) {
		if (rewardedVideoListener == null)
			return;
		if (!rewardedVideoAvailable) {
			rewardedVideoListener.onRewardedVideoAdShowFailed(noAds());
			return;
		}
		rewardedVideoAvailable = false;
		playingPlacement = new Placement(placementName);
		rewardedVideoListener.onRewardedVideoAdOpened();
		rewardedVideoListener.onRewardedVideoAdStarted();
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName) {
		return cappedPlacements.contains(placementName);
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	private static IronSourceError noAds() {
		return new IronSourceError(ERROR_NO_ADS, "No ads to show");
	}

	// ---- test hooks ----

	/** Makes a rewarded video available (or not) and tells the rewarded-video listener. */
	public static void setRewardedVideoAvailable(boolean available) {
		rewardedVideoAvailable = available;
		if (rewardedVideoListener != null)
			rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
	}

	/** Ends the video that showRewardedVideo started: ended, rewarded if asked, then closed. */
	public static void finishRewardedVideo(boolean rewarded) {
		Placement placement = playingPlacement;
		if (placement == null || rewardedVideoListener == null)
			return;
		playingPlacement = null;
		rewardedVideoListener.onRewardedVideoAdEnded();
		if (rewarded)
			rewardedVideoListener.onRewardedVideoAdRewarded(placement);
		rewardedVideoListener.onRewardedVideoAdClosed();
	}

	/** Makes an interstitial ready (or not); ready is reported to the interstitial listener. */
	public static void setInterstitialReady(boolean ready) {
		interstitialReady = ready;
		if (ready && interstitialListener != null)
			interstitialListener.onInterstitialAdReady();
	}

	/** Closes the interstitial that showInterstitial opened. */
	public static void closeInterstitial() {
		if (interstitialListener != null)
			interstitialListener.onInterstitialAdClosed();
	}

	public static void setPlacementCapped(String placementName, boolean capped) {
		if (capped)
			cappedPlacements.add(placementName);
		else
			cappedPlacements.remove(placementName);
	}

	/** The listeners as the app gave them, for firing any other callback. */
	public static RewardedVideoListener getRewardedVideoListener() {
		return rewardedVideoListener;
	}

	public static InterstitialListener getInterstitialListener() {
		return interstitialListener;
	}

	/** Forgets listeners, availability and capping. */
	public static void reset() {
		rewardedVideoListener = null;
		interstitialListener = null;
		rewardedVideoAvailable = false;
		interstitialReady = false;
		playingPlacement = null;
		cappedPlacements.clear();
	}
}
