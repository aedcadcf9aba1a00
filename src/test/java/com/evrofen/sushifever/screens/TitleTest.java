/*
 * Walks the title flow in name order on one running game: loading reaches the title, a tap while
 * the title is paused is ignored and one after resume opens the map, and on the map back opens an
 * exit dialog whose OK ends the app. The order matters, since b_ expects the title screen that a_
 * left and c_ closes the application.
 */
package com.evrofen.sushifever.screens;

import static com.evrofen.sushifever.GameHarness.*;
import static com.evrofen.sushifever.screens.MapScreenTest.*;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameHarness;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.SoundManager;

/** In the order a player meets them: load, tap to start, leave from the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	@BeforeClass
	public static void start() throws Exception {
		GameHarness.start();
	}

	@Test
	public void a_loadingEndsOnTheTitle() throws Exception {
		waitFor(() -> game.getScreen() instanceof TitleScreen, 20000);
		assertTrue(Assets.initialized);
		assertNotNull(Assets.musicLoop);
		assertTrue(SoundManager.soundEnabled && SoundManager.musicEnabled); // first start: both on
		// Polls for up to 2 s of real time for the tap prompt.
		long end = System.currentTimeMillis() + 2000;
		while (!shows(t("tapstart"))) assertTrue(System.currentTimeMillis() < end);
	}

	@Test
	public void b_aTapOpensTheMapOnce() throws Exception {
		TitleScreen title = (TitleScreen)game.getScreen();
		run(() -> {
			// Paused, the title ignores the tap; 800 ms of real time then show that the screen
			// stays.
			title.pause();
			return null;
		});
		tap(640, 360);
		Thread.sleep(800);
		assertSame(title, game.getScreen());
		run(() -> {
			title.resume();
			return null;
		});
		tap(640, 360);
		long deadline = field(title, "deadline");
		tap(100, 100); // a second tap keeps the first deadline
		assertEquals(deadline, (long)field(title, "deadline"));
		waitFor(() -> game.getScreen() instanceof GameScreen, 3000);
		frames(2);
		assertNull(Assets.startupAtlas); // the map's first frame frees the loading atlas
	}

	@Test
	public void c_backOpensTheExitDialogAndOkLeaves() throws Exception {
		fresh(0);
		map(0, false);
		key(Input.Keys.ESCAPE);
		assertTrue(shows(t("exitMsg")));
		tap(790, 550); // cancel
		assertFalse(shows(t("exitMsg")));
		tap(1200, 70);
		// 4 is Input.Keys.BACK.
		key(4); // closes the settings only
		assertFalse(shows(t("settings")));
		assertFalse(shows(t("exitMsg")));
		run(() -> {
			GameState.pendingReward = 100;
			return null;
		});
		key(4); // nothing under a reward popup
		assertFalse(shows(t("exitMsg")));
		// After this tap, back opens the dialog again, and a second back closes it.
		tap(640, 360);
		key(4);
		assertTrue(shows(t("exitMsg")));
		key(4);
		assertFalse(shows(t("exitMsg")));
		key(4);
		CountDownLatch ended = new CountDownLatch(1);
		// Registered before OK, so the app's dispose, when OK ends it, releases the latch within 5
		// s.
		Gdx.app.addLifecycleListener(new LifecycleListener() {
			public void pause() {}
			public void resume() {}
			public void dispose() {
				ended.countDown();
			}
		});
		tap(490, 550); // OK
		assertTrue(ended.await(5, TimeUnit.SECONDS));
	}
}
