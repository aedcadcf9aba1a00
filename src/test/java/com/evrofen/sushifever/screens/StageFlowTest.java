/*
 * Runs StageScreen through its whole life with StageScreenTest's static helpers: profile and open
 * or play start a stage, set, setPlain, val and plain reach the screen's private fields, seat,
 * shelf, mix, serve and jump drive customers and time. Waits poll a field through on(...) until it
 * reaches a value, with a limit. Each test opens its own stage, and after each the platform bridge
 * is cleared and StageScreenTest's noError check runs.
 */
package com.evrofen.sushifever.screens;

import static com.evrofen.sushifever.screens.StageScreenTest.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameHarness;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.PlatformBridge;
import com.evrofen.sushifever.ShopItem;

/** Stage flow (screens/StageScreen): clock, pause, restart, map, tutorial, results, reward,
 * the final stage and auto-play. Uses StageScreenTest's start and helpers. */
public class StageFlowTest {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@After
	public void checkThread() {
		// job38 installs a proxy bridge; clearing it keeps later tests running with no platform.
		GameHarness.game.platform = null;
		// noError is an instance method, so a throwaway instance is made to call it.
		new StageScreenTest().noError();
	}

	/** Opens the stage with the fade and start delay over but before the first customer. */
	static void openQuiet(int stage) throws Exception {
		open(stage);
		skipFade();
	}

	static void skipFade() throws Exception {
		// Zeroing the fade alpha and start delay ends the fade-in on the next frames; the wait
		// then checks that fadeIn really turned off.
		GameHarness.run(() -> {
			set("fadeAlpha", 0f);
			set("startDelay", 0);
			return null;
		});
		GameHarness.waitFor(() -> on(() -> !StageScreenTest.<Boolean>val("fadeIn")), 2000);
	}

	/** Lets the clock run out at once with this score and waits for the results panel. */
	static void finishWith(int score) throws Exception {
		setPlain("score", score);
		// 50 left on the 60,000 clock that job34 checks runs out almost at once; closingState 3 is
		// then the results panel.
		setPlain("timeLeft", 50);
		GameHarness.waitFor(() -> on(() -> (int)val("closingState") == 3), 4000);
		frames(2);
	}

	/** The results Retry (or pause Restart) fade: waits for the fresh run. */
	static void waitForFreshRun() throws Exception {
		// Waits for the new run's fade-in to begin before cutting it short.
		GameHarness.waitFor(() -> on(() -> val("fadeIn")), 3000);
		skipFade();
	}

	@Test
	public void job32TimeUpClosesTheShopAndTheResultsWaitForTheLastCustomers() throws Exception {
		profile(2);
		GameState.levels[8] = 3;
		play(2);
		takeOrder(2);
		mix(1);
		serve(2);
		// What seat 2 pays in coins, tip and bonus; the final score must equal it since nobody
		// else is served.
		int pay = seat(2).getCoins() + seat(2).getTip() + seat(2).getBonus();
		jump(8000); // seat 1 comes in
		assertEquals(1, seat(1).getState());
		setPlain("timeLeft", 300);
		GameHarness.waitFor(() -> on(() -> val("timeUp")), 2000);
		frames(3);
		assertEquals(0, plain("timeLeft"));
		// After time up, seat 1 is in state 8 and closingState stays 1 while seats 1 and 2 are
		// still present.
		assertEquals(8, seat(1).getState());
		Thread.sleep(300);
		assertEquals(1, (int)val("closingState")); // waits for seat 1 and seat 2
		jump(2100);
		GameHarness.waitFor(() -> on(() -> (int)val("closingState") == 3), 4000);
		assertEquals(0, seat(0).getState()); // nobody came in after time up
		assertEquals(pay, plain("score"));
		assertTrue(val("stageOver"));
	}

	@Test
	public void job33PauseFreezesTheClockAndResumeLosesNoTime() throws Exception {
		profile(2);
		open(2);
		// x 1215, y 45 is the pause button; it does nothing while the fade-in runs.
		GameHarness.tap(1215, 45); // during the fade-in: ignored
		assertFalse(val("paused"));
		skipFade();
		GameHarness.tap(1215, 45);
		assertTrue(val("paused"));
		int left = plain("timeLeft");
		long time = Assets.elapsedTime;
		Thread.sleep(400);
		assertEquals(left, plain("timeLeft"));
		assertEquals(time, Assets.elapsedTime);
		GameHarness.key(4);
		assertFalse(val("paused"));
		Thread.sleep(100);
		// Within 100 ms of resuming the clock must not have jumped by the paused 400 ms.
		assertTrue(plain("timeLeft") > left - 300);
		GameHarness.key(4);
		assertTrue(val("paused"));
		GameHarness.tap(640, 230);
		assertFalse(val("paused"));
	}

	@Test
	public void job34RestartFromThePauseMenuStartsAFreshRun() throws Exception {
		profile(2);
		play(2);
		takeOrder(2);
		setPlain("score", 120);
		GameHarness.tap(1215, 45);
		GameHarness.tap(640, 350);
		// Restart from the pause menu counts once, then a fresh run starts with score 0, the full
		// 60,000 and seat 2 empty.
		assertEquals(1, (int)val("restartCount"));
		waitForFreshRun();
		assertEquals(0, plain("score"));
		assertEquals(60000, plain("timeLeft"), 500);
		assertEquals(0, seat(2).getState());
	}

	@Test
	public void job35QuitGoesBackToTheMap() throws Exception {
		profile(2);
		play(2);
		GameHarness.tap(1215, 45);
		GameHarness.tap(640, 470);
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof GameScreen, 3000);
		frames(90);
	}

	@Test
	public void job36KitchenTutorialWalksTheStepsInOrderWithTheClockFrozen() throws Exception {
		profile(0);
		openQuiet(0);
		assertEquals(1, (int)val("tutorialStep"));
		int left = plain("timeLeft");
		GameHarness.tap(640, 360);
		assertEquals(2, (int)val("tutorialStep"));
		assertEquals(1, seat(1).getState());
		GameHarness.tap(640, 360); // hint
		// Until the step asks for it, a slot tap leaves lastSlot at -1.
		GameHarness.tap(90, 455); // out of order: ignored
		assertEquals(-1, (int)val("lastSlot"));
		drag(840, 440, 594, 250);
		assertEquals(3, (int)val("tutorialStep"));
		assertEquals(3, seat(1).getState());
		GameHarness.tap(640, 360);
		GameHarness.tap(709, 150); // the order bubble
		assertEquals(1, (int)val("recipeSushi"));
		GameHarness.tap(640, 360);
		assertEquals(4, (int)val("tutorialStep"));
		GameHarness.tap(640, 360);
		GameHarness.tap(980, 615); // rice first: ignored
		assertEquals(-1, (int)val("lastSlot"));
		GameHarness.tap(90, 455);
		GameHarness.tap(980, 615);
		GameHarness.tap(700, 615);
		GameHarness.waitFor(() -> on(() -> (int)val("tutorialStep") == 5), 4000);
		GameHarness.tap(640, 360);
		serve(1);
		assertEquals(6, (int)val("tutorialStep"));
		GameHarness.tap(640, 360);
		assertEquals(9, seat(1).getState());
		GameHarness.tap(594, 300);
		assertEquals(7, (int)val("tutorialStep"));
		int paid = plain("score");
		assertTrue(paid > 0);
		GameHarness.tap(640, 360);
		GameHarness.tap(1200, 630);
		GameHarness.tap(90, 455);
		// This step's action takes 20 from the score.
		assertEquals(paid - 20, plain("score"));
		GameHarness.tap(1200, 630);
		assertEquals(8, (int)val("tutorialStep"));
		// The clock did not move during the whole tutorial; it runs again only after step 0.
		assertEquals(left, plain("timeLeft"));
		GameHarness.tap(640, 360);
		assertEquals(0, (int)val("tutorialStep"));
		jump(3000);
		assertTrue(plain("timeLeft") < left);
		assertEquals(1, seat(1).getState()); // the first regular customer
	}

	@Test
	public void job37ResultsBankTheScoreAwardStarsRecordAndUnlockOnlyWhenCleared() throws Exception {
		profile(2);
		int coins = GameState.totalCoins();
		int perfect = GameState.getFreeDiamonds();
		// The three-star goal; hitting it exactly earns three stars, banks the score as coins and
		// opens stage 3.
		int three = GameState.getStageGoal(2, 2);
		openQuiet(2);
		finishWith(three);
		assertEquals(3, (int)val("earnedStars"));
		assertEquals(coins + three, GameState.totalCoins());
		assertEquals(three, GameState.scores[2]);
		assertEquals(3, GameState.stage);
		assertEquals(3, GameState.stageStars[2]);
		// The first three-star clear adds one free diamond; the better retry at 1075 adds none.
		assertEquals(perfect + 1, GameState.getFreeDiamonds());
		assertEquals(3, (int)val("rankGain"));
		assertFalse(val("newHighScore"));
		GameHarness.key(4); // the stage is over: BACK does nothing
		assertTrue(val("paused"));
		GameHarness.tap(510, 610); // Retry
		waitForFreshRun();
		finishWith(three + 50);
		assertTrue(val("newHighScore"));
		assertEquals(three + 50, GameState.scores[2]);
		assertEquals(perfect + 1, GameState.getFreeDiamonds());
		assertEquals(3, (int)val("rankGain"));
		GameHarness.tap(510, 610);
		waitForFreshRun();
		// One below the one-star goal: no stars, the best score and furthest stage stay, and the
		// exit button shows the menu icon.
		finishWith(GameState.getStageGoal(2, 0) - 1);
		assertEquals(0, (int)val("earnedStars"));
		assertEquals(three + 50, GameState.scores[2]);
		assertEquals(3, GameState.stage);
		assertFalse(val("newHighScore"));
		java.lang.reflect.Field overlay = ShopItem.class.getDeclaredField("overlay");
		overlay.setAccessible(true);
		assertSame(Assets.menuIcon, overlay.get(val("exitButton")));
		GameHarness.tap(510, 610); // Menu
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof GameScreen, 3000);
		frames(90);
	}

	@Test
	public void job38DoubleRewardNeedsAReadyVideo() throws Exception {
		profile(2);
		int goal = GameState.getStageGoal(2, 0);
		openQuiet(2);
		finishWith(goal); // desktop: no platform, no offer
		assertFalse(val("rewardAvailable"));
		GameHarness.tap(860, 500);
		assertEquals(0, GameState.pendingDoubleReward);
		assertFalse(val("rewardPending"));
		List<String> calls = new ArrayList<>();
		// Answers true to every boolean call, so a video counts as ready, and logs each call with
		// its arguments.
		GameHarness.game.platform = (PlatformBridge)Proxy.newProxyInstance(PlatformBridge.class.getClassLoader(),
			new Class[]{PlatformBridge.class}, (p, m, a) -> {
				calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
				return m.getReturnType() == boolean.class ? (Object)true : null;
			});
		GameHarness.tap(510, 610);
		waitForFreshRun();
		finishWith(goal);
		assertTrue(val("rewardAvailable"));
		GameHarness.tap(860, 500);
		assertEquals(goal, GameState.pendingDoubleReward);
		// Taking the double reward records the score as pending and asks the platform for a
		// rewarded ad with true and 1.
		assertTrue(calls.contains("requestRewardedAd[true, 1]"));
		assertFalse(val("rewardAvailable"));
		assertTrue(val("rewardPending"));
	}

	@Test
	public void job39FinalStageHasOneCustomerWhoReordersAndItsFirstClearOpensTheEnding() throws Exception {
		profile(199);
		GameState.levels[8] = 3;
		play(199);
		// The final stage seats only a type 6 customer in seat 2 and stocks shelf 0 with 50.
		assertEquals(6, seat(2).getType());
		assertEquals(0, seat(0).getState());
		assertEquals(50, shelf(0).getValue());
		takeOrder(2);
		assertEquals(45, seat(2).getLastItem()); // "abejkz"
		mix(0, 1, 4, 9, 10);
		serve(2);
		assertEquals(4, seat(2).getState());
		jump(600);
		jump(900);
		assertEquals(3, seat(2).getState()); // reordered
		jump(8000);
		assertEquals(0, seat(0).getState());
		assertEquals(0, seat(1).getState());
		setPlain("score", GameState.getStageGoal(199, 0));
		jump(14000);
		jump(2100); // the customer leaves: time is up
		assertTrue(val("timeUp"));
		GameHarness.waitFor(() -> on(() -> (int)val("closingState") == 3), 4000);
		assertTrue(val("endingUnlocked"));
		// The final clear offers no Retry, so the tap at 510,610 starts no fade-out; 650,610 leads
		// to the ending.
		GameHarness.tap(510, 610); // no Retry
		assertFalse(val("fadeOut"));
		GameHarness.tap(650, 610);
		GameHarness.waitFor(() -> on(() -> val("allCompleted")), 3000);
		GameHarness.down(690, 595); // the kitchen is closed
		// With the kitchen closed a press starts no drag.
		assertTrue((int)val("dragType") <= 0);
		GameHarness.up(690, 595);
		assertEquals(1, (int)val("endingPage"));
		GameHarness.tap(640, 360);
		GameHarness.tap(640, 360); // still in the ending's fade-in
		assertTrue(val("fadeIn"));
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof GameScreen, 3000);
		frames(90);
	}

	@Test
	public void job40AutoPlayServesCollectsAndRestartsByItself() throws Exception {
		profile(2);
		open(2);
		GameHarness.run(() -> ss.autoPlay = true);
		GameHarness.waitFor(() -> on(() -> !StageScreenTest.<Boolean>val("fadeIn")), 2000);
		// In auto-play the pause tap is ignored, and the stage scores by itself within 8 s.
		GameHarness.tap(1215, 45); // desktop: pause is ignored in auto-play
		assertFalse(val("paused"));
		GameHarness.waitFor(() -> on(() -> mask(StageScreenTest.<Integer>val("score"), true) > 0), 8000);
		assertTrue((int)val("servedCount") >= 1);
		setPlain("timeLeft", 50);
		GameHarness.waitFor(() -> on(() -> val("timeUp")), 2000);
		// With time up, setting the AI timer here is followed by a fresh run: timeUp clears and
		// the score goes back to zero or below.
		GameHarness.run(() -> ss.aiTimer = -29.9F);
		GameHarness.waitFor(() -> on(() -> !(boolean)val("timeUp") && mask(StageScreenTest.<Integer>val("score"), true) <= 0), 2000);
	}
}
