/*
 * Opens the game in a 1280×720 desktop window after resetting GameState's counters, passing null
 * to ViewProvider.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		GameState.resetCounters();
		new Lwjgl3Application(new ViewProvider(null), config);
	}
}
