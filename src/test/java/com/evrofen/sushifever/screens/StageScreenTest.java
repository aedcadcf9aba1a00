/*
 * Plays StageScreen on a live headless game: GameHarness starts the app and feeds it taps and
 * drags, while the screen's private fields are read and written by reflection. The stage tests
 * reset GameState with profile, then build a fresh screen with open or play, which the helpers
 * reach through the shared field ss. Game time moves by adding to Assets.elapsedTime and waiting
 * for frames, and masked counters pass through the screen's own mask method. MathUtils.random is
 * fixed once in startGame, and a crash on the game thread fails the test through noError.
 */
package com.evrofen.sushifever.screens;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.evrofen.sushifever.AnimatedSprite;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.Button;
import com.evrofen.sushifever.Conveyor;
import com.evrofen.sushifever.Customer;
import com.evrofen.sushifever.FloatingLabel;
import com.evrofen.sushifever.GameHarness;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.SoundManager;

/** Stage play (screens/StageScreen), driven through the screen's input and the game's own frames. */
public class StageScreenTest {
	/**
	 * Replaced by each open; every reflection helper reads this newest screen.
	 */
	static StageScreen ss;
	/**
	 * Written by the game thread's exception handler and read on the JUnit thread.
	 */
	static volatile Throwable error;

	/** Starts the game from the desktop start. MathUtils.random always picks the highest value, so seats, customer types and orders are known:
	 * at stage index 2 customers sit in seats 2, 1, 0 as types 2, 1, 0 wanting dishes 2, 1, 2, and
	 * nobody reorders there. */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		// Only a thread already named HeadlessApplication when this loop runs gets the handler.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("HeadlessApplication")) t.setUncaughtExceptionHandler((th, e) -> error = e);
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof TitleScreen, 20000);
		GameHarness.run(() -> {
			// MathUtils.random(int range) calls nextInt(range + 1), so random(2) gives 2. Only
			// nextInt(int) is overridden; other Random methods stay random.
			MathUtils.random = new Random() {
				@Override
				public int nextInt(int bound) {
					return bound - 1;
				}
			};
			return null;
		});
	}

	@After
	public void noError() {
		// Runs after each test, so a game-thread crash fails the test in which it was caught.
		if (error != null) throw new AssertionError("the game's thread died", error);
	}

	/** A new profile's GameState (what a first start holds) with the given stage unlocked. */
	static void profile(int unlocked) {
		GameState.resetCounters();
		GameState.scores = new int[200];
		GameState.stage = unlocked;
	}

	static void open(int stage) throws Exception {
		// selected is set before the screen is built; building and showing run on the game thread.
		GameState.selected = stage;
		GameHarness.run(() -> {
			ss = new StageScreen(GameHarness.game, stage);
			GameHarness.game.setScreen(ss);
			return null;
		});
	}

	/** Opens the stage with the fade and the start delay already over, and lets the first customer in. */
	static void play(int stage) throws Exception {
		open(stage);
		// Zeroing fadeAlpha and startDelay skips the fade and the start delay, which job21 waits
		// out in real time instead.
		GameHarness.run(() -> {
			set("fadeAlpha", 0f);
			set("startDelay", 0);
			return null;
		});
		// Both are read on the game thread: time has started and fadeIn has cleared.
		GameHarness.waitFor(() -> on(() -> Assets.elapsedTime > 0 && !StageScreenTest.<Boolean>val("fadeIn")), 2000);
		// One second of game time lets the first customer in, as job21 shows.
		jump(1000);
	}

	static Field field(String name) throws Exception {
		Field f = StageScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Unchecked cast: a wrong T fails only where the caller uses the value. Reflection errors
	 * become AssertionError so lambdas need not declare them.
	 */
	static <T> T val(String name) {
		try {
			@SuppressWarnings("unchecked")
			T t = (T)field(name).get(ss);
			return t;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A condition checked on the game's thread, between frames. */
	static boolean on(java.util.concurrent.Callable<Boolean> condition) {
		try {
			return GameHarness.run(condition);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(ss, value);
	}

	/**
	 * decode true turns a stored value into its plain one, false does the reverse.
	 */
	static int mask(int value, boolean decode) throws Exception {
		Method m = StageScreen.class.getDeclaredMethod("mask", int.class, boolean.class);
		m.setAccessible(true);
		return (Integer)m.invoke(ss, value, decode);
	}

	/** A masked field (score, timeLeft, comboCount, ...) read as its plain value. */
	static int plain(String name) throws Exception {
		// Read and decode in one run, so no frame changes the field in between.
		return GameHarness.run(() -> mask(StageScreenTest.<Integer>val(name), true));
	}

	static void setPlain(String name, int value) throws Exception {
		GameHarness.run(() -> {
			set(name, mask(value, false));
			return null;
		});
	}

	/** Moves game time on, as the frames would after that many milliseconds. */
	static void jump(long ms) throws Exception {
		// Three frames then let the screen act on the new time.
		GameHarness.run(() -> Assets.elapsedTime += ms);
		frames(3);
	}

	static void frames(int n) throws Exception {
		long id = Gdx.graphics.getFrameId();
		GameHarness.waitFor(() -> Gdx.graphics.getFrameId() >= id + n, 2000);
	}

	static Conveyor seat(int i) {
		return StageScreenTest.<Conveyor[]>val("customers")[i];
	}

	/**
	 * Places 0 to 11 are the shelf; place 12 is the rice that the tap at (980, 615) adds.
	 */
	static Customer shelf(int place) {
		return StageScreenTest.<Customer[]>val("ingredients")[place];
	}

	static List<Button> dishes() {
		// The screen's live list; mix returns its last entry.
		return val("preparedSushi");
	}

	static List<String> labels() throws Exception {
		return GameHarness.run(() -> {
			List<String> texts = new java.util.ArrayList<>();
			Field f = FloatingLabel.class.getDeclaredField("text");
			f.setAccessible(true);
			// Copies each label's private text on the game thread, a snapshot that later frames
			// don't change.
			for (FloatingLabel l : StageScreenTest.<List<FloatingLabel>>val("floatingLabels")) texts.add((String)f.get(l));
			return texts;
		});
	}

	static int effects() {
		return StageScreenTest.<List<?>>val("effects").size();
	}

	/** The customer's hit box is x +- seat width / 2, y 62 to 362. */
	static void drag(int fromX, int fromY, int toX, int toY) throws Exception {
		// Down, through the integer midpoint, to the target, then up: drag(840, 440, 400, 250)
		// passes (620, 345).
		GameHarness.down(fromX, fromY);
		GameHarness.drag((fromX + toX) / 2, (fromY + toY) / 2);
		GameHarness.drag(toX, toY);
		GameHarness.up(toX, toY);
	}

	static void takeOrder(int seat) throws Exception {
		// The order pad at (840, 440) dropped on a waiting seat moves it from state 1 to 2; 2.1 s
		// of game time later it is in state 3.
		drag(840, 440, seat(seat).getX(), 250);
		assertEquals(2, seat(seat).getState());
		jump(2100);
		assertEquals(3, seat(seat).getState());
	}

	/** Taps the shelf places (x = 90 + 134 col - 12 row, y = 455 + 105 row), then rice and the mix
	 * button, and waits for the dish. */
	static Button mix(int... places) throws Exception {
		// Place p is column p % 4, row p / 4: place 5 taps x = 134 + 90 - 12 = 212, y = 105 + 455
		// = 560.
		for (int p : places) GameHarness.tap(p % 4 * 134 + 90 - p / 4 * 12, p / 4 * 105 + 455);
		GameHarness.tap(980, 615);
		GameHarness.tap(700, 615);
		// Rice and mix are tapped even with no places; then it waits up to 4 s for the last dish
		// to reach state 0.
		GameHarness.waitFor(() -> on(() -> !dishes().isEmpty() && dishes().get(dishes().size() - 1).state == 0), 4000);
		return dishes().get(dishes().size() - 1);
	}

	static void serve(int seat) throws Exception {
		drag(690, 595, seat(seat).getX(), 250);
	}

	@Test
	public void job21StartOpensTheKitchenWithTheNewRecipeAndStartsTheClockAfterTheDelay() throws Exception {
		profile(3);
		GameState.levels[10] = 2;
		GameState.levels[12] = 3;
		open(3);
		GameHarness.tap(640, 360); // during the fade: ignored, the card stays
		assertEquals(3, (int)val("recipeSushi"));
		Field track = SoundManager.class.getDeclaredField("musicTrack");
		track.setAccessible(true);
		assertEquals((short)1, track.get(null));
		assertEquals(GameState.getStageGoal(3, 0), (int)val("targetScore"));
		assertEquals(75000 + 10000, plain("timeLeft"));
		assertEquals(4, StageScreenTest.<Conveyor[]>val("customers").length);
		assertArrayEquals(new int[]{1, 2, 3}, val("unlockedSushi"));
		assertEquals('c', shelf(2).symbol);
		assertEquals(0, shelf(3).type);
		// Real time: open, unlike play, leaves the fade to run.
		Thread.sleep(1300); // fade over; the open card holds the start delay and the clock
		assertEquals(1000, (int)val("startDelay"));
		assertEquals(85000, plain("timeLeft"));
		GameHarness.tap(640, 360);
		assertEquals(0, (int)val("recipeSushi"));
		// There are four seats here and nextInt gives the top index, so seat 3 fills first.
		GameHarness.waitFor(() -> seat(3).getState() == 1, 3000); // the first customer after 1 s
		assertTrue(plain("timeLeft") < 85000);
	}

	@Test
	public void job22OrderPadTakesTheOrderAndPatienceRunsOut() throws Exception {
		profile(2);
		GameState.levels[11] = 2;
		play(2);
		assertEquals(1, seat(2).getState());
		// Level 2 of upgrade 11 adds 2000 ms to the 17000 base, the step job26 marks as +4 s at
		// level 4.
		assertEquals(17000 + 2000, seat(2).maxTime);
		// No up yet, so flipped is checked while the pad hovers over the seat.
		GameHarness.down(840, 440);
		GameHarness.drag(seat(2).getX(), 250);
		assertTrue(seat(2).flipped);
		GameHarness.up(400, 600); // dropped elsewhere: the drag just ends
		assertEquals(1, seat(2).getState());
		assertTrue((int)val("dragType") <= 0);
		takeOrder(2);
		assertEquals(2, seat(2).getLastItem());
		setPlain("comboCount", 2);
		int before = effects();
		// 19000 ms is the whole maxTime: patience runs out, giving state 8, a combo reset and one
		// effect.
		jump(19000);
		assertEquals(8, seat(2).getState());
		assertEquals(0, plain("comboCount"));
		assertEquals(before + 1, effects());
	}

	@Test
	public void job23ShelfAndRiceFillTheSlotsUntilStockSlotsOrAWaitingDishStopThem() throws Exception {
		profile(2);
		play(2);
		GameHarness.tap(90, 455);
		assertEquals(0, (int)val("lastSlot"));
		assertEquals(0, ((int[][])val("mixSlots"))[0][2]);
		// Each tap moves one of place 0's 5 into the next slot.
		assertEquals(4, shelf(0).getValue());
		for (int i = 0; i < 5; i++) GameHarness.tap(90, 455); // the 5th finds no stock
		assertEquals(0, shelf(0).getValue());
		assertEquals(4, (int)val("lastSlot"));
		GameHarness.tap(980, 615);
		// Column 2 of a slot row holds the ingredient index; rice, index 12, lands in slot 5.
		assertEquals(12, ((int[][])val("mixSlots"))[5][2]);
		assertEquals(5, StageScreenTest.<Customer[]>val("ingredients")[12].getValue()); // rice is free
		assertEquals(List.of("a", "a", "a", "a", "a", "z"), val("selectedIngredients"));
		GameHarness.tap(224, 455); // six slots are full
		GameHarness.tap(980, 615);
		assertEquals(5, (int)val("lastSlot"));
		assertEquals(5, shelf(1).getValue());
		// The slots are full, so only the mix tap acts.
		mix();
		GameHarness.tap(224, 455); // a dish waits
		// Mixing empties the slots to -1, and the waiting dish blocks new ones.
		assertEquals(-1, (int)val("lastSlot"));
		assertEquals(5, shelf(1).getValue());
	}

	@Test
	public void job24TheLastIngredientPulledOntoTheBinLeavesTheMixWithoutRefund() throws Exception {
		profile(2);
		play(2);
		GameHarness.tap(90, 455);
		GameHarness.tap(224, 455);
		setPlain("comboCount", 3);
		drag(700, 615, 400, 640); // dropped elsewhere, it stays
		assertEquals(1, (int)val("lastSlot"));
		assertEquals(3, plain("comboCount"));
		// A short move from the slots starts dragType 5, dragging the last ingredient.
		GameHarness.down(700, 615);
		GameHarness.drag(760, 615);
		assertEquals(5, (int)val("dragType"));
		GameHarness.drag(1190, 470);
		assertTrue(StageScreenTest.<com.evrofen.sushifever.Button[]>val("tools")[3].pressed);
		GameHarness.up(1190, 470);
		assertEquals(0, (int)val("lastSlot"));
		assertEquals(-1, ((int[][])val("mixSlots"))[1][2]);
		assertEquals(List.of("a"), val("selectedIngredients"));
		// b left stock and was not given back: 4 of 5 remain.
		assertEquals(4, shelf(1).getValue());
		assertEquals(0, plain("comboCount"));
	}

	@Test
	public void job25MixTurnsTheSortedKeyIntoItsDishAndAWrongKeyIntoAFailedOne() throws Exception {
		profile(3);
		GameState.stageStars[3] = 1;
		play(3);
		// c is tapped before a, yet the dish is recipe 3, key acz, since the key is sorted.
		GameHarness.tap(358, 455); // c
		GameHarness.tap(90, 455); // a
		GameHarness.tap(980, 615);
		GameHarness.tap(700, 615);
		assertTrue(val("mixing"));
		GameHarness.waitFor(() -> on(() -> !dishes().isEmpty() && dishes().get(0).state == 0), 4000);
		assertEquals(3, dishes().get(0).level); // "acz"
		drag(690, 595, 1190, 470);
		assertTrue(dishes().isEmpty());
		setPlain("comboCount", 2);
		int before = effects();
		assertEquals(0, mix(0, 0).level); // "aaz" matches no recipe
		assertEquals(0, plain("comboCount"));
		assertEquals(before + 1, effects());
	}

	@Test
	public void job26ServingPaysPriceTipAndComboBonusAndAWrongDishBreaksTheCombo() throws Exception {
		profile(2);
		byte[] u = GameState.levels;
		u[0] = 2; // tip 6%
		u[9] = 1; // tip 5%
		u[1] = 3; // price 8%
		u[5] = 2; // price 5%
		u[11] = 4; // patience +4 s
		u[8] = 3; // quick mixing
		play(2);
		jump(8000);
		jump(8000);
		for (int s = 2; s >= 0; s--) drag(840, 440, seat(s).getX(), 250);
		jump(2100);
		// Dish 2 is priced by getSushiPrice(1), one below its number.
		int price = GameState.getSushiPrice(2 - 1);
		// bonus = 1 + 0.08 + 0.05 = 1.13; at a price of 100, coins would be 113 and the tip
		// round(113 × 0.21) = 24.
		float bonus = 1.0F + 2 * 0.04F;
		bonus += 0.05F;
		mix(1);
		serve(2);
		assertEquals(4, seat(2).getState());
		assertEquals(2, seat(2).rating);
		assertEquals(Math.round(price * bonus), seat(2).getCoins());
		assertEquals(Math.round(Math.round(price * bonus) * (0.06F + 0.05F + 0.1F)), seat(2).getTip());
		assertEquals(0, seat(2).getBonus());
		assertEquals(1, plain("comboCount"));
		mix(0);
		serve(1);
		assertEquals(4, seat(1).getState());
		assertEquals(2, plain("comboCount"));
		// Second dish in a row: combo 2, bonus 1, label c x1.
		assertEquals(1, seat(1).getBonus());
		assertTrue(labels().contains("c x1"));
		// Only coins count in salesTotal, not tips or bonuses.
		assertEquals(Math.round(price * bonus) + Math.round(GameState.getSushiPrice(0) * bonus), plain("salesTotal"));
		int before = effects();
		mix(0); // seat 0 wants dish 2
		serve(0);
		// Dish 1 goes to a seat that wanted dish 2: state 8, no coins, combo 0, and the dish is
		// used up.
		assertEquals(8, seat(0).getState());
		assertEquals(0, plain("comboCount"));
		assertEquals(0, seat(0).getCoins());
		assertEquals(before + 1, effects());
		assertTrue(dishes().isEmpty());
	}

	@Test
	public void comboBonusStepsUpEveryFiveDishesAndStopsAtFour() throws Exception {
		profile(2);
		GameState.levels[8] = 3;
		play(2);
		jump(8000);
		drag(840, 440, seat(2).getX(), 250);
		drag(840, 440, seat(1).getX(), 250);
		jump(2100);
		// Serving makes 11 into 12, expected to pay bonus 3; 16 becomes 17 and pays 4, the cap.
		setPlain("comboCount", 11);
		mix(1);
		serve(2);
		assertEquals(3, seat(2).getBonus()); // combo 12
		setPlain("comboCount", 16);
		mix(0);
		serve(1);
		assertEquals(4, seat(1).getBonus()); // combo 17
		// The label shows the combo minus one, as c x1 does at combo 2 in job26.
		assertTrue(labels().contains("c x16"));
	}

	@Test
	public void job27TappingAPayingCustomerBanksPayTipAndBonusAndFreesTheSeat() throws Exception {
		profile(2);
		GameState.levels[8] = 3;
		play(2);
		takeOrder(2);
		mix(1);
		serve(2);
		GameHarness.tap(seat(2).getX(), 300); // state 4: nothing
		assertEquals(4, seat(2).getState());
		int pay = seat(2).getCoins() + seat(2).getTip() + seat(2).getBonus();
		// 600 ms then 9100 ms bring the seat to state 9, where a tap pays out.
		jump(600);
		jump(9100);
		assertEquals(9, seat(2).getState());
		GameHarness.tap(seat(2).getX(), 300);
		assertEquals(0, seat(2).getState());
		assertEquals(pay, plain("score"));
		assertTrue(labels().contains("+" + pay));
		assertTrue(StageScreenTest.<List<Integer>>val("freeSeats").contains(2));
	}

	@Test
	public void job28TheTrayHoldsOneRealDishUntilItIsServed() throws Exception {
		profile(2);
		GameState.levels[7] = 1;
		GameState.levels[8] = 3;
		play(2);
		Button[] tools = val("tools");
		mix(1);
		drag(690, 595, 675, 440);
		// The tray, tools[4], takes the dish number as its level: 2 here, 0 when empty.
		assertEquals(2, tools[4].level);
		assertTrue(dishes().isEmpty());
		assertFalse(val("mixDone"));
		mix(0);
		drag(690, 595, 675, 440); // full: refused
		assertEquals(1, dishes().size());
		drag(675, 440, 675, 440); // its own dish back on the tray: cancelled
		assertEquals(2, tools[4].level);
		drag(690, 595, 1190, 470);
		// A failed dish, level 0, kept for the refusal at the end.
		assertEquals(0, mix(0, 0).level);
		takeOrder(2);
		drag(675, 440, seat(2).getX(), 250);
		assertEquals(4, seat(2).getState());
		assertEquals(0, tools[4].level);
		drag(690, 595, 675, 440); // a failed dish is refused
		assertEquals(0, tools[4].level);
		assertEquals(1, dishes().size());
	}

	@Test
	public void job29TheBinTakesTheDishOrTheTrayDishAndResetsTheCombo() throws Exception {
		profile(2);
		GameState.levels[7] = 1;
		GameState.levels[8] = 3;
		play(2);
		GameHarness.down(1190, 470); // the bin itself starts no drag
		assertTrue((int)val("dragType") <= 0);
		GameHarness.up(1190, 470);
		mix(1);
		setPlain("comboCount", 2);
		drag(690, 595, 1190, 470);
		assertTrue(dishes().isEmpty());
		assertFalse(val("mixDone"));
		assertEquals(0, plain("comboCount"));
		mix(1);
		drag(690, 595, 675, 440);
		drag(675, 440, 1190, 470);
		assertEquals(0, StageScreenTest.<Button[]>val("tools")[4].level);
	}

	@Test
	public void job30TheToolRefillsPatienceThenCoolsDown() throws Exception {
		profile(2);
		play(2);
		jump(5000);
		// The patience tool at (1000, 449), dropped on the seat, restarts its patience clock.
		drag(1000, 449, seat(2).getX(), 250);
		assertEquals(Assets.elapsedTime, seat(2).getStartTime(), 1000);
		assertEquals(15, StageScreenTest.<com.evrofen.sushifever.CountdownTimer>val("powerUp").remainingSeconds());
		GameHarness.down(1000, 449); // cooling down: no drag
		assertTrue((int)val("dragType") <= 0);
		GameHarness.up(1000, 449);
	}

	@Test
	public void job31RestockNeedsTheScoreAndTakesThePriceAndAddsFiveLater() throws Exception {
		profile(2);
		play(2);
		// 65 buys b for 30, leaving 35, then a for 20, leaving 15: too little for a second a.
		setPlain("score", 65);
		GameHarness.tap(1200, 630);
		assertEquals(2, (int)val("toolMode"));
		GameHarness.tap(224, 455); // b costs 30
		assertEquals(35, plain("score"));
		// Restock spending is counted as negative sales.
		assertEquals(-30, plain("salesTotal"));
		assertTrue(labels().contains("-30"));
		GameHarness.tap(224, 455); // pending
		assertTrue(labels().contains(Assets.languageBundle.get("ordered")));
		GameHarness.tap(90, 455); // a costs 20
		GameHarness.tap(90, 455);
		assertEquals(15, plain("score"));
		assertTrue(labels().contains(Assets.languageBundle.get("notenough")));
		GameHarness.tap(400, 650); // elsewhere: leaves the mode
		assertEquals(-1, (int)val("toolMode"));
		// The 5 ordered b arrive after 10 s of game time, on top of the 5 in stock.
		jump(10000);
		assertEquals(10, shelf(1).getValue());
	}

	@Test
	public void effectSpritesPlayTheParticleFramesAndAFadingLabelFadesInThenOut() throws Exception {
		// All on the game thread, with a Recorder batch logging drawn regions and alphas.
		GameHarness.run(() -> {
			GameHarness.Recorder batch = new GameHarness.Recorder();
			// kinds 8 and 15 (both side variants) fly for a second; kind 20 plays its frames once
			for (int[] kind : new int[][]{{8, 0}, {15, 12}, {15, 13}, {20, 0}}) {
				AnimatedSprite sprite = new AnimatedSprite(100, 300, 500, 300, kind[0], 1, Assets.coinSprite);
				sprite.variant = kind[1];
				batch.regions.clear();
				// animate returns true once done; under 60 steps of 1/30 s means under 2 s.
				int frames = 0;
				while (!sprite.animate(batch, null, 1 / 30f)) assertTrue(++frames < 60);
				assertTrue(batch.regions.contains(Assets.particles[1]));
			}
			FloatingLabel label = new FloatingLabel(640, 360, "Stage", 6, 1f, 1, 1, 1);
			batch.alphas.clear();
			int frames = 0;
			while (!label.render(batch, 0.1f)) assertTrue(++frames < 40);
			// each frame sets its alpha, then 1 again: drawn first at 0, then rising
			assertEquals(0f, batch.alphas.get(0), 0.001f);
			assertEquals(0.1f, batch.alphas.get(2), 0.001f);
			// More than 25 steps of 0.1 s: the label lasts over 2.5 s.
			assertTrue(frames > 25);
			return null;
		});
	}
}
