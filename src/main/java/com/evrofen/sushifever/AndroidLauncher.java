/*
 * Hosts the libGDX game view and connects it to Android services: ironSource rewarded video,
 * interstitial and banner ads, Google Analytics hits, billing, a remote settings fetch and legacy
 * managed dialogs. onCreate sets things up in a fixed order: a persistent adId, the tracker tagged
 * with it, the ad listeners, the banner laid over the bottom of the game view, the profile load
 * and then BillingHelper. The rewarded-video flow is shared through the rewardPending,
 * rewardFailCount and rewardedVideoShowing fields and GameState statics. showRewardedVideo either
 * shows a video at once or marks a wait, the availability callback later shows one or gives up,
 * and the rewarded callback pays through handleRewardGranted.
 */
package com.evrofen.sushifever;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class AndroidLauncher extends AndroidApplication {

	/**
	 * Read as the message of dialogs 2 and 3. Managed dialogs are built once per id, so a later
	 * change does not reach a dialog that was already created.
	 */
	public static String errorMessage;
	/**
	 * Set true only by onInterstitialAdReady and cleared on close or load failure.
	 * reloadInterstitial starts a load only while this is false.
	 */
	public static boolean interstitialReady;
	/**
	 * Tracks the banner listener's last result. loadBanner skips loading once this is true.
	 */
	public static boolean bannerLoaded;
	/**
	 * Shows and show failures since the last action-11 report in trackGameEvent, which sends both
	 * and resets them to 0.
	 */
	public int interstitialShownCount = 0;
	public int interstitialFailedCount = 0;
	private IronSourceBannerLayout bannerLayout;
	private BillingHelper billingHelper;
	com.google.android.gms.analytics.Tracker tracker;
	/**
	 * True from the rewarded video's open until its close or reward callback. While it is true
	 * onBackPressed ignores the back key.
	 */
	private boolean rewardedVideoShowing;
	/**
	 * Counts consecutive unavailable callbacks. An available callback resets it to 0, and
	 * showRewardedVideo also resets it.
	 */
	private short rewardFailCount;
	/**
	 * Written both by checkNetwork on the calling thread and by its background probe thread.
	 */
	private boolean networkAvailable = false;
	/**
	 * Set when a video was asked for while none was ready. The availability callback then shows
	 * one a second after it becomes available. It is cleared on open, cancel or give-up.
	 */
	private boolean rewardPending = false;
	/**
	 * Prepended to the zero-padded adId to form the tracker user id.
	 */
	final String idPrefix = "SF";

	/**
	 * Returns the connectivity state at call time. With forStartup true it also starts an HTTP
	 * probe thread, and the return value does not wait for that probe. The probe can later set
	 * networkAvailable to false, set GameState.hintShown, and close the reward loading dialog if a
	 * reward was pending. It tries a first host with a 4 s connect timeout and falls back to a
	 * second host with 3 s only on UnknownHostException.
	 */
	private boolean checkNetwork(boolean forStartup) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so null counts as
		// disconnected.
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnected();
		if (isConnected) {
			networkAvailable = true;
			if (forStartup) {
				// The probe runs on its own thread because Android forbids network I/O on the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpURLConnection urlc;
						try {
							urlc = (HttpURLConnection) (new URL(
									"http://www.google.com/").openConnection());
							urlc.setRequestProperty("User-Agent", "test");
							urlc.setRequestProperty("Connection", "close");
							urlc.setConnectTimeout(4000);
							urlc.connect();

							// getResponseCode sends the request and blocks for the reply. Only a
							// 200 keeps networkAvailable true, and any other status is treated as
							// offline.
							if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
								networkAvailable = true;
							else {
								Log.d("Network", "no internet connection");
								networkAvailable = false;
								GameState.hintShown = true;
								if (rewardPending) {
									// Closes dialog 0, the reward loading dialog, so the player is
									// not left waiting for a video.
									dismissDialog(0);
									rewardPending = false;
								}
							}
							urlc.disconnect();
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
							try {
								urlc = (HttpURLConnection) (new URL(
										"http://www.baidu.com/")
										.openConnection());
								urlc.setRequestProperty("User-Agent", "test");
								urlc.setRequestProperty("Connection", "close");
								urlc.setConnectTimeout(3000);
								urlc.connect();

								if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
									networkAvailable = true;
								else {
									networkAvailable = false;
									GameState.hintShown = true;
									if (rewardPending) {
										dismissDialog(0);
										rewardPending = false;
									}
								}
								urlc.disconnect();
							} catch (UnknownHostException e2) {
								networkAvailable = false;
								e2.printStackTrace();
							} catch (Exception e3) {
								e3.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			// With no active network no probe is started and false is returned at once.
			networkAvailable = false;
			Log.d("Network", "no network connection");
		}
		return networkAvailable;
	}

	/**
	 * A pending double reward is paid as coins and does not advance videosWatched. Otherwise the payout
	 * depends on videosWatched: 0 gives getVideoRewardCoins() coins, 1 gives 2 diamonds, and later counts take the
	 * branches below.
	 */
	private void handleRewardGranted() {
		Log.d("AD", "video reward");
		rewardedVideoShowing = false;
		// Set on every grant, whichever branch pays.
		GameState.doubleScore = true;
		int rewardScore = 0;
		if (GameState.pendingDoubleReward > 0) {
			// award double credit
			rewardScore = GameState.pendingDoubleReward;
			// The double reward always pays in coins, whatever currency the earlier reward used.
			GameState.addCoins(rewardScore);
			GameState.pendingDoubleReward = 0;
			GameState.needsSave = true;
			tracker.send(
					new com.google.android.gms.analytics.HitBuilders.EventBuilder()
							.setCategory("RewardedVideo").setAction("Double")
							.setLabel("r:" + rewardScore).build());
		} else {
			if (GameState.videosWatched == 0) {
				rewardScore = GameState.getVideoRewardCoins();
				GameState.pendingReward = rewardScore;
				GameState.addCoins(rewardScore);
			} else if (GameState.videosWatched == 1) {
				rewardScore = 2;
				GameState.pendingReward = rewardScore;
				GameState.addDiamonds(rewardScore);
			} else if (MathUtils.random(13) > 10) {
				rewardScore = 1;
				GameState.pendingReward = rewardScore;
				GameState.addDiamonds(rewardScore);
			} else {
				// Stage is halved before scaling. Stage 7 gives halfStage = 3, so 3 * 30 + 100 = 190
				// plus the value of MathUtils.random(303). Stage 0 gives a base of 100.
				int halfStage = GameState.stage;
				if (halfStage != 0)
					halfStage = halfStage / 2;
				rewardScore = halfStage * 30 + 100 + MathUtils.random(300 + halfStage);
				GameState.pendingReward = rewardScore;
				GameState.addCoins(rewardScore);
			}

			++GameState.videosWatched;
			// The label carries only the amount, so coins and diamonds are not told apart in the
			// event.
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("RewardedVideo").setAction("Rewarded").setLabel("r:" + rewardScore)
					.build());
		}
	}

	/**
	 * Clears both the local pending flag and GameState.rewardWaiting, so a later availability
	 * callback will not show a video on its own.
	 */
	public void onRewardCanceled() {
		rewardPending = false;
		GameState.rewardWaiting = 0;
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("RewardedVideo").setAction("Canceled").build());
	}

	/**
	 * Fetches a flat JSON settings object on a background thread and copies two values into
	 * GameState and SharedPreferences. The parse runs in finally, so it also runs after a failed
	 * request, but then the buffer is empty and nothing is changed. For example, the body
	 * {"r":true,"p":5} is trimmed to "r":true,"p":5, unquoted to r:true,p:5 and split into r:true
	 * and p:5. That sets showedRate to true and playCount to 5.
	 */
	public void fetchRemoteSettings() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url;
					try {
						url = new URL(
								"https://remote-settings.example/settings.json");
					} catch (MalformedURLException e) {
						// new URL() failed
						throw new IllegalArgumentException("invalid url");
					}
					HttpURLConnection urlConnection = null;
					StringBuffer buffer = new StringBuffer();
					try {
						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setDoOutput(false);
						urlConnection.setDoInput(true);
						urlConnection.setUseCaches(false);
						urlConnection.setRequestMethod("GET");
						urlConnection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=UTF-8");
						final int HTTP_OK = 200;
						int status = urlConnection.getResponseCode();
						// A non-200 status throws into the catch below, which leaves the buffer
						// empty and skips the parse.
						if (status != HTTP_OK) {
							throw new IOException("Post failed with error code "
									+ status);
						} else {
							BufferedReader bufferedReader = new BufferedReader(
									new InputStreamReader(
											urlConnection.getInputStream()));
							String line = "";
							while ((line = bufferedReader.readLine()) != null) {
								// Lines are joined without separators, so the parse sees the body
								// as one string.
								buffer.append(line);
							}
							bufferedReader.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						String jsonString = buffer.toString();
						if (jsonString != null && !jsonString.equals("")) {
							String[] entries = jsonString
									.substring(1, jsonString.length() - 1)
									.replace("\"", "").split(",");
							for (String entry : entries) {
								// Any entry whose key starts with r counts. The value is true only
								// if the entry ends with "true", and anything else sets false.
								if (entry.startsWith("r")) {
									if (entry.endsWith("true"))
										GameState.showedRate = true;
									else
										GameState.showedRate = false;
								}
								else if(entry.startsWith("p"))
								{
									try{
										// Only the final character is parsed, so a single digit is
										// expected. For example, p:12 yields 2. A non-digit throws
										// and keeps the previous playCount.
										GameState.playCount = Integer.parseInt(entry
											.substring(entry.length()-1));
									}catch(Exception e){}
								}
							}

							SharedPreferences sp = getSharedPreferences(
									"preferences",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("sr", GameState.showedRate);
							editor.putInt("pm", GameState.playCount);
							// commit writes synchronously, which is acceptable here because this
							// is the background thread.
							editor.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Installs the interstitial callbacks that keep interstitialReady in step with the SDK. It
	 * starts a new load after each close and each load failure, and counts shows and show failures
	 * for trackGameEvent action 11. It must run before the first reloadInterstitial so the ready
	 * callback is not missed.
	 */
	public void setupInterstitialListener() {
		interstitialReady = false;
		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdClicked() {
			}

			@Override
			public void onInterstitialAdClosed() {
				GameState.adShowing = false;
				interstitialReady = false;
				// Clears adShowing and starts loading the next interstitial right after one
				// closes.
				reloadInterstitial();
			}

			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				Log.d("ad", "interstitial failed to load: " + error.getErrorMessage());
				interstitialReady = false;
				// A load failure starts another load at once, as long as checkNetwork reports a
				// connection.
				reloadInterstitial();
			}

			@Override
			public void onInterstitialAdOpened() {
			}

			@Override
			public void onInterstitialAdReady() {
				Log.d("ad", "interstitial onAdLoaded");
				interstitialReady = true;
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				interstitialFailedCount++;
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
				interstitialShownCount++;
			}
		});
	}

	/**
	 * Asks the SDK directly rather than reading GameState.rewardVideoAvailable.
	 */
	public boolean isRewardVideoReady() {
		return IronSource.isRewardedVideoAvailable();
	}

	/**
	 * Does nothing once a banner has loaded or when there is no connection. Exceptions from the
	 * SDK are swallowed.
	 */
	public void loadBanner() {
		if (!bannerLoaded && checkNetwork(false)) {
			try {
				IronSource.loadBanner(bannerLayout);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads only while no interstitial is ready and the device is connected. SDK exceptions are
	 * swallowed.
	 */
	public void reloadInterstitial() {
		Log.d("ad", "reload all ad");
		if (!interstitialReady && checkNetwork(false)) {
			try {
				Log.d("ad", "reload interstitial ad");
				IronSource.loadInterstitial();
			} catch (Exception e) {
			}
		}
	}

	public void reloadVideoAd(boolean forceReload) {
		Log.d("video ad", "reload video ad");
		if (checkNetwork(false)) {
			if (forceReload) {
				@SuppressWarnings("unused")
				int type = 0;
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo iNetworkInfo = connManager.getActiveNetworkInfo();
				type = iNetworkInfo.getType();
			}
		}
	}

	/**
	 * Passes the product code to BillingHelper. billingHelper is assigned at the end of onCreate,
	 * so this must not run before then.
	 */
	public void sendHelperEvent(int productCode) {
		billingHelper.purchase(productCode);
	}

	/**
	 * Opens this app's store page by its package name. If no activity handles the intent,
	 * startActivity throws and a toast is shown instead.
	 */
	public void openMarketPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
				+ getPackageName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, "Market not found!",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden banner also takes no layout space.
	 */
	public void setBannerVisible(Boolean show) {
		if (show)
			bannerLayout.setVisibility(View.VISIBLE);
		else
			bannerLayout.setVisibility(View.GONE);
	}

	/**
	 * Asks the SDK whether an interstitial is ready instead of reading interstitialReady, and does
	 * nothing when none is ready.
	 */
	public void showInterstitial() {
		if (IronSource.isInterstitialReady()) {
			IronSource.showInterstitial();
		}
	}

	/**
	 * Always returns true. If no video is ready, rewardPending makes the availability callback
	 * show one once it arrives. rewardWaiting = 1 marks that wait and is cleared to 0 on open, cancel,
	 * or give-up.
	 */
	public boolean showRewardedVideo(int type) {
		if (checkNetwork(false)) {
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("RewardedVideo").setAction("Request").build());
			if (IronSource.isRewardedVideoAvailable()) {
				// Type 1 uses the Level_Complete placement and marks adShowing at once. Other
				// types use the default placement, and adShowing is then set by the open callback.
				if (type == 1) {
					IronSource.showRewardedVideo("Level_Complete");
					GameState.adShowing = true;
				} else {
					IronSource.showRewardedVideo();
				}
			} else {
				rewardPending = true;
				// At 6 or more failures the availability callback has stopped retrying. A reload
				// is attempted, and resetting the count lets the failure branch retry again.
				if (rewardFailCount >= 6) {
					reloadVideoAd(false);
				}
				rewardFailCount = 0;
				GameState.rewardWaiting = 1;
			}
			// Clears the offline hint because the request went ahead.
			GameState.hintShown = false;
		} else {
			// Without a connection, nothing is requested; messageId 3 and the hint flag report the
			// offline case instead.
			GameState.messageId = 3;
			GameState.hintShown = true;
		}
		return true;
	}

	/**
	 * Maps numeric action codes to analytics hits. Code 0 is a screen view (MainScreen with the
	 * language when subject is 0, otherwise Exit). Codes 1 and 2 are level completion or failure
	 * with the score in detail. Codes 3 and 4 are upgrades with subject as the item and detail as
	 * the level. Code 7 is an IAP click, 10 a banner click, 11 the interstitial summary and 15 a
	 * rating answer. Any other code sends nothing.
	 */
	public void trackGameEvent(int action, int subject, int detail) {
		if (action == 0) {
			if (subject == 0)
				tracker.setScreenName("MainScreen_" + GameState.language);
			else
				tracker.setScreenName("Exit");
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		} else if (action == 1)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Level" + subject).setAction("Completed").setLabel("Score:" + detail).build());
		else if (action == 2)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Level" + subject).setAction("Failed").setLabel("Score:" + detail).build());
		else if (action == 3)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Ingredient").setAction("Upgraded").setLabel("i:" + subject + " lv:" + detail)
					.build());
		else if (action == 4)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Upgrade")
					.setAction("Purchased").setLabel("i:" + subject + " lv:" + detail).build());
		else if (action == 7)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("IAP")
					.setAction("Clicked").setLabel("Value:" + subject + " Pack:" + detail).build());
		else if (action == 10)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Ads")
					.setAction("Clicked").setLabel("Banner").build());
		else if (action == 11) {
			// Reports only when something happened since the last report. Resetting afterwards
			// makes each report cover one interval. For example, 3 shows and 1 failure send the
			// label "s:3 f:1".
			if ((interstitialShownCount + interstitialFailedCount) > 0) {
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Ads")
						.setAction("Interstitial")
						.setLabel("s:" + interstitialShownCount + " f:" + interstitialFailedCount).build());
				interstitialShownCount = 0;
				interstitialFailedCount = 0;
			}
		} else if (action == 15) {
			// subject 0 means later and 2 means a star rating of detail; any other value is
			// reported as never.
			if (subject == 0)
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Rate")
						.setAction("Later").build());
			else if (subject == 2)
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("Rate").setAction("Stars:" + detail)
						.build());
			else
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Rate")
						.setAction("Never").build());
		}
	}

	/**
	 * Like trackGameEvent but with a free-text label. For the IAP codes 5, 6 and 7, the level
	 * argument carries the purchase value. Codes 20 and 21 send fatal and non-fatal exception
	 * hits, and 30 appends the device CPU ABIs. Other codes send nothing.
	 */
	public void trackLevelEvent(int action, int level, String label) {
		if (action == 1)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Level" + level).setAction("Completed").setLabel(label).build());
		else if (action == 2)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Level" + level).setAction("Failed").setLabel(label).build());
		else if (action == 3)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Level" + level).setAction("Restarted").setLabel(label).build());
		else if (action == 5)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("IAP")
					.setAction("Purchased Coins")
					.setLabel("Value:" + level + " Pack:" + label).build());
		else if (action == 6)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("IAP")
					.setAction("Purchased Gems")
					.setLabel("Value:" + level + " Pack:" + label).build());
		else if (action == 7)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("IAP")
					.setAction("Purchased Extra")
					.setLabel("Value:" + level + " Pack:" + label).build());
		else if (action == 19)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Check")
					.setAction("Balance").setLabel(label).build());
		else if (action == 20)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
					.setDescription(label).setFatal(true).build());
		else if (action == 21)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
					.setDescription(label).setFatal(false).build());
		else if (action == 30)
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Profile").setAction("Error")
					.setLabel(label + " " + Build.CPU_ABI + " " + Build.CPU_ABI2).build());
	}

	/**
	 * Sends an ecommerce purchase as a screen view hit with one product of quantity 1. The
	 * arguments are used as written: item becomes the product id, transId the product name, and
	 * category the transaction id. The price is used both as the unit price and as the revenue.
	 */
	public void trackPurchase(String transId, String item, String category,
			float price) {
		com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
				.setId(item).setName(transId).setPrice(price).setQuantity(1);
		com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction(
				"purchase").setTransactionId(category).setTransactionRevenue(price);

		// Values set on the tracker, such as this screen name and the currency, stay on it for
		// later hits as well.
		tracker.setScreenName("Transaction");
		com.google.android.gms.analytics.HitBuilders.HitBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()

		.addProduct(product).setProductAction(productAction);

		// The currency code is attached only once billing is set up. Otherwise the tracker keeps
		// whatever currency it already had.
		if (billingHelper != null)
			tracker.set("&cu", billingHelper.priceCurrency);
		tracker.send(builder.build());
	}

	/**
	 * BillingHelper returns true when the result belonged to a purchase flow. Only other results
	 * reach the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!billingHelper.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a rewarded video is on screen.
		if (!rewardedVideoShowing)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counters are reset before the game view and its listener are created.
		GameState.resetCounters();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initializeForView returns the game view instead of setting it as content, so it can be
		// wrapped with the banner in one layout.
		View gameView = initializeForView(new ViewProvider(
				new AndroidPlatformBridge(this)), config);

		// setup ad id
		SharedPreferences sp = getSharedPreferences(
				"preferences", Context.MODE_PRIVATE);
		// The id is drawn once, from 0 to 999999 inclusive, and stored. Later launches reuse the
		// stored value, so it stays the same for each install.
		if (!sp.contains("adId")) {
			SharedPreferences.Editor editor = sp.edit();
			int adId = MathUtils.random(0, 999999);
			editor.putInt("adId", adId);
			GameState.adId = adId;
			editor.commit();
		} else{
			GameState.adId = sp.getInt("adId", 0);
		}

		// setup trackers
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();

		// %06d pads to six digits, so an adId of 42 gives the user id SF000042.
		tracker.set("&uid", idPrefix + (String.format("%06d",GameState.adId)));

		String versionName = "";
		try {
			// If the package lookup fails, the version stays empty and the screen is named just
			// "Startup_".
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tracker.setScreenName("Startup_" + versionName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// setup ads
		// reward video
		IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL,
				IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);

		IronSource.setMetaData("AdMob_TFCD", "false");

		IronSource
				.setRewardedVideoListener(new RewardedVideoListener() {
					/**
					 * Invoked when the RewardedVideo ad view has opened.
					 */
					@Override
					public void onRewardedVideoAdOpened() {
						// Opening ends any wait: the pending flag and rewardWaiting are cleared,
						// and availability is reset until the next availability callback.
						GameState.rewardVideoAvailable = false;
						GameState.adShowing = true;
						GameState.rewardWaiting = 0;
						rewardedVideoShowing = true;
						rewardPending = false;
					}

					/**
					 * Invoked when the RewardedVideo ad has been closed.
					 */
					@Override
					public void onRewardedVideoAdClosed() {
						// Only the open flags are cleared here. Payment happens in the rewarded
						// callback, not on close.
						reloadVideoAd(false);
						rewardedVideoShowing = false;
						GameState.adShowing = false;
					}

					/**
					 * Invoked when the user completed the video and should be
					 * rewarded.
					 *
					 * @param placement the Placement object which contains the reward data
					 */
					@Override
					public void onRewardedVideoAdRewarded(Placement placement) {
						// Both placements' cap states are refreshed before paying, so the game
						// sees the current limits after this reward.
						if (IronSource
								.isRewardedVideoPlacementCapped("DefaultRewardedVideo"))
							GameState.defaultVideoCapped = true;
						else
							GameState.defaultVideoCapped = false;
						if (IronSource
								.isRewardedVideoPlacementCapped("Level_Complete"))
							GameState.levelVideoCapped = true;
						else
							GameState.levelVideoCapped = false;
						handleRewardGranted();
					}

					/**
					 * Invoked when there is a change in the ad availability
					 * status.
					 *
					 * @param available - true when rewarded videos are
					 *            available, false otherwise.
					 */
					@Override
					public void onRewardedVideoAvailabilityChanged(
							boolean available) {
						if (IronSource
								.isRewardedVideoPlacementCapped("DefaultRewardedVideo"))
							GameState.defaultVideoCapped = true;
						else
							GameState.defaultVideoCapped = false;
						if (IronSource
								.isRewardedVideoPlacementCapped("Level_Complete"))
							GameState.levelVideoCapped = true;
						else
							GameState.levelVideoCapped = false;
						if (available) {
							rewardFailCount = 0;
							if (rewardPending) {
								// handler is the Android handler inherited from
								// AndroidApplication. The one-second delay is followed by a fresh
								// availability check before showing. rewardPending stays set until
								// the open callback clears it.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										GameState.rewardWaiting = 0;
										if (IronSource
												.isRewardedVideoAvailable()) {
											IronSource.showRewardedVideo();
										}
									}
								}, 1000);
							} else {
								// With no one waiting, the game is told only that a video can be
								// offered.
								GameState.rewardVideoAvailable = true;
							}
						}
						else {
							// Failures are counted and reloads are retried until the count reaches
							// 6. From the third failure on, a waiting reward is given up (messageId 2),
							// a failure event is sent and the startup network probe runs. Failures
							// 3, 4 and 5 each repeat this.
							rewardFailCount++;
							if (rewardFailCount < 6) {
								reloadVideoAd(false);
								if (rewardFailCount > 2) {
									if (rewardPending) {
										rewardPending = false;
										GameState.rewardWaiting = 0;
										GameState.messageId = 2;
									}
									tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
													.setCategory("RewardedVideo")
													.setAction("Failed").build());
									// Starts the background probe so a lost internet connection is
									// reflected in networkAvailable.
									checkNetwork(true);
								}
							}
						}
					}

					/**
					 * Invoked when the video ad starts playing.
					 */
					@Override
					public void onRewardedVideoAdStarted() {
					}

					/**
					 * Invoked when the video ad finishes playing.
					 */
					@Override
					public void onRewardedVideoAdEnded() {
					}

					@Override
					public void onRewardedVideoAdShowFailed(IronSourceError e) {
						// Only adShowing is cleared. rewardPending and rewardedVideoShowing keep
						// their values after a failed show.
						GameState.adShowing = false;
					}

					@Override
					public void onRewardedVideoAdClicked(Placement placement) {
					}
				});
		// banner
		bannerLayout = IronSource.createBanner(this, ISBannerSize.SMART);
		bannerLayout.setBannerListener(new BannerListener() {
			@Override
			public void onBannerAdLoaded() {
				bannerLoaded = true;
			}

			@Override
			public void onBannerAdLoadFailed(IronSourceError error) {
				bannerLoaded = false;
			}

			@Override
			public void onBannerAdClicked() {
			}

			@Override
			public void onBannerAdScreenPresented() {
			}

			@Override
			public void onBannerAdScreenDismissed() {
			}

			@Override
			public void onBannerAdLeftApplication() {
			}
		});
		// The banner and interstitial listeners are set before their first loads, so the ready
		// callbacks cannot be missed.
		loadBanner();
		setupInterstitialListener();
		reloadInterstitial();

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Added after the game view, so the banner draws on top of it at the bottom centre. It
		// stays hidden until setBannerVisible(true).
		layout.addView(bannerLayout, adParams);
		bannerLayout.setVisibility(View.GONE);

		setContentView(layout);
		try {
			// A failure to load the profile is only logged, and startup continues.
			ConfigLoader.loadUserProfile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initialize the Billing Helper
		billingHelper = new BillingHelper(this);
	}

	/**
	 * Builds the legacy managed dialogs by id. Id 0 is the reward loading dialog, which closes
	 * only through its cancel button. Id 1 is an empty info box and 2 shows errorMessage with
	 * Close. Id 3 shows errorMessage and exits on its button or on cancel. Ids 4 and 5 are quit
	 * confirmations, 6 is a sharing spinner and 7 is a loading spinner with no way to close it.
	 * Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
		case 0: // loading reward
		{
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setCancelable(false);
			loadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The cancel button clears only rewardPending, so
							// GameState.rewardWaiting keeps its value.
							rewardPending = false;
						}
					});
			return loadingDialog;
		}
		case 1: // Scoreloop gui
		{
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Scoreloop");
			builder.setPositiveButton("Done", null);
			builder.setMessage("");
			return builder.create();
		}
		case 2:
		{
			builder = new AlertDialog.Builder(this);
		    builder.setPositiveButton("Close", null);
			builder.setMessage(errorMessage);
			return builder.create();
		}
		case 3: // warning to quit game
		{
			builder = new AlertDialog.Builder(this);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of this dialog also exits, so the error cannot be dismissed
					// without leaving the game.
					Gdx.app.exit();
				}
			});
			builder.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Gdx.app.exit();
						}
					});
			builder.setMessage(errorMessage);
			return builder.create();
		}
		case 4: // quit game
		{
			builder = new AlertDialog.Builder(this);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Gdx.app.exit();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setTitle("Do you like to quit now?");
			return builder.create();
		}
		case 5: // quit game
		{
			builder = new AlertDialog.Builder(this);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Gdx.app.exit();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setMessage("Do you like to quit now?");
			builder.setTitle("Exit");
			return builder.create();
		}
		case 6: // sharing
		{
			return ProgressDialog.show(this, "", getString(R.string.sharing));
		}
		case 7:
		{			
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setCancelable(false);
			return loadingDialog;
		}
		default:
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billingHelper is null if onCreate failed before creating it, hence the check.
		if(billingHelper!=null)
			billingHelper.dispose();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// ironSource expects the activity's pause and resume to be forwarded to it.
		IronSource.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IronSource.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
