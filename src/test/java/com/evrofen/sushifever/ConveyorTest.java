package com.evrofen.sushifever;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.evrofen.sushifever.screens.StageScreen;

/** A customer's patience and the tool, and what a served dish pays: price, tip, combo and plate bonus (StageScreen.serve). */
public class ConveyorTest {
	@BeforeClass
	public static void start() {
		GameHarness.start();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** A customer of the type who orders sushi (1-based id), seated `waited` ms ago. */
	static void seat(Conveyor c, int type, int sushi, long waited) {
		Assets.elapsedTime = 0;
		c.start(type, new int[]{sushi}, false, sushi, false);
		Assets.elapsedTime = waited;
	}

	@Test
	public void patienceDependsOnTypeAndUpgradeAndTheToolRefillsIt() throws Exception {
		GameHarness.run(() -> {
			GameState.resetCounters();
			Conveyor c = new Conveyor(100, 192, 320, 300);
			int[][] times = {{0, 17000}, {1, 15000}, {2, 17000}, {3, 17000}, {4, 23000}, {5, 17000}, {6, 14000}};
			for (int[] t : times) {
				for (int level = 0; level <= 4; level++) {
					GameState.levels[11] = (byte) level;
					seat(c, t[0], 1, 0);
					assertEquals("type " + t[0] + " level " + level, t[1] + 1000 * level, c.maxTime);
				}
			}
			GameState.levels[11] = 0;
			// The tool gives back 10, 13 or 16 s by levels[4], never more than the full patience.
			int[] gains = {10000, 10000, 13000, 16000};
			for (int level = 1; level <= 3; level++) {
				GameState.levels[4] = (byte) level;
				seat(c, 0, 1, 16000);
				c.extendTime();
				assertEquals(gains[level], c.getStartTime());
				seat(c, 0, 1, 5000);
				c.extendTime();
				assertEquals(5000, c.getStartTime());
			}
			// When the patience runs out the customer gives up (state 8, no tip), reported once.
			SpriteBatch batch = new SpriteBatch();
			batch.begin();
			seat(c, 0, 1, 16999);
			assertFalse(c.update(batch, 0.016f));
			Assets.elapsedTime = 17000;
			assertTrue(c.update(batch, 0.016f));
			assertEquals(8, c.getState());
			assertEquals(0, c.rating);
			assertFalse(c.update(batch, 0.016f));
			batch.end();
			batch.dispose();
			return null;
		});
	}

	@Test
	public void everyUpgradeLevelThatCanBeBoughtWorksInAStage() throws Exception {
		GameHarness.run(() -> {
			// From the levels resetCounters gives, one more level of every upgrade a step, up to getLevelSlots.
			int[] seats = {3, 4, 5, 5}, wait = {9000, 8200, 7400, 7400}, extra = {0, 5000, 10000, 10000}, stock = {5, 6, 7, 8};
			for (int step = 0; step < 4; step++) {
				GameState.resetCounters();
				for (int i = 0; i < 13; i++) GameState.levels[i] = (byte) Math.min(GameState.levels[i] + step, GameState.getLevelSlots(i));
				StageScreen stage = new StageScreen(GameHarness.game, 5);
				assertEquals(seats[step], ((Conveyor[]) field(stage, "customers")).length);
				assertEquals(wait[step], field(stage, "customerWaitTime"));
				assertEquals(90000 + extra[step], call(stage, "mask", field(stage, "timeLeft"), true));
				assertEquals(stock[step], ((Customer[]) field(stage, "ingredients"))[0].getValue());
			}
			return null;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aServedDishPaysPriceTipAndComboBonus() throws Exception {
		GameHarness.run(() -> {
			GameState.resetCounters();
			GameState.ingredientLevels = new byte[13];
			GameState.combo = GameState.bestStack = 0;
			StageScreen stage = new StageScreen(GameHarness.game, 5);
			Conveyor[] seats = (Conveyor[]) field(stage, "customers");
			List<Button> dishes = (List<Button>) field(stage, "preparedSushi");
			Field dragType = StageScreen.class.getDeclaredField("dragType");
			dragType.setAccessible(true);
			dragType.setInt(stage, 1);
			Conveyor c = seats[0];
			// Sushi 32 costs 60 with every ingredient at level 0.
			assertEquals(60, GameState.getSushiPrice(31));
			// {upgrade 0, 1, 5, 9 levels, customer type, ms waited, coins, tip, bonus}: price * (1 + 4% (u1 - 1) + 5% (u5 - 1));
			// tip = 3% u0 + 5% u9 + 3% for type 5 + 10% / 5% with over 13 s / 6 s of patience left; bonus = combo step.
			int[][] cases = {
					{0, 1, 1, 0, 0, 0, 60, 6, 0},
					{3, 3, 3, 2, 5, 5000, 71, 19, 1},
					{1, 2, 1, 0, 2, 11000, 62, 0, 1},
					{2, 1, 2, 1, 0, 3000, 63, 13, 1},
			};
			for (int[] k : cases) {
				GameState.levels[0] = (byte) k[0];
				GameState.levels[1] = (byte) k[1];
				GameState.levels[5] = (byte) k[2];
				GameState.levels[9] = (byte) k[3];
				seat(c, k[4], 32, k[5]);
				Button dish = new Button(690, 595);
				dish.level = 32;
				dishes.add(dish);
				call(stage, "serve", 0);
				assertEquals(4, c.getState());
				assertEquals(k[6], c.getCoins());
				assertEquals(k[7], c.getTip());
				assertEquals(k[8], c.getBonus());
			}
			// Collecting adds payment, tip and bonus to the score and frees the seat.
			int before = (Integer) call(stage, "mask", field(stage, "score"), true);
			call(stage, "collectPayment", 0);
			assertEquals(before + 63 + 13 + 1, (int) (Integer) call(stage, "mask", field(stage, "score"), true));
			assertEquals(0, c.getState());
			// A wrong dish breaks the combo and pays nothing; from then on the combo bonus steps every 5 dishes up to 4.
			seat(c, 0, 32, 0);
			Button wrong = new Button(690, 595);
			wrong.level = 31;
			dishes.add(wrong);
			call(stage, "serve", 0);
			assertEquals(8, c.getState());
			assertEquals(0, c.getCoins() + c.getTip() + c.getBonus());
			int[] steps = {0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4};
			for (int combo = 1; combo <= steps.length; combo++) {
				seat(c, 0, 32, 0);
				Button dish = new Button(690, 595);
				dish.level = 32;
				dishes.add(dish);
				call(stage, "serve", 0);
				assertEquals("combo " + combo, steps[combo - 1], c.getBonus());
			}
			// A second plate for the same customer adds 1 more.
			Button dish = new Button(690, 595);
			dish.level = 32;
			dishes.add(dish);
			call(stage, "serve", 0);
			assertEquals(4 + 4 + 1, c.getBonus());
			assertEquals(18, GameState.combo);
			assertEquals(1, GameState.bestStack);
			assertTrue(dishes.isEmpty());
			return null;
		});
	}
}
