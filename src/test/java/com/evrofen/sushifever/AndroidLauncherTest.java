/*
 * Drives AndroidLauncher under Robolectric through the same PlatformBridge the game holds,
 * checking start-up layout and analytics, the rewarded-video flow and its payouts, store
 * purchases, and the dialogs each id builds. GameState, IronSource, BillingClient and the Net
 * handler keep static state, so each test resets them in clean() before start() builds a fresh
 * activity, and no test depends on the order tests run in. Work posted to the main looper runs
 * only when idle() or idleFor is called, so an assertion after a bridge call depends on that step.
 * Analytics checks read the tracker's recorded hits as maps keyed "&t", "&ea", "&el" and so on.
 */
package com.evrofen.sushifever;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AndroidLauncher as the app starts it: start-up, rewarded video, purchases, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	AndroidLauncher a;
	/**
	 * Taken from the ViewProvider that libGDX runs, so calls on it follow the game's own path into
	 * the activity.
	 */
	PlatformBridge bridge;
	Thread.UncaughtExceptionHandler uncaught;

	@Before
	public void clean() {
		// The activity installs its own default handler, as the uncaught-exception test in
		// AndroidServicesTest shows, so the previous one is kept here and put back in restore().
		uncaught = Thread.getDefaultUncaughtExceptionHandler();
		// Clears the recorded requests and sets both probe hosts back to 200, so an earlier test's
		// 503 or -1 cannot leak in.
		AndroidServicesTest.Net.install();
		IronSource.reset();
		BillingClient.reset();
		GameState.pendingReward = GameState.videosWatched = GameState.rewardWaiting = GameState.pendingDoubleReward = 0;
		GameState.messageId = 0;
		GameState.adsRemoved = GameState.adShowing = GameState.hintShown = GameState.rewardVideoAvailable = false;
		GameState.paused = GameState.specialOfferEnabled = false;
		// A fresh array drops slots unlocked by an earlier purchase, which would otherwise survive
		// in the static field.
		GameState.slotsUnlocked = new boolean[4];
		AndroidLauncher.bannerLoaded = false;
	}

	@After
	public void restore() {
		// Without this, a handler bound to this test's activity would stay installed for later
		// tests.
		Thread.setDefaultUncaughtExceptionHandler(uncaught);
	}

	/** Starts the activity as the app does; the game's bridge is the one onCreate gave libGDX. */
	AndroidLauncher start() {
		// setup() carries the activity through creation and resume as a launch would, so
		// onCreate's ads, billing and analytics setup has all run before any assertion.
		a = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		bridge = ((ViewProvider) a.getApplicationListener()).platform;
		return a;
	}

	static void idle() {
		// Runs only tasks due now; delayed posts such as the one-second rewarded show need idleFor
		// to move the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Map<String, String>> hits() {
		return a.tracker.getLastHits();
	}

	Map<String, String> lastHit() {
		List<Map<String, String>> h = hits();
		return h.get(h.size() - 1);
	}

	/**
	 * equals is called on the argument, so hits with no action are skipped instead of throwing.
	 */
	int count(String action) {
		int n = 0;
		for (Map<String, String> h : hits())
			if (action.equals(h.get("&ea")))
				n++;
		return n;
	}

	@Test
	public void onCreateRunsWhole() {
		start();
		// The content view's first child is the activity's root layout; the libGDX view and the
		// banner are its two children.
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof RelativeLayout);
		assertSame(((com.badlogic.gdx.backends.android.AndroidGraphics) a.getGraphics()).getView(), layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof IronSourceBannerLayout);
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		assertTrue(a.getApplication() instanceof AnalyticsApplication);
		int adId = a.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("adId", -1);
		// The stored ad id lies in 0..999999 and the user id pads it to six digits, so 42 gives
		// "SF000042".
		assertTrue(adId >= 0 && adId <= 999999);
		Map<String, String> startup = hits().get(0);
		assertEquals("screenview", startup.get("&t"));
		assertEquals("Startup_1.0", startup.get("&cd"));
		assertEquals("SF" + String.format("%06d", adId), startup.get("&uid"));
		assertNotNull(IronSource.getRewardedVideoListener());
		assertNotNull(IronSource.getInterstitialListener());
		// Starting from true means the false seen after the no-fill delay proves the failure
		// callback ran; starting from false would pass even if it never did.
		AndroidLauncher.bannerLoaded = true; // the banner's listener hears its load fail
		IronSource.loadBanner((IronSourceBannerLayout) layout.getChildAt(1));
		// Advances the clock by the SDK's no-fill delay so the banner's delayed load failure is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IronSource.NO_FILL_DELAY_MS));
		assertFalse(AndroidLauncher.bannerLoaded);
		assertTrue(GameState.paused); // ConfigLoader.loadUserProfile: no profile here
		assertTrue(GameState.specialOfferEnabled); // BillingHelper listed the packs
		// a later start keeps the ad id
		start();
		// The second start reads the id saved by the first instead of drawing a new one, and its
		// startup hit carries the same user id.
		assertEquals(adId, GameState.adId);
		assertEquals("SF" + String.format("%06d", adId), lastHit().get("&uid"));
	}

	/** Records the placement each reward names, then hands the callback on to the app's listener. */
	String[] watchPlacement() {
		// The one-element array lets the proxy's lambda write a value that the caller reads after
		// the callback.
		final String[] placement = new String[1];
		final RewardedVideoListener app = IronSource.getRewardedVideoListener();
		IronSource.setRewardedVideoListener((RewardedVideoListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {RewardedVideoListener.class}, (p, m, args) -> {
					// args is null for a method with no parameters, so that check must come before
					// args[0].
					if (args != null && args[0] instanceof Placement)
						placement[0] = ((Placement) args[0]).getPlacementName();
					// Every call is forwarded unchanged by reflection, so the app still pays each
					// reward while the placement is recorded.
					return m.invoke(app, args);
				}));
		return placement;
	}

	@Test
	public void rewardedVideo() {
		start();
		String[] placement = watchPlacement();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the request never reaches the SDK: the game gets message 3 and a
		// hint, and no "Request" hit is sent; the original network info is kept to put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		bridge.requestRewardedAd(true, 0);
		idle();
		assertEquals(3, GameState.messageId);
		assertTrue(GameState.hintShown);
		assertEquals(0, count("Request"));
		shadowOf(cm).setActiveNetworkInfo(online);
		GameState.messageId = 0;

		// available: shown at once, type 1 on "Level_Complete", adShowing; back is ignored meanwhile
		IronSource.setRewardedVideoAvailable(true);
		// Changing availability fires the app's listener, which mirrors it into
		// GameState.rewardVideoAvailable.
		assertTrue(GameState.rewardVideoAvailable);
		assertTrue(bridge.isRewardVideoReady());
		bridge.requestRewardedAd(true, 1);
		idle();
		assertEquals(1, count("Request"));
		assertFalse(GameState.hintShown);
		assertTrue(GameState.adShowing);
		// Showing the video spends it, so the availability flag drops back to false.
		assertFalse(GameState.rewardVideoAvailable);
		// While adShowing is true the back press is ignored; after the last video, with adShowing
		// cleared, the same press finishes the activity.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		IronSource.finishRewardedVideo(true);
		assertEquals("Level_Complete", placement[0]);
		assertFalse(GameState.adShowing);
		// With videosWatched at 0 the payout is getVideoRewardCoins() coins, 400 here, and the hit
		// label reports it as "r:400".
		assertEquals(400, GameState.getVideoRewardCoins());
		assertEquals(400, GameState.pendingReward); // videosWatched 0: getVideoRewardCoins() coins
		assertEquals(400, GameState.getCoins());
		assertEquals(1, GameState.videosWatched);
		assertEquals("r:400", lastHit().get("&el"));

		// none: the request waits, and is shown a second after one arrives
		bridge.requestRewardedAd(true, 0);
		idle();
		// rewardWaiting marks the pending request; the video that then arrives is not left flagged
		// available but shown after the one-second delay that idleFor advances.
		assertEquals(1, GameState.rewardWaiting);
		IronSource.setRewardedVideoAvailable(true);
		assertFalse(GameState.rewardVideoAvailable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(GameState.adShowing);
		assertEquals(0, GameState.rewardWaiting);
		IronSource.finishRewardedVideo(true);
		assertEquals("DefaultRewardedVideo", placement[0]);
		// With videosWatched at 1 the second video pays two diamonds instead of coins.
		assertEquals(2, GameState.pendingReward); // videosWatched 1: two diamonds
		assertEquals(2, GameState.getDiamonds());
		assertEquals(2, GameState.videosWatched);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterRanksAndTheDoubleRewardPayAsWritten() {
		start();
		GameState.stage = 7;
		GameState.videosWatched = 2;
		boolean diamond = false, coins = false;
		for (int i = 0; i < 60 && !(diamond && coins); i++) {
			int rank = GameState.videosWatched, diamonds = GameState.getDiamonds(), coinCount = GameState.getCoins();
			IronSource.setRewardedVideoAvailable(true);
			bridge.requestRewardedAd(true, 0);
			idle();
			IronSource.finishRewardedVideo(true);
			assertEquals(rank + 1, GameState.videosWatched);
			if (GameState.getDiamonds() > diamonds) {
				diamond = true;
				assertEquals(1, GameState.pendingReward);
				assertEquals(diamonds + 1, GameState.getDiamonds());
			} else {
				coins = true;
				assertTrue(GameState.pendingReward >= 3 * 30 + 100 && GameState.pendingReward <= 3 * 30 + 100 + 303);
				assertEquals(coinCount + GameState.pendingReward, GameState.getCoins());
			}
		}
		assertTrue(diamond && coins);

		// a pending double reward pays coins and keeps videosWatched and pendingReward
		int rank = GameState.videosWatched, coinCount = GameState.getCoins();
		GameState.pendingReward = 0;
		GameState.pendingDoubleReward = 750;
		IronSource.setRewardedVideoAvailable(true);
		bridge.requestRewardedAd(true, 1);
		idle();
		IronSource.finishRewardedVideo(true);
		assertEquals(coinCount + 750, GameState.getCoins());
		assertEquals(rank, GameState.videosWatched);
		assertEquals(0, GameState.pendingReward);
		assertEquals(0, GameState.pendingDoubleReward);
		assertTrue(GameState.needsSave);
		Map<String, String> hit = lastHit();
		assertEquals("Double", hit.get("&ea"));
		assertEquals("r:750", hit.get("&el"));
		// a video closed without reward pays nothing
		IronSource.setRewardedVideoAvailable(true);
		bridge.requestRewardedAd(true, 0);
		idle();
		IronSource.finishRewardedVideo(false);
		assertEquals(rank, GameState.videosWatched);
		assertEquals(coinCount + 750, GameState.getCoins());
	}

	@Test
	public void cancelAndRepeatedFailures() throws Exception {
		start();
		// the game's cancel (BACK under the spinner) stops the wait: a later video is not shown
		bridge.requestRewardedAd(true, 0);
		idle();
		assertEquals(1, GameState.rewardWaiting);
		// Cancelling clears rewardWaiting and sends one "Canceled" hit; the video that arrives
		// later stays available in both GameState and the SDK instead of being shown.
		bridge.cancelRewardedAd();
		idle();
		assertEquals(0, GameState.rewardWaiting);
		assertEquals(1, count("Canceled"));
		IronSource.setRewardedVideoAvailable(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(GameState.adShowing);
		assertTrue(GameState.rewardVideoAvailable);
		assertTrue(IronSource.isRewardedVideoAvailable());
		// so does the loading dialog's cancel button
		IronSource.setRewardedVideoAvailable(false);
		bridge.requestRewardedAd(true, 0);
		idle();
		// Dialog 0's negative button cancels a waiting request the same way the game's own cancel
		// does.
		a.showDialog(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		IronSource.setRewardedVideoAvailable(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(GameState.adShowing);
		assertTrue(IronSource.isRewardedVideoAvailable());

		// failures: a waiting request is given up at the third (messageId 2); 3, 4 and 5 report and probe
		IronSource.setRewardedVideoAvailable(false);
		bridge.requestRewardedAd(true, 0);
		idle();
		IronSource.setRewardedVideoAvailable(false);
		IronSource.setRewardedVideoAvailable(false);
		assertEquals(1, GameState.rewardWaiting);
		assertEquals(0, GameState.messageId);
		assertEquals(0, count("Failed"));
		AndroidServicesTest.Net.status.put("www.google.com", 503);
		IronSource.setRewardedVideoAvailable(false);
		assertEquals(0, GameState.rewardWaiting);
		assertEquals(2, GameState.messageId);
		assertEquals(1, count("Failed"));
		AndroidServicesTest.Net.settle(1);
		assertTrue(GameState.hintShown); // the probe got no 200
		GameState.hintShown = false;
		// google.com now fails to resolve, so each probe goes on to baidu.com, which answers 200
		// and leaves hintShown false; the five further failures add two reports, making five
		// requests in all with the fifth to baidu.com.
		AndroidServicesTest.Net.status.put("www.google.com", -1); // unresolvable: the second host answers
		for (int i = 4; i <= 8; i++)
			IronSource.setRewardedVideoAvailable(false);
		assertEquals(3, count("Failed"));
		AndroidServicesTest.Net.settle(5);
		assertEquals("www.baidu.com", AndroidServicesTest.Net.asked.get(4));
		assertFalse(GameState.hintShown);
		// a new request starts counting again
		bridge.requestRewardedAd(true, 0);
		idle();
		for (int i = 1; i <= 3; i++)
			IronSource.setRewardedVideoAvailable(false);
		assertEquals(4, count("Failed"));
		AndroidServicesTest.Net.settle(7);
	}

	@Test
	public void purchaseThroughTheShopsBridge() {
		// Prices are given in micros, so 990000 becomes 0.99 in GameState.prices[0].
		BillingClient.setPrice("coins0", 990000, "USD");
		start();
		assertEquals(0.99f, GameState.prices[0], 1e-6);
		assertEquals("USD", GameState.currencyCode);
		int coins = GameState.totalCoins(), gems = GameState.totalDiamonds();
		// unpaid (the store's default): the click is tracked and nothing else changes
		bridge.purchase(0);
		assertEquals("Value:20000 Pack:0", lastHit().get("&el"));
		assertEquals(0, GameState.pendingReward);
		assertEquals(coins, GameState.totalCoins());

		BillingClient.setPaid(true);
		// A paid pack 0 adds 20000 coins; an ecommerce "purchase" hit comes just before the
		// "Purchased Coins" event.
		bridge.purchase(0);
		assertEquals(20000, GameState.pendingReward);
		assertEquals(coins + 20000, GameState.totalCoins());
		Map<String, String> hit = lastHit();
		assertEquals("Purchased Coins", hit.get("&ea"));
		assertEquals("Value:20000 Pack:coins0", hit.get("&el"));
		hit = hits().get(hits().size() - 2);
		assertEquals("purchase", hit.get("&pa"));
		assertEquals("coins0", hit.get("&pr1id"));
		assertEquals("USD", hit.get("&cu"));
		bridge.purchase(4);
		assertEquals(10, GameState.pendingReward);
		assertEquals(gems + 10, GameState.totalDiamonds());
		// Coin packs are consumed after paying, so buying pack 0 again pays another 20000, 40000
		// in all.
		bridge.purchase(0); // consumed coins can be bought again
		assertEquals(coins + 40000, GameState.totalCoins());
		// Pack 101 pays 30015, unlocks the first slot and makes the player premium; being owned, a
		// second purchase pays nothing.
		bridge.purchase(101);
		assertEquals(30015, GameState.pendingReward);
		assertTrue(GameState.slotsUnlocked[0]);
		assertTrue(GameState.isPremium());
		GameState.pendingReward = 0;
		bridge.purchase(101); // already owned: not sold again
		assertEquals(0, GameState.pendingReward);
		// the next start restores the pack without paying it again
		GameState.adsRemoved = false;
		GameState.slotsUnlocked[0] = false;
		// The restart finds the owned pack and sets adsRemoved and the slot again, with
		// pendingReward still 0.
		start();
		assertTrue(GameState.adsRemoved);
		assertTrue(GameState.slotsUnlocked[0]);
		assertEquals(0, GameState.pendingReward);
	}

	/** Starts a fresh activity, shows dialog id, lets act press on it; true if the app exits. */
	boolean exits(int id, java.util.function.Consumer<AlertDialog> act) {
		// A new activity for every call keeps one dialog's finish from affecting the next; idle()
		// lets posted finish calls run before isFinishing is read.
		start();
		a.showDialog(id);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		act.accept(d);
		idle();
		return a.isFinishing();
	}

	static void press(AlertDialog d, int button) {
		// performClick runs the button's listener as a tap would.
		d.getButton(button).performClick();
	}

	@Test
	public void dialogsAndMarketPage() {
		AndroidLauncher.errorMessage = "first";
		assertFalse(exits(0, d -> {
			assertEquals("Loading...", shadowOf(d).getMessage());
			assertFalse(shadowOf(d).isCancelable());
			assertEquals("Cancel", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		}));
		assertFalse(exits(1, d -> {
			assertEquals("Scoreloop", shadowOf(d).getTitle());
			assertEquals("Done", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		}));
		assertFalse(exits(2, d -> {
			assertEquals("first", shadowOf(d).getMessage());
			press(d, DialogInterface.BUTTON_POSITIVE);
			AndroidLauncher.errorMessage = "second";
			// Activity.showDialog builds a dialog once per id and then reuses it, so id 2 keeps
			// "first" after errorMessage changes; a fresh activity's id 3 shows "second".
			a.showDialog(2);
			assertEquals("first", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		}));
		assertTrue(exits(3, d -> {
			assertEquals("second", shadowOf(d).getMessage());
			press(d, DialogInterface.BUTTON_POSITIVE);
		}));
		assertTrue(exits(3, d -> d.cancel()));
		assertTrue(exits(4, d -> {
			assertEquals("Do you like to quit now?", shadowOf(d).getTitle());
			press(d, DialogInterface.BUTTON_POSITIVE);
		}));
		assertFalse(exits(4, d -> press(d, DialogInterface.BUTTON_NEGATIVE)));
		assertFalse(exits(5, d -> d.cancel()));
		assertTrue(exits(5, d -> {
			assertEquals("Exit", shadowOf(d).getTitle());
			assertEquals("Do you like to quit now?", shadowOf(d).getMessage());
			press(d, DialogInterface.BUTTON_POSITIVE);
		}));
		assertFalse(exits(6, d -> assertEquals("Sharing", shadowOf(d).getMessage())));
		assertFalse(exits(7, d -> {
			assertEquals("Loading...", shadowOf(d).getMessage());
			assertFalse(shadowOf(d).isCancelable());
			assertEquals("", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		}));
		assertNull(a.onCreateDialog(8));

		// the rate button opens the store page, or says there is no store
		bridge.openMarketPage();
		// openMarketPage starts an ACTION_VIEW intent for the game's store page.
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.evrofen.sushifever", store.getDataString());
		// Once unresolvable intents are checked, the second call has no store to open and shows
		// the "Market not found!" toast.
		shadowOf(a.getApplication()).checkActivities(true);
		bridge.openMarketPage();
		assertEquals("Market not found!", ShadowToast.getTextOfLatestToast());
	}
}
