package com.evrofen.sushifever.screens;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameHarness;

public class TitleTest {
	@BeforeClass
	public static void start() {
		GameHarness.start();
	}

	@Test
	public void loadingEndsOnTheTitleAndATapOpensTheMap() throws Exception {
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof TitleScreen, 20000);
		assertTrue(Assets.initialized);
		GameHarness.tap(640, 360);
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof GameScreen, 5000);
	}
}
