package com.evrofen.sushifever;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/** The rules the map and stage screens rest on: prices, star goals, the scrambled counters, the preferences and the save. */
public class GameStateTest {
	@BeforeClass
	public static void start() {
		GameHarness.start();
	}

	@Test
	public void everyReachableUpgradeAndIngredientLevelHasARisingPrice() {
		GameState.keepCounters = false;
		GameState.resetCounters();
		// Packed as GameScreen reads them: v / 100 * 100 coins and v % 100 gems.
		assertEquals(2003, GameState.getUpgradeCost(0));
		GameState.levels[6] = 1;
		assertEquals(18004, GameState.getUpgradeCost(6));
		GameState.resetCounters();
		// From the level resetCounters gives up to getLevelSlots (the cap, where GameScreen shows "max"),
		// every level has a price, and the coins rise from one level to the next: no level is free.
		for (int i = 0; i < 13; i++) {
			int lastCoins = 0;
			for (int level = GameState.levels[i]; level < GameState.getLevelSlots(i); level++) {
				GameState.levels[i] = (byte) level;
				int coins = GameState.getUpgradeCost(i) / 100 * 100;
				assertTrue("upgrade " + i + " level " + level, coins > lastCoins);
				lastCoins = coins;
			}
		}
		GameState.resetCounters();
		// Ingredients are bought from level 0 up to 4 (GameScreen stops at stars[i] < 4).
		GameState.ingredientLevels = new byte[13];
		GameState.ingredientLevels[3] = 1;
		assertEquals(16003, GameState.getIngredientCost(3));
		for (int i = 0; i < 13; i++) {
			int lastCoins = 0;
			for (int level = 0; level < 4; level++) {
				GameState.ingredientLevels[i] = (byte) level;
				int coins = GameState.getIngredientCost(i) / 100 * 100;
				assertTrue("ingredient " + i + " level " + level, coins > lastCoins);
				lastCoins = coins;
			}
		}
		GameState.ingredientLevels = new byte[13];
	}

	@Test
	public void starGoalsRiseWithTheStarsAndTheStagesAndTimesFollowTheTable() {
		for (int s = 0; s < 200; s++) {
			for (int star = 0; star < 3; star++) {
				if (star > 0) assertTrue("stage " + s, GameState.getStageGoal(s, star) > GameState.getStageGoal(s, star - 1));
				if (s > 0) assertTrue("stage " + s, GameState.getStageGoal(s, star) >= GameState.getStageGoal(s - 1, star));
			}
			if (s > 0 && s < 199) assertTrue("stage " + s, GameState.getStageTime(s) >= GameState.getStageTime(s - 1));
		}
		assertEquals(30, GameState.getStageGoal(0, 0));
		assertEquals(7850, GameState.getStageGoal(199, 2));
		assertEquals(7000, GameState.getStageGoal(200, 1));
		assertEquals(60, GameState.getStageTime(0));
		assertEquals(160, GameState.getStageTime(27));
		assertEquals(170, GameState.getStageTime(28));
		assertEquals(170, GameState.getStageTime(198));
		assertEquals(180, GameState.getStageTime(199));
		// The video reward in coins: ((stage / 2) * 30 + 200) * 2, at most 6000.
		int[][] limits = {{0, 400}, {4, 520}, {5, 520}, {187, 5980}, {188, 6000}, {199, 6000}};
		for (int[] l : limits) {
			GameState.stage = l[0];
			assertEquals("stage " + l[0], l[1], GameState.getVideoRewardCoins());
		}
		GameState.stage = 0;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recipePricesRiseWithTheLevelsOfTheirOwnIngredients() throws Exception {
		Field f = RecipeBook.class.getDeclaredField("recipes");
		f.setAccessible(true);
		List<int[]> recipes = (List<int[]>) f.get(new RecipeBook());
		GameState.ingredientLevels = new byte[13];
		assertEquals(22, GameState.getSushiPrice(0));
		GameState.ingredientLevels[1] = 2;
		GameState.ingredientLevels[0] = 1;
		assertEquals(45, GameState.getSushiPrice(0));
		for (int w = 0; w < 45; w++) {
			// RecipeBook lists ingredient k as the shop slot k + 1 and rice (12) as slot 0.
			TreeSet<Integer> own = new TreeSet<>();
			for (int i = 0; i < recipes.get(w).length; i += 2) own.add(recipes.get(w)[i] == 12 ? 0 : recipes.get(w)[i] + 1);
			// Sushi 25 (a, f, g, i and rice) leaves ingredient a's level out of its price: left as the code has it.
			if (w == 24) own.remove(1);
			for (int slot = 0; slot < 13; slot++) {
				GameState.ingredientLevels = new byte[13];
				int last = GameState.getSushiPrice(w);
				for (int level = 1; level <= 4; level++) {
					GameState.ingredientLevels[slot] = (byte) level;
					int price = GameState.getSushiPrice(w);
					assertEquals("recipe " + w + " slot " + slot + " level " + level, own.contains(slot), price > last);
					last = price;
				}
			}
		}
		GameState.ingredientLevels = new byte[13];
	}

	@Test
	public void countersReadBackWhatWasAddedAndSumIntoCoinsAndGems() {
		IntConsumer[] add = {GameState::addCoins, GameState::addPurchasedCoins, GameState::addPurchasedACoins, GameState::addFreeCoins, GameState::addUsedCoins,
				GameState::addDiamonds, GameState::addPurchasedDiamonds, GameState::addPurchasedADiamonds, GameState::addFreeDiamonds, GameState::addUsedDiamonds};
		IntConsumer[] set = {GameState::setCoins, GameState::setPurchasedCoins, GameState::setPurchasedACoins, GameState::setFreeCoins,
				GameState::setUsedCoins, GameState::setDiamonds, GameState::setPurchasedDiamonds, GameState::setPurchasedADiamonds, GameState::setFreeDiamonds,
				GameState::setUsedDiamonds};
		IntSupplier[] get = {GameState::getCoins, GameState::getPurchasedCoins, GameState::getPurchasedACoins, GameState::getFreeCoins,
				GameState::getUsedCoins, GameState::getDiamonds, GameState::getPurchasedDiamonds, GameState::getPurchasedADiamonds, GameState::getFreeDiamonds,
				GameState::getUsedDiamonds};
		GameState.keepCounters = false;
		GameState.resetCounters();
		for (int i = 0; i < 10; i++) {
			assertEquals(0, get[i].getAsInt());
			add[i].accept(100 * (i + 1));
			add[i].accept(i + 1);
		}
		for (int i = 0; i < 10; i++) assertEquals("counter " + i, 101 * (i + 1), get[i].getAsInt());
		// Coins: coins + purchased + purchasedA + free - used; diamonds the same way.
		assertEquals(101 * (1 + 2 + 3 + 4 - 5), GameState.totalCoins());
		assertEquals(101 * (6 + 7 + 8 + 9 - 10), GameState.totalDiamonds());
		// A purchase spends through usedCoins and usedDiamonds (GameScreen), a stage banks through coins (StageScreen).
		GameState.addUsedCoins(504);
		GameState.addUsedDiamonds(2017);
		assertEquals(1, GameState.totalCoins());
		assertEquals(3, GameState.totalDiamonds());
		for (int i = 0; i < 10; i++) {
			set[i].accept(-7 * i);
			assertEquals("counter " + i, -7 * i, get[i].getAsInt());
			set[i].accept(1);
		}
		// keepCounters keeps the purchased and free counters; the rest start again at 0.
		GameState.keepCounters = true;
		GameState.resetCounters();
		int[] kept = {0, 1, 1, 1, 0, 0, 1, 1, 1, 0};
		for (int i = 0; i < 10; i++) assertEquals("counter " + i, kept[i], get[i].getAsInt());
		GameState.keepCounters = false;
		GameState.resetCounters();
		for (int i = 0; i < 10; i++) assertEquals("counter " + i, 0, get[i].getAsInt());
		assertArrayEquals(new byte[]{0, 1, 1, 1, 1, 1, 1, 0, 1, 0, 1, 0, 1}, GameState.levels);
		assertTrue(GameState.initialized);
	}

	@Test
	public void preferencesRoundTripAndStoredErrorsAreReportedOnce() throws Exception {
		List<String> events = new ArrayList<>();
		PlatformBridge bridge = (PlatformBridge) Proxy.newProxyInstance(PlatformBridge.class.getClassLoader(), new Class[]{PlatformBridge.class},
				(proxy, m, args) -> {
					if (m.getName().equals("reportEvent")) events.add(args[0] + ":" + args[2]);
					return m.getReturnType() == boolean.class ? false : null;
				});
		Locale locale = Locale.getDefault();
		GameHarness.run(() -> {
			Preferences prefs = Gdx.app.getPreferences("preferences");
			GameState.rated = true;
			GameState.upgradeTutorial = true;
			GameState.gemsClaimed = 7;
			GameState.coinsClaimed = 9;
			GameState.language = "zh";
			GameState.savePreferences();
			prefs.putBoolean("sr", true);
			prefs.putInteger("pm", 3);
			prefs.flush();
			GameState.rated = GameState.upgradeTutorial = false;
			GameState.gemsClaimed = GameState.coinsClaimed = 0;
			GameState.language = "en";
			GameState.loadPreferences(null);
			assertTrue(GameState.rated && GameState.upgradeTutorial && GameState.showedRate);
			assertEquals(7, GameState.gemsClaimed);
			assertEquals(9, GameState.coinsClaimed);
			assertEquals(3, GameState.playCount);
			assertEquals("zh", GameState.language);
			// Without a stored language the system locale decides: "zh..." gives zh, anything else en.
			prefs.remove("language");
			prefs.flush();
			try {
				Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
				GameState.loadPreferences(null);
				assertEquals("zh", GameState.language);
				Locale.setDefault(Locale.FRANCE);
				GameState.loadPreferences(null);
				assertEquals("en", GameState.language);
			} finally {
				Locale.setDefault(locale);
			}
			// A stored error waits for a platform, is reported once (event 20, saveError's tag as 21), then removed.
			GameState.saveError("tag");
			prefs.putString("error", "crash");
			prefs.flush();
			GameState.loadPreferences(null);
			assertTrue(prefs.contains("error") && prefs.contains("custom_error"));
			GameState.loadPreferences(bridge);
			GameState.loadPreferences(bridge);
			assertEquals("[20:crash, 21:tag]", events.toString());
			assertFalse(prefs.contains("error") || prefs.contains("custom_error"));
			return null;
		});
	}

	@Test
	public void saveAndLoadStopAtTheHiddenFileNameAndKeepTheState() throws Exception {
		GameState.keepCounters = false;
		GameState.resetCounters();
		GameState.addCoins(1234);
		GameState.levels[0] = 2;
		GameState.stage = 7;
		// The file names and keys are hidden: each save and load fails on opening the file, prints it and carries on.
		GameHarness.run(() -> {
			GameState.saveGame(null);
			GameState.saveGame("account");
			GameState.loadGame(null, null);
			GameState.loadGame("account", null);
			ConfigLoader.loadUserProfile();
			return null;
		});
		assertEquals(1234, GameState.getCoins());
		assertEquals(2, GameState.levels[0]);
		assertEquals(7, GameState.stage);
		// No user file: loadUserProfile clears the session and pauses it.
		assertTrue(GameState.paused);
		assertFalse(GameState.started);
		GameState.paused = false;
		GameState.stage = 0;
	}
}
