/*
 * Drives the stage map screen end to end: each test resets the profile with fresh, opens the map
 * with map, taps or drags screen points through GameHarness, then checks GameState fields or the
 * text the fonts drew. The Seen font wrapper appends every string it draws to the shared drawn
 * list as "text@x,y". seen() installs that wrapper on the Assets fonts, clears the list, lets two
 * frames render and returns a copy, so text checks reflect only the latest frames. page, settle
 * and end poll seen() until positions or a condition hold, failing after 3 s, and field reads the
 * screen's private state by reflection.
 */
package com.evrofen.sushifever.screens;

import static com.evrofen.sushifever.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameHarness;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.ScrollPanel;
import com.evrofen.sushifever.ShopItem;
import com.evrofen.sushifever.SoundManager;

/** The stage map (GameScreen), from the desktop start with no platform. */
public class MapScreenTest {
	/** Text drawn by the game's fonts since the last {@link #seen()}: "text@x,y". */
	static final List<String> drawn = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		// Started once for the class; the tests below share that game and swap in their own
		// screens instead of launching a new one.
		GameHarness.start();
	}

	/**
	 * Shares the wrapped font's data and regions, so it draws the same glyphs while logging each
	 * string with its position cut to whole pixels.
	 */
	static class Seen extends BitmapFont {
		Seen(BitmapFont f) {
			super(f.getData(), f.getRegions(), f.usesIntegerPositions());
		}

		@Override
		public GlyphLayout draw(Batch batch, CharSequence s, float x, float y) {
			// The list is filled while frames draw and read by the test in seen(), so both sides
			// lock on the list itself.
			synchronized (drawn) { drawn.add(s + "@" + (int)x + "," + (int)y); }
			return super.draw(batch, s, x, y);
		}

		@Override
		public GlyphLayout draw(Batch batch, CharSequence s, float x, float y, float w, int align, boolean wrap) {
			// Logged in the same format as the plain overload so at() parses both alike; width,
			// alignment and wrapping are not recorded.
			synchronized (drawn) { drawn.add(s + "@" + (int)x + "," + (int)y); }
			return super.draw(batch, s, x, y, w, align, wrap);
		}
	}

	static BitmapFont seen(BitmapFont f) {
		// Null passes through, and a font already wrapped is returned as is, so calling seen()
		// many times never nests wrappers.
		return f == null || f instanceof Seen ? f : new Seen(f);
	}

	/** Renders two whole frames and returns the text they drew. */
	static List<String> seen() throws Exception {
		// The fonts are re-wrapped on every call, so a font the game assigns later is caught too,
		// while fonts already wrapped are left alone.
		run(() -> {
			Assets.mainFont = seen(Assets.mainFont);
			Assets.font1 = seen(Assets.font1);
			Assets.font2 = seen(Assets.font2);
			Assets.fontLight = seen(Assets.fontLight);
			Assets.tutorialFont = seen(Assets.tutorialFont);
			synchronized (drawn) { drawn.clear(); }
			return null;
		});
		// Two frames, because a frame already under way when the list was cleared may have logged
		// only part of its text.
		frames(2);
		// Copied under the lock so frames still appending cannot change the list the caller
		// iterates.
		synchronized (drawn) { return new ArrayList<>(drawn); }
	}

	static boolean shows(String text) throws Exception {
		// The "@" suffix stops a prefix match: looking for "1" matches "1@385,340" but not
		// "11@365,340".
		for (String s : seen()) if (s.startsWith(text + "@")) return true;
		return false;
	}

	/** Where text was first drawn, or -1, -1. */
	static int[] at(List<String> seen, String text) {
		for (String s : seen)
			if (s.startsWith(text + "@")) {
				// For "Stage 2@385,340" the part after "Stage 2@" is "385,340", giving x 385 and y
				// 340.
				String[] p = s.substring(text.length() + 1).split(",");
				return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
			}
		// Callers test presence with x(...) > 0, which this sentinel fails.
		return new int[]{-1, -1};
	}

	static int x(List<String> seen, String text) {
		return at(seen, text)[0];
	}

	/** Waits until the number of stage n is drawn in the first cell of the visible page. */
	static void page(int n) throws Exception {
		// Stops only when two reads in a row give the same x and it lies in 350..383, so a page
		// still sliding does not count; x starts at -1 and last at -2, so the first pass always
		// reads again.
		long end = System.currentTimeMillis() + 3000;
		for (int x = -1, last = -2; x != last || x < 350 || x > 383; last = x, x = x(seen(), "" + n))
			if (System.currentTimeMillis() > end) throw new AssertionError("page of " + n + " not shown");
	}

	interface Check {
		/**
		 * Unlike a plain supplier, this check may throw, so it can call seen().
		 */
		boolean ok() throws Exception;
	}

	/** Waits up to 3 s for the check. */
	static void end(Check c) throws Exception {
		// The check runs before the clock is read, so a check that already holds never fails;
		// otherwise assertTrue fails once 3 s have passed.
		long end = System.currentTimeMillis() + 3000;
		while (!c.ok()) assertTrue(System.currentTimeMillis() < end);
	}

	/** Waits until two frames in a row draw the same text at the same places. */
	static void settle() throws Exception {
		// Each pass compares with the snapshot before it and then stores the new one; the first
		// compare is with an empty list, so it passes at once only if nothing was drawn.
		List<String> last = new ArrayList<>();
		end(() -> {
			List<String> now = seen();
			boolean same = now.equals(last);
			last.clear();
			last.addAll(now);
			return same;
		});
	}

	static String t(String key) {
		// Looked up in the current bundle, so expected strings follow a language switch.
		return Assets.languageBundle.get(key);
	}

	static void frames(int n) throws Exception {
		long f = Gdx.graphics.getFrameId();
		// Needs the frame id to pass f + n, which takes at least n + 1 more frames, with a 5 s
		// limit.
		waitFor(() -> Gdx.graphics.getFrameId() > f + n, 5000);
	}

	/** A fresh profile as the save starts one, and the given furthest stage. */
	static void fresh(int stage) throws Exception {
		// The profile fields the tests read are reset here so one test's purchases, flags or
		// messages do not leak into the next.
		run(() -> {
			GameState.keepCounters = false;
			GameState.resetCounters();
			GameState.stage = stage;
			GameState.scores = new int[200];
			GameState.ingredientLevels = new byte[13];
			GameState.selected = -1;
			GameState.messageId = 0;
			GameState.pendingReward = 0;
			GameState.gameCount = 0;
			GameState.gemsClaimed = 0;
			GameState.locked = false;
			GameState.rewardWaiting = 0;
			GameState.videosWatched = 0;
			// Stamped with the current time so opening the map does not run the daily reset;
			// dailyResetOnALaterDayOnly moves it back on purpose.
			GameState.watchDate = System.currentTimeMillis();
			GameState.rated = false;
			GameState.showedRate = false;
			GameState.dismissed = false;
			GameState.upgradeTutorial = true;
			GameState.specialOfferEnabled = false;
			GameState.adsRemoved = false;
			GameState.slotsUnlocked = new boolean[4];
			// With "$" and prices[0] of 1, the shop test expects the label "$1.00".
			GameState.currencyCode = "$";
			GameState.regularPrices = new float[10];
			GameState.prices = new float[10];
			return null;
		});
	}

	/** Opens the map as a stage's end does (stars landing) or as the title does. */
	static GameScreen map(int stars, boolean fade) throws Exception {
		// Built and set inside run like the other game state changes; the two frames let the
		// screen draw before the first tap.
		GameScreen screen = run(() -> {
			GameScreen s = new GameScreen(game, stars, fade);
			game.setScreen(s);
			return s;
		});
		frames(2);
		return screen;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return run(() -> (T)f.get(o));
	}

	/** The coin and gem counters as drawn at the top. */
	static String counters() throws Exception {
		List<String> s = seen();
		String coins = null, gems = null;
		for (String d : s) {
			// Only strings made of digits and commas pass, such as "5,000@300,30"; y below 60
			// means the top bar, and x below 600 picks coins, otherwise gems.
			if (d.matches("[0-9,]+@\\d+,\\d+")) {
				// The number itself may hold commas, so x ends at the first comma after '@' and y
				// starts after the last comma.
				int x = Integer.parseInt(d.substring(d.indexOf('@') + 1, d.indexOf(',', d.indexOf('@'))));
				int y = Integer.parseInt(d.substring(d.lastIndexOf(',') + 1));
				if (y < 60 && x < 600) coins = d.substring(0, d.indexOf('@'));
				else if (y < 60) gems = d.substring(0, d.indexOf('@'));
			}
		}
		// A counter that was not drawn shows as "null" in the result.
		return coins + " " + gems;
	}

	@Test
	public void earnedStarsLandOneByOneWhileTouchesWait() throws Exception {
		fresh(20);
		run(() -> {
			GameState.selected = 19;
			GameState.stageStars[19] = 3;
			GameState.scores[19] = 500;
			return null;
		});
		// Three stars for stage 20 (index 19), landing as a stage's end would.
		GameScreen s = map(3, true);
		page(11); // the page of the stage just played
		tap(1200, 70); // settings: ignored while stars land
		assertFalse(shows(t("settings")));
		// Stars are still landing, which is why the settings tap above did nothing.
		assertTrue((int)field(s, "starsToLand") > 0);
		long end = System.currentTimeMillis() + 5000;
		while ((int)field(s, "starsToLand") > 0) assertTrue(System.currentTimeMillis() < end);
		// One flying effect per landed star.
		assertEquals(3, ((List<?>)field(s, "flyingEffects")).size());
		// stage 21 is unplayed and starts the next page: the next button blinks until a touch
		ShopItem next = field(s, "nextPageButton");
		assertTrue(next.isBlinking());
		tap(1200, 70);
		assertFalse(next.isBlinking());
		assertTrue(shows(t("settings")));
	}

	@Test
	public void pageTheMapByButtonsSwipeAndScrollbar() throws Exception {
		// fresh(60) leaves selected at -1, so the map opens on the page whose first cell is stage
		// 61.
		fresh(60); // with no stage played yet, the map opens on the page of the furthest stage
		map(0, false);
		page(61);
		run(() -> {
			GameState.selected = 0;
			return null;
		});
		map(0, false);
		page(1);
		tap(1190, 440); // next
		page(11);
		tap(240, 440); // previous
		page(1);
		// a swipe to the left ends over a cell and opens nothing
		down(1000, 340);
		// The drag moves left in 50 px steps and is released at x 400, over a cell, yet no stage
		// dialog opens.
		for (int x = 950; x >= 400; x -= 50) drag(x, 340);
		up(400, 340);
		page(11);
		assertFalse(shows(t("goal")));
		// no scrolling under a dialog
		tap(1200, 70);
		down(1000, 340);
		for (int x = 950; x >= 400; x -= 50) drag(x, 340);
		up(400, 340);
		// Key code 4 is Android's BACK, which closes the settings dialog; the page stays on 11
		// since the swipe under it was ignored.
		key(4);
		page(11);
		// the scrollbar: page 1 of 19 puts it at 1/19 of its track
		int track = 944 - 40 - 120;
		// 244 + 41 + 60 = 345, the bar's x on page index 1; dragging it 82 px moves two pages on,
		// from stage 11 to stage 31.
		int bar = 244 + track / 19 + 60;
		down(bar, 650);
		drag(bar + 2 * track / 19, 650);
		up(bar + 2 * track / 19, 650);
		page(31);
	}

	@Test
	public void chooseAndPlayAStage() throws Exception {
		fresh(2);
		run(() -> {
			GameState.stageStars[1] = 2;
			GameState.scores[1] = 1234;
			return null;
		});
		map(0, false);
		// Cells sit 165 px apart from x 385, so stage 4 is at 880; with furthest stage 2 it stays
		// locked.
		tap(385 + 3 * 165, 340); // stage 4 is locked
		assertFalse(shows(t("goal")));
		tap(385 + 165, 340);
		List<String> seen = seen();
		// Stage 2's dialog shows its one-star goal, the 1:00 clock and the stored score 1234 as
		// "1,234".
		assertTrue(x(seen, t("stage") + " 2") > 0);
		assertTrue(x(seen, String.format("%,d", GameState.getStageGoal(1, 0))) > 0);
		assertTrue(x(seen, "1:00") > 0);
		assertTrue(x(seen, "1,234") > 0);
		tap(960, 140); // close
		assertFalse(shows(t("goal")));
		tap(385 + 2 * 165, 340);
		// A counter kept by GameHarness; the map must free exactly one program once the stage
		// screen takes over.
		int deleted = programsDeleted.get();
		tap(640, 625); // play
		assertEquals(2, GameState.selected);
		waitFor(() -> game.getScreen() instanceof StageScreen, 3000);
		frames(2);
		assertEquals(deleted + 1, programsDeleted.get()); // the map's batch is freed after its last frame
	}

	@Test
	public void aSidewaysPanelDrawsItsItemsAndATappedButtonStillBlinks() throws Exception {
		run(() -> {
			Recorder batch = new Recorder();
			ScrollPanel panel = new ScrollPanel(244, 215, 944, 435, 285, 0, 0, false);
			for (int i = 0; i < 4; i++) panel.addItem(i, "", "", Assets.sushi[i], null);
			panel.draw(batch, 1 / 30f);
			// Every one of the four sushi regions added to the panel must reach the batch in one
			// draw.
			assertTrue(batch.regions.containsAll(Arrays.asList(Assets.sushi).subList(0, 4)));
			ShopItem button = new ShopItem(1190, 440, true, Assets.nextButton, true);
			for (int f = 0; f < 30; f++) button.draw(batch, 1 / 30f);
			assertTrue(button.onTouch(1190, 440));
			for (int f = 0; f < 30; f++) button.draw(batch, 1 / 30f);
			button.setBlinking(true);
			batch.scales.clear();
			for (int f = 0; f < 30; f++) button.draw(batch, 1 / 30f);
			// Blinking resumes after the tap, and the recorded scale peaks at 1.1 over 30 frames
			// at 1/30 s.
			assertEquals(1.1f, Collections.max(batch.scales), 0.001f);
			return null;
		});
	}

	@Test
	public void switchViewsAndComeBackToTheSamePage() throws Exception {
		fresh(30);
		run(() -> {
			GameState.selected = 0;
			return null;
		});
		map(0, false);
		tap(1190, 440);
		page(11);
		assertTrue(shows(t("STAGE")));
		// The side buttons at x 110 switch views: y 170 stage, 290 upgrade, 410 ingredient, 530
		// recipe; returning to the stage view keeps page 11.
		tap(110, 290);
		assertTrue(shows(t("UPGRADE")));
		tap(110, 410);
		assertTrue(shows(t("INGREDIENT")));
		tap(110, 530);
		assertTrue(shows(t("RECIPE")));
		tap(110, 170);
		assertTrue(shows(t("STAGE")));
		page(11);
	}

	@Test
	public void buyAnUpgradeLevel() throws Exception {
		fresh(5);
		run(() -> {
			// 5,500 coins and 5 gems: enough for upgrade 1 (5,000 and 4) but not for upgrade 2
			// (36,000 and 7).
			GameState.addCoins(5500);
			GameState.addDiamonds(5);
			GameState.levels[2] = 2;
			GameState.levels[7] = 1;
			return null;
		});
		map(0, false);
		tap(110, 290);
		// Items are 285 px apart, at x 146, 431, 716, 1001.
		tap(1190, 440); // one item on: upgrade 0 sits at x 146, under the side buttons
		settle();
		assertTrue(shows("5,000"));
		tap(146, 580);
		assertEquals(0, GameState.levels[0]);
		tap(431, 580); // upgrade 1, level 1 to 2: 5,000 coins and 4 gems
		assertEquals(2, GameState.levels[1]);
		assertEquals(500, GameState.totalCoins());
		assertEquals(1, GameState.totalDiamonds());
		// The drawn counters catch up with the new totals only after a while, hence the wait.
		end(() -> counters().equals("500 1"));
		tap(716, 580); // upgrade 2, level 2 to 3: 36,000 coins and 7 gems
		assertEquals(2, GameState.levels[2]);
		// Too little money turns the purchase into message 1, which the tap at 640,550 closes.
		assertEquals(1, GameState.messageId);
		assertTrue(shows(t("msg1")));
		tap(640, 550);
		Thread.sleep(600); // a release within 0.5 s of a press in the panel counts as a flick
		for (int i = 0; i < 5; i++) tap(1190, 440);
		settle();
		// The "max" label's x plus 20 lands on that item's button, wherever the panel has
		// scrolled.
		int max = x(seen(), t("max")) + 20;
		assertTrue(max > 300 && max < 1150);
		tap(max, 580); // upgrade 7 is at its cap: no message
		assertEquals(0, GameState.messageId);
		assertEquals(1, GameState.levels[7]);
	}

	@Test
	public void buyAnIngredientLevel() throws Exception {
		fresh(0);
		run(() -> {
			GameState.addCoins(1500);
			GameState.addDiamonds(2);
			GameState.ingredientLevels[1] = 4;
			return null;
		});
		map(0, false);
		tap(110, 410);
		List<String> seen = seen();
		assertTrue(x(seen, t("INGD0")) > 0);
		assertTrue(x(seen, t("max")) > 0); // slot 1 has four levels
		assertTrue(x(seen, t("stage") + " 2") > 0); // slot 2 opens at stage index 1
		tap(716, 580); // at its cap: ignored
		tap(1001, 580); // locked: no button
		assertEquals(0, GameState.messageId);
		assertEquals(4, GameState.ingredientLevels[1]);
		assertEquals(0, GameState.ingredientLevels[2]);
		// 1,500 coins and 2 gems less 1,000 and 2 leave 500 and 0, so the second tap below fails
		// and raises message 1.
		tap(431, 580); // rice: 1,000 coins and 2 gems
		assertEquals(1, GameState.ingredientLevels[0]);
		assertEquals(500, GameState.totalCoins());
		assertEquals(0, GameState.totalDiamonds());
		tap(431, 580);
		assertEquals(1, GameState.ingredientLevels[0]);
		assertEquals(1, GameState.messageId);
	}

	@Test
	public void lookUpARecipe() throws Exception {
		fresh(2);
		map(0, false);
		tap(110, 530);
		frames(2);
		// x 1001 is the fourth column, recipe 2 here.
		tap(1001, 450); // recipe 2 opens at stage index 3: locked
		assertFalse(shows(t("ingredients")));
		tap(716, 580); // details of recipe 1
		List<String> seen = seen();
		assertTrue(x(seen, t("S1")) > 0);
		assertTrue(x(seen, "" + GameState.getSushiPrice(1)) > 0);
		assertTrue(x(seen, t("ING1")) > 0);
		tap(960, 140);
		assertFalse(shows(t("ingredients")));
	}

	@Test
	public void shopTabsAndProductsWithNoPlatform() throws Exception {
		fresh(3);
		run(() -> {
			GameState.regularPrices[0] = 2f;
			GameState.prices[0] = 1f;
			GameState.slotsUnlocked[0] = true;
			return null;
		});
		map(0, false);
		tap(525, 50);
		List<String> seen = seen();
		assertTrue(x(seen, t("cashshop")) > 0);
		assertTrue(x(seen, t("C0")) > 0);
		// prices[0] 1 against regularPrices[0] 2 gives the "-50%" tag.
		assertTrue(x(seen, "$1.00") > 0);
		assertTrue(x(seen, "-50%") > 0);
		assertTrue(x(seen, t("CP1")) > 0);
		run(() -> {
			GameState.currencyCode = "JPY";
			GameState.prices[5] = 120f;
			return null;
		});
		tap(100, 360);
		seen = seen();
		assertTrue(x(seen, t("D0")) > 0);
		// A JPY price prints as "JPY120" with no decimals, unlike "$1.00".
		assertTrue(x(seen, "JPY120") > 0); // whole numbers for yen
		tap(100, 480); // packs need the special offer
		assertFalse(shows(t("SP0")));
		// With no platform the buy tap changes neither pendingReward nor the gems.
		tap(288, 555); // buy: no platform, nothing bought
		assertEquals(0, GameState.pendingReward);
		assertEquals(0, GameState.totalDiamonds());
		tap(1180, 140);
		assertFalse(shows(t("cashshop")));
		run(() -> {
			GameState.specialOfferEnabled = true;
			return null;
		});
		frames(2);
		// With the special offer on, this tap opens the shop on the packs tab, where SP0 shows as
		// purchased.
		tap(1200, 190);
		seen = seen();
		assertTrue(x(seen, t("SP0")) > 0);
		assertTrue(x(seen, t("purchased")) > 0);
		tap(1180, 140);
	}

	@Test
	public void musicAndSoundToggles() throws Exception {
		fresh(0);
		map(0, false);
		boolean music = SoundManager.musicEnabled, sound = SoundManager.soundEnabled;
		tap(760, 340); // outside the menu: nothing
		assertEquals(music, SoundManager.musicEnabled);
		tap(1200, 70);
		assertTrue(shows("ver. "));
		// Each of the two taps flips one setting, so both settings end opposite to where they
		// began, and the next pair restores them.
		tap(760, 340);
		tap(520, 340);
		assertEquals(!music, SoundManager.musicEnabled);
		assertEquals(!sound, SoundManager.soundEnabled);
		assertTrue(shows(t(music ? "musicOff" : "musicOn")));
		tap(760, 340);
		tap(520, 340);
		assertEquals(music, SoundManager.musicEnabled);
		assertEquals(sound, SoundManager.soundEnabled);
		key(4);
		assertFalse(shows(t("settings")));
	}

	@Test
	public void languageEnglishAndChinese() throws Exception {
		fresh(0);
		map(0, false);
		tap(1200, 70);
		frames(2);
		tap(740, 510); // list closed: nothing
		assertEquals("en", GameState.language);
		tap(740, 450);
		frames(2);
		tap(740, 510);
		assertEquals("zh", GameState.language);
		assertEquals("zh", Gdx.app.getPreferences("preferences").getString("language"));
		assertEquals("zh", Assets.languageBundle.getLocale().getLanguage());
		// After the switch the Chinese entry is drawn within 20 px of y 450, the first slot.
		assertEquals(450, at(seen(), "\u7b80\u4f53\u4e2d\u6587")[1], 20); // now listed first
		tap(740, 450);
		frames(2);
		tap(740, 510);
		assertEquals("en", GameState.language);
		assertTrue(shows("Settings"));
		key(4);
	}

	@Test
	public void rateTheGame() throws Exception {
		fresh(11);
		run(() -> {
			GameState.selected = 10;
			GameState.stageStars[10] = 3;
			return null;
		});
		map(3, true);
		assertFalse(shows(t("rateMsg0")));
		// The rating prompt comes only after the stars land, not on the first frames.
		end(() -> shows(t("rateMsg0")));
		tap(890, 550); // later
		assertFalse(shows(t("rateMsg0")));
		assertFalse(GameState.rated);
		map(3, true);
		end(() -> shows(t("rateMsg0")));
		tap(390, 550); // no thanks
		// "No thanks" and "rate" both set rated; "later" leaves it false so the prompt returns.
		assertTrue(GameState.rated);
		assertFalse(shows(t("rateMsg0")));
		run(() -> {
			GameState.rated = false;
			return null;
		});
		map(3, true);
		end(() -> shows(t("rateMsg0")));
		tap(640, 550); // rate
		assertTrue(GameState.rated);
		assertTrue(shows(t("rateThanks")));
		tap(100, 600);
		assertFalse(shows(t("rate")));
	}

	@Test
	public void collectARewardPopup() throws Exception {
		fresh(0);
		run(() -> {
			GameState.addCoins(25000);
			GameState.pendingReward = 20000;
			return null;
		});
		map(0, false);
		List<String> seen = seen();
		assertTrue(x(seen, "20,000 " + t("coins")) > 0);
		// The bar shows 25,000 minus the pending 20,000 until the popup is taken, then counts up
		// to 25,000.
		assertEquals("5,000 0", counters());
		tap(1200, 70); // settings under the popup
		assertEquals(0, GameState.pendingReward);
		assertFalse(shows(t("settings")));
		end(() -> counters().equals("25,000 0"));
		// every ten free diamonds still unpaid show as a gem bonus once
		run(() -> {
			// 25 free diamonds hold two whole tens, so claiming records gemsClaimed 2 while the
			// popup and counter show all 25.
			GameState.addFreeDiamonds(25);
			return null;
		});
		map(0, false);
		assertTrue(shows("25 " + t("gems")));
		assertEquals("25,000 0", counters());
		tap(640, 360);
		assertEquals(2, GameState.gemsClaimed);
		end(() -> counters().equals("25,000 25"));
		map(0, false);
		assertEquals(0, GameState.pendingReward);
	}

	@Test
	public void freeCoinsByVideoWithNoPlatform() throws Exception {
		fresh(10);
		run(() -> {
			GameState.addCoins(5000);
			GameState.addUsedCoins(1234);
			return null;
		});
		map(0, false);
		tap(1080, 74);
		List<String> seen = seen();
		assertTrue(x(seen, t("videoMsg")) > 0);
		// slot 0 shows the coins the platform pays at videosWatched 0
		assertTrue(x(seen, "" + GameState.getVideoRewardCoins()) > 0);
		// With no platform this choice closes the dialog and queues nothing.
		tap(490, 550);
		assertFalse(shows(t("videoMsg")));
		assertEquals(0, GameState.pendingReward);
		assertEquals(0, GameState.rewardWaiting);
		// under the platform's spinner taps and BACK do nothing
		run(() -> {
			GameState.rewardWaiting = 1;
			return null;
		});
		// rewardWaiting 1 stands for the platform's spinner: the video button and BACK both do
		// nothing.
		tap(1080, 74);
		key(4);
		assertFalse(shows(t("videoMsg")));
		assertFalse(shows(t("exitMsg")));
		run(() -> {
			GameState.rewardWaiting = 0;
			GameState.adsRemoved = true;
			return null;
		});
		// With ads removed the video button no longer opens its dialog.
		tap(1080, 74);
		assertFalse(shows(t("videoMsg")));
	}

	@Test
	public void dismissAMessage() throws Exception {
		fresh(0);
		run(() -> {
			GameState.messageId = 2;
			return null;
		});
		map(0, false);
		assertTrue(shows(t("msg2")));
		tap(1200, 70); // swallowed
		assertEquals(2, GameState.messageId);
		tap(640, 550);
		assertEquals(0, GameState.messageId);
		assertFalse(shows(t("msg2")));
		run(() -> {
			GameState.messageId = 3;
			return null;
		});
		// BACK clears message 3 rather than opening the exit prompt.
		key(4);
		assertEquals(0, GameState.messageId);
		assertFalse(shows(t("settings")));
	}

	@Test
	public void upgradeTutorialGivesAFreeIngredientLevel() throws Exception {
		fresh(1);
		run(() -> {
			GameState.scores[0] = 100;
			GameState.upgradeTutorial = false;
			return null;
		});
		map(0, false);
		assertTrue(shows(Assets.tutorialBundle.get("T1")));
		tap(640, 360);
		assertTrue(shows(Assets.tutorialBundle.get("T2")));
		tap(640, 360); // the pointer
		tap(110, 410); // off target
		tap(110, 290);
		assertTrue(shows(Assets.tutorialBundle.get("T3")));
		tap(640, 360);
		tap(110, 410);
		assertTrue(shows(Assets.tutorialBundle.get("T4")));
		tap(640, 360);
		assertTrue(shows(Assets.tutorialBundle.get("T5")));
		tap(640, 360); // the pointer
		// 431 + 2 * 285 = 1001, slot 2's button; the tutorial grants that level without coins.
		tap(431 + 2 * 285, 580); // slot 2's level 1, free
		assertEquals(1, GameState.ingredientLevels[2]);
		assertEquals(0, GameState.totalCoins());
		assertTrue(shows(Assets.tutorialBundle.get("T6")));
		tap(640, 360);
		assertTrue(GameState.upgradeTutorial);
		assertTrue(Gdx.app.getPreferences("preferences").getBoolean("upgrade_tutorial"));
	}

	@Test
	public void dailyResetOnALaterDayOnly() throws Exception {
		fresh(0);
		// Forty-eight hours back is always an earlier calendar day, whatever the hour now.
		long yesterday = System.currentTimeMillis() - 48L * 3600 * 1000;
		run(() -> {
			GameState.videosWatched = 2;
			GameState.watchDate = System.currentTimeMillis();
			return null;
		});
		map(0, false);
		assertEquals(2, GameState.videosWatched);
		run(() -> {
			GameState.watchDate = yesterday;
			return null;
		});
		map(0, false);
		assertEquals(0, GameState.videosWatched);
		Calendar now = Calendar.getInstance(), saved = Calendar.getInstance();
		saved.setTimeInMillis(GameState.watchDate);
		// The reset also stamps watchDate with today.
		assertEquals(now.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
	}
}
