/*
 * Checks the running activity's interstitial and banner ads, analytics hits, crash reporting and
 * remote settings through the PlatformBridge the game holds. Net, installed as the JVM-wide URL
 * handler, answers http and https requests from in-memory maps and records each host asked and the
 * thread asking, so background requests can be awaited with settle. start() resets Net, the SDK
 * classes and shared flags, then builds a fresh activity for each test.
 */
package com.evrofen.sushifever;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The running activity's ads, analytics and remote settings, as the game's bridge reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidServicesTest {
	/**
	 * Stands in for the web on this machine: http(s) hosts that a test answers (status, and body),
	 * a status of -1 for a host that does not resolve; any other host is refused. Nothing leaves.
	 */
	static final class Net implements URLStreamHandlerFactory {
		static final Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();
		static final Map<String, String> body = new ConcurrentHashMap<String, String>();
		/**
		 * Hosts in request order, which lets a test check which host a given request went to.
		 */
		static final List<String> asked = new CopyOnWriteArrayList<String>();
		/**
		 * Threads that opened connections, joined by settle so their results are in place before
		 * assertions.
		 */
		static final List<Thread> callers = new CopyOnWriteArrayList<Thread>();

		static void install() {
			status.clear();
			body.clear();
			asked.clear();
			callers.clear();
			status.put("www.google.com", 200);
			status.put("www.baidu.com", 200);
			try {
				// A JVM accepts this factory only once and throws an Error after that; the first
				// Net stays installed and, the maps being static, reads the cleared values.
				URL.setURLStreamHandlerFactory(new Net());
			} catch (Error alreadyInstalled) {
			}
		}

		/** Waits for n requests in all, then for the threads that made them to end. */
		static void settle(int n) throws InterruptedException {
			// Polls up to 500 times at 10 ms, about five seconds, then joins each caller for up to
			// five seconds; the final check fails on too few or too many requests.
			for (int i = 0; i < 500 && asked.size() < n; i++)
				Thread.sleep(10);
			for (Thread t : callers)
				t.join(5000);
			assertEquals(n, asked.size());
		}

		@Override
		public URLStreamHandler createURLStreamHandler(String protocol) {
			// Returning null leaves other protocols to the JDK's default handlers.
			if (!protocol.equals("http") && !protocol.equals("https"))
				return null;
			return new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) {
					callers.add(Thread.currentThread());
					asked.add(u.getHost());
					// getResponseCode and getInputStream both call connect first, so a refused or
					// unresolvable host fails whichever is read; a missing body reads as an empty
					// stream.
					return new HttpURLConnection(u) {
						@Override
						public void connect() throws IOException {
							Integer code = status.get(url.getHost());
							if (code == null)
								throw new ConnectException("not answered on this machine: " + url);
							if (code < 0)
								throw new UnknownHostException(url.getHost());
						}

						@Override
						public int getResponseCode() throws IOException {
							connect();
							return status.get(url.getHost());
						}

						@Override
						public InputStream getInputStream() throws IOException {
							connect();
							String b = body.get(url.getHost());
							return new ByteArrayInputStream((b == null ? "" : b).getBytes("UTF-8"));
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}
					};
				}
			};
		}
	}

	AndroidLauncher a;
	PlatformBridge bridge;
	Thread.UncaughtExceptionHandler uncaught;

	@Before
	public void start() {
		uncaught = Thread.getDefaultUncaughtExceptionHandler();
		Net.install();
		IronSource.reset();
		BillingClient.reset();
		GameState.adsRemoved = GameState.adShowing = false;
		AndroidLauncher.bannerLoaded = false;
		// Built only after the resets, so its onCreate sees the cleared SDK and ad flags.
		a = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		bridge = ((ViewProvider) a.getApplicationListener()).platform;
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(uncaught);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Map<String, String> lastHit() {
		List<Map<String, String>> h = a.tracker.getLastHits();
		return h.get(h.size() - 1);
	}

	int hitCount() {
		return a.tracker.getLastHits().size();
	}

	@Test
	public void interstitialAndBanner() {
		// not ready: each try counts a failure; at five, event 11 reports them first
		int hits = hitCount();
		for (int i = 0; i < 5; i++)
			assertFalse(bridge.tryShowInterstitial(true));
		assertEquals(5, a.interstitialFailedCount);
		assertEquals(hits, hitCount());
		assertFalse(bridge.tryShowInterstitial(true));
		assertEquals("Interstitial", lastHit().get("&ea"));
		assertEquals("s:0 f:5", lastHit().get("&el"));
		assertEquals(1, a.interstitialFailedCount);
		// ready: queued for the UI thread, shown there
		IronSource.setInterstitialReady(true);
		// The call returns true at once while showing is queued, so the ad is still ready until
		// idle() runs the task.
		assertTrue(bridge.tryShowInterstitial(true));
		assertTrue(IronSource.isInterstitialReady());
		idle();
		assertFalse(IronSource.isInterstitialReady());
		assertEquals(1, a.interstitialShownCount);
		GameState.adShowing = true;
		IronSource.closeInterstitial();
		assertFalse(GameState.adShowing);
		assertFalse(AndroidLauncher.interstitialReady);
		// ready at the call but gone by the time the UI thread runs: not shown, sound back on
		IronSource.setInterstitialReady(true);
		GameState.adShowing = true;
		// The ad goes away between the call and the UI task, so nothing shows and adShowing is
		// cleared.
		assertTrue(bridge.tryShowInterstitial(true));
		IronSource.setInterstitialReady(false);
		IronSource.getInterstitialListener().onInterstitialAdLoadFailed(new IronSourceError(509, "expired"));
		idle();
		assertEquals(1, a.interstitialShownCount);
		assertFalse(GameState.adShowing);
		// premium or no call for one: nothing is tried
		IronSource.setInterstitialReady(true);
		// A false argument or adsRemoved returns true without showing or counting anything.
		assertTrue(bridge.tryShowInterstitial(false));
		GameState.adsRemoved = true;
		assertTrue(bridge.tryShowInterstitial(true));
		idle();
		assertEquals(1, a.interstitialShownCount);
		assertEquals(1, a.interstitialFailedCount);

		// The banner is the second child of the activity's root layout; visibility changes are
		// posted, hence each idle().
		View banner = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		GameState.adsRemoved = false;
		bridge.setAdsEnabled(true);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		bridge.setAdsEnabled(false);
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		bridge.setAdsEnabled(true);
		idle();
		GameState.adsRemoved = true;
		// With adsRemoved set, enabling ads still leaves the banner hidden.
		bridge.setAdsEnabled(true);
		idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	void assertHit(String t, String category, String action, String label) {
		Map<String, String> h = lastHit();
		assertEquals(t, h.get("&t"));
		assertEquals(category, h.get("&ec"));
		assertEquals(action, h.get("&ea"));
		assertEquals(label, h.get("&el"));
	}

	@Test
	public void analyticsHits() {
		// Type 0 sends screen views, 1 and 2 level results with the score, 3 and 4 upgrades, 10 a
		// banner click, 15 rating answers; 11 with nothing counted and unknown type 5 send
		// nothing.
		bridge.trackGameEvent(0, 0, 0);
		assertEquals("MainScreen_" + GameState.language, lastHit().get("&cd"));
		bridge.trackGameEvent(0, 1, 0);
		assertEquals("Exit", lastHit().get("&cd"));
		assertEquals("screenview", lastHit().get("&t"));
		bridge.trackGameEvent(1, 4, 900);
		assertHit("event", "Level4", "Completed", "Score:900");
		bridge.trackGameEvent(2, 4, 90);
		assertHit("event", "Level4", "Failed", "Score:90");
		bridge.trackGameEvent(3, 2, 3);
		assertHit("event", "Ingredient", "Upgraded", "i:2 lv:3");
		bridge.trackGameEvent(4, 5, 1);
		assertHit("event", "Upgrade", "Purchased", "i:5 lv:1");
		bridge.trackGameEvent(10, 0, 0);
		assertHit("event", "Ads", "Clicked", "Banner");
		bridge.trackGameEvent(15, 0, 0);
		assertHit("event", "Rate", "Later", null);
		bridge.trackGameEvent(15, 2, 4);
		assertHit("event", "Rate", "Stars:4", null);
		bridge.trackGameEvent(15, 1, 0);
		assertHit("event", "Rate", "Never", null);
		int hits = hitCount();
		bridge.trackGameEvent(11, 0, 0); // nothing counted: no report
		bridge.trackGameEvent(5, 0, 0); // no such action
		assertEquals(hits, hitCount());

		// reportEvent uses the given label verbatim; type 30 goes to "Profile" with a label that
		// begins with the text and a space.
		bridge.reportEvent(1, 7, "s: 1");
		assertHit("event", "Level7", "Completed", "s: 1");
		bridge.reportEvent(2, 7, "s: 2");
		assertHit("event", "Level7", "Failed", "s: 2");
		bridge.reportEvent(3, 7, "s: 3");
		assertHit("event", "Level7", "Restarted", "s: 3");
		bridge.reportEvent(19, 0, "C1 G2 S3");
		assertHit("event", "Check", "Balance", "C1 G2 S3");
		bridge.reportEvent(30, 0, "bad");
		assertEquals("Profile", lastHit().get("&ec"));
		assertTrue(lastHit().get("&el").startsWith("bad "));
	}

	@Test
	public void uncaughtExceptionIsReportedOnceAtTheNextLoad() throws Exception {
		// The exception is stored under "error" as class and message plus "@" and source file, and
		// a fatal hit ("&exf" "1") is sent at once.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		SharedPreferences prefs = a.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String error = prefs.getString("error", null);
		assertTrue(error, error.startsWith("java.lang.IllegalStateException: boom@AndroidServicesTest.java:"));
		assertEquals("1", lastHit().get("&exf"));

		int hits = hitCount();
		// The next load resends the stored error and removes the key, so a second load sends
		// nothing; saveError's entry is reported once the same way but as non-fatal.
		GameState.loadPreferences(bridge);
		assertEquals(hits + 1, hitCount());
		assertEquals("exception", lastHit().get("&t"));
		assertEquals(error, lastHit().get("&exd"));
		assertEquals("1", lastHit().get("&exf"));
		assertFalse(prefs.contains("error"));
		GameState.loadPreferences(bridge);
		assertEquals(hits + 1, hitCount());

		GameState.saveError("tag@somewhere");
		GameState.loadPreferences(bridge);
		assertEquals("tag@somewhere", lastHit().get("&exd"));
		assertEquals("0", lastHit().get("&exf"));
		GameState.loadPreferences(bridge);
		assertEquals(hits + 2, hitCount());
	}

	@Test
	public void remoteSettingsAreStored() throws Exception {
		SharedPreferences prefs = a.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// The JSON's "rate" and "play" are stored under "sr" and "pm", and loadPreferences reads
		// them back into showedRate and playCount.
		Net.status.put("remote-settings.example", 200);
		Net.body.put("remote-settings.example", "{\"rate\":true,\"play\":5}");
		bridge.fetchRemoteSettings();
		Net.settle(1);
		assertTrue(prefs.getBoolean("sr", false));
		assertEquals(5, prefs.getInt("pm", 0));
		// the game reads them back at its next start
		GameState.showedRate = false;
		GameState.playCount = 0;
		GameState.loadPreferences(bridge);
		assertTrue(GameState.showedRate);
		assertEquals(5, GameState.playCount);

		// an error status stores nothing
		Net.status.put("remote-settings.example", 500);
		Net.body.put("remote-settings.example", "{\"rate\":false,\"play\":2}");
		bridge.fetchRemoteSettings();
		Net.settle(2);
		assertTrue(prefs.getBoolean("sr", false));
		assertEquals(5, prefs.getInt("pm", 0));
	}
}
