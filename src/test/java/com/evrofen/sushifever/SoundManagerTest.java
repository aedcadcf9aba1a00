package com.evrofen.sushifever;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.evrofen.sushifever.screens.TitleScreen;

/** Track changes (the fade thread), the music and sound toggles and their preferences. */
public class SoundManagerTest {
	/** A music loop that keeps what the game did with it (the headless Music never plays). */
	static class Loop implements InvocationHandler {
		volatile boolean playing, looping;
		volatile float volume = -1;
		volatile int plays;
		final Music music = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class[]{Music.class}, this);

		public Object invoke(Object proxy, Method m, Object[] a) {
			switch (m.getName()) {
				case "play": playing = true; plays++; break;
				case "stop": playing = false; break;
				case "isPlaying": return playing;
				case "setLooping": looping = (Boolean) a[0]; break;
				case "setVolume": volume = (Float) a[0]; break;
			}
			return m.getReturnType() == boolean.class ? false : m.getReturnType() == float.class ? 0f : null;
		}
	}

	static Loop one, two;

	@BeforeClass
	public static void start() throws Exception {
		GameHarness.start();
		// The title asks for track 0; its fade runs out on the headless music.
		GameHarness.waitFor(() -> GameHarness.game.getScreen() instanceof TitleScreen, 20000);
	}

	static boolean fading() {
		try {
			Field f = SoundManager.class.getDeclaredField("fading");
			f.setAccessible(true);
			return f.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void music(int track) throws Exception {
		GameHarness.run(() -> {
			SoundManager.playMusic(track);
			return null;
		});
		GameHarness.waitFor(() -> !fading(), 5000);
	}

	static void freshLoops() throws Exception {
		GameHarness.waitFor(() -> !fading(), 5000);
		one = new Loop();
		two = new Loop();
		Assets.musicLoop = one.music;
		Assets.music2Loop = two.music;
	}

	@Test
	public void aNewTrackFadesInWhileTheOtherFadesOutAndStops() throws Exception {
		freshLoops();
		music(1);
		music(0);
		assertTrue(one.playing && one.looping && !two.playing);
		assertEquals(0.7f, one.volume, 0.001f);
		// The track already asked for: no fade starts.
		one.volume = 0.5f;
		music(0);
		assertEquals(1, one.plays);
		assertEquals(0.5f, one.volume, 0f);
		music(1);
		assertTrue(two.playing && two.looping);
		assertEquals(0.7f, two.volume, 0.001f);
		assertFalse(one.playing);
		assertEquals(0f, one.volume, 0.001f);
		music(-1);
		assertFalse(one.playing || two.playing);
		assertEquals(0f, two.volume, 0.001f);
	}

	@Test
	public void togglesFlipThePreferencesAndTheMusic() throws Exception {
		freshLoops();
		Preferences prefs = GameHarness.run(() -> Gdx.app.getPreferences("preferences"));
		GameHarness.run(() -> {
			// No "sound" key yet (a first start): both are on and are written.
			prefs.remove("sound");
			prefs.remove("music");
			prefs.flush();
			SoundManager.soundEnabled = SoundManager.musicEnabled = false;
			SoundManager.loadPreferences();
			assertTrue(SoundManager.soundEnabled && SoundManager.musicEnabled && prefs.getBoolean("sound") && prefs.getBoolean("music"));
			SoundManager.toggleMusic(1);
			SoundManager.loadPreferences();
			return null;
		});
		assertFalse(SoundManager.musicEnabled || prefs.getBoolean("music"));
		assertFalse(one.playing || two.playing);
		assertEquals(0f, one.volume + two.volume, 0f);
		// Music off: a request only keeps the track.
		music(0);
		assertEquals(0, one.plays + two.plays);
		// Back on, the pause menu's toggle (1) starts the stage track, the map's (0) the map track.
		GameHarness.run(() -> {
			SoundManager.toggleMusic(1);
			return null;
		});
		GameHarness.waitFor(() -> !fading(), 5000);
		assertTrue(SoundManager.musicEnabled && prefs.getBoolean("music"));
		assertTrue(two.playing && !one.playing);
		GameHarness.run(() -> {
			SoundManager.toggleMusic(0);
			SoundManager.toggleMusic(0);
			return null;
		});
		GameHarness.waitFor(() -> !fading(), 5000);
		assertTrue(one.playing && !two.playing);

		List<String> played = new ArrayList<>();
		for (Field f : Assets.class.getFields()) {
			if (f.getType() == Sound.class) {
				f.set(null, Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[]{Sound.class}, (proxy, m, a) -> {
					if (m.getName().equals("play")) played.add(f.getName() + "@" + a[0]);
					return m.getReturnType() == long.class ? 0L : null;
				}));
			}
		}
		GameHarness.run(() -> {
			// Ids 0-16 each play a sound of their own at 0.8; other ids play nothing.
			Set<String> sounds = new HashSet<>();
			for (int id = -1; id <= 17; id++) {
				played.clear();
				SoundManager.playSound(id);
				assertEquals("id " + id, id >= 0 && id <= 16 ? 1 : 0, played.size());
				if (played.size() == 1) {
					assertTrue(played.get(0), played.get(0).endsWith("@0.8"));
					sounds.add(played.get(0));
				}
			}
			assertEquals(17, sounds.size());
			// Sound off: nothing plays, and the choice is stored.
			played.clear();
			SoundManager.toggleSound();
			for (int id = 0; id <= 16; id++) SoundManager.playSound(id);
			assertTrue(played.isEmpty());
			assertFalse(SoundManager.soundEnabled || prefs.getBoolean("sound"));
			SoundManager.toggleSound();
			assertTrue(SoundManager.soundEnabled && prefs.getBoolean("sound"));
			return null;
		});
	}
}
