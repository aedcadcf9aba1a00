/*
 * Checks that every asset the game code names actually loads, in both English and Chinese. It
 * scans the main sources for bundle keys and sound paths, and adds keys built from numbers. Then,
 * on the game thread, it reads each key, the tutorial bundles, the fonts and every static asset
 * field of Assets. Finally it decodes each named sound file. GameHarness.start must run first.
 */
package com.evrofen.sushifever;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.I18NBundle;

/** Every region, font, sound and bundle key the code names loads through the game's own loading. */
public class AssetsTest {
	@BeforeClass
	public static void start() {
		// Start returns early once the headless app exists, so every test class shares one running
		// game.
		GameHarness.start();
	}

	/**
	 * Concatenates every .java file under src/main/java, a path relative to the working directory,
	 * so tests must run from the project root.
	 */
	static String sources() throws IOException {
		StringBuilder all = new StringBuilder();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The cast to Iterable lets a for-each loop consume the stream while
			// try-with-resources still closes the walk.
			for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				all.append(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			}
		}
		return all.toString();
	}

	/**
	 * Both ends are inclusive: range(keys, "I", 0, 12, "D") adds I0D through I12D, 13 keys, and
	 * the TreeSet drops any overlap with scanned keys.
	 */
	static void range(Set<String> keys, String prefix, int from, int to, String suffix) {
		for (int i = from; i <= to; i++) keys.add(prefix + i + suffix);
	}

	/** Every static asset field of Assets is set, and so is each entry of its arrays (upgrade icons up to each upgrade's level slots). */
	static void assertAllSet() throws Exception {
		Class<?>[] kinds = {TextureRegion.class, Texture.class, TextureAtlas.class, BitmapFont.class, I18NBundle.class, Sound.class, Music.class};
		int checked = 0;
		for (Field f : Assets.class.getDeclaredFields()) {
			Class<?> type = f.getType();
			while (type.isArray()) type = type.getComponentType();
			boolean asset = false;
			for (Class<?> k : kinds) asset |= k.isAssignableFrom(type);
			// f.get(null) below needs a static field; instance fields and non-asset fields are
			// skipped.
			if (!asset || !Modifier.isStatic(f.getModifiers())) continue;
			Object value = f.get(null);
			assertNotNull(f.getName(), value);
			checked++;
			if (!f.getType().isArray()) continue;
			for (int i = 0; i < Array.getLength(value); i++) {
				Object entry = Array.get(value, i);
				assertNotNull(f.getName() + "[" + i + "]", entry);
				// Only arrays nested one level are checked entry by entry.
				if (!entry.getClass().isArray()) continue;
				// For upgradeIcons, only the first getLevelSlots(i) entries of row i are required
				// to be set.
				int length = f.getName().equals("upgradeIcons") ? GameState.getLevelSlots(i) : Array.getLength(entry);
				for (int j = 0; j < length; j++) assertNotNull(f.getName() + "[" + i + "][" + j + "]", Array.get(entry, j));
			}
		}
		// The lower bound fails the test if the reflection scan matches almost nothing.
		assertTrue(checked > 150);
	}

	@Test
	public void everyRegionFontSoundAndBundleKeyTheCodeNamesLoads() throws Exception {
		String code = sources();
		Set<String> keys = new TreeSet<>();
		// Matches only a string literal passed first to languageBundle.get or format, so keys
		// built at runtime come from the ranges below.
		Matcher m = Pattern.compile("languageBundle\\s*\\.\\s*(?:get|format)\\s*\\(\\s*\"(\\w+)\"\\s*[,)]").matcher(code);
		while (m.find()) keys.add(m.group(1));
		// Keys built from a number, over the ranges the code walks.
		range(keys, "ING", 0, 12, "");
		range(keys, "I", 0, 12, "");
		range(keys, "I", 0, 12, "D");
		range(keys, "S", 0, 44, "");
		for (String p : new String[]{"C", "CP", "D", "DP"}) range(keys, p, 0, 3, "");
		range(keys, "SP", 0, 1, "");
		range(keys, "SPP", 0, 1, "");
		range(keys, "msg", 1, 3, "");
		range(keys, "completed", 0, 1, "");
		assertTrue(keys.size() > 150);
		for (String lang : new String[]{"en", "zh"}) {
			GameHarness.run(() -> {
				if (lang.equals("zh")) {
					// As the map's language switch does, then the start in Chinese (title_zh).
					Assets.disposeAssets(2);
					Assets.unloadLanguage(0);
					GameState.language = "zh";
					Assets.loadLanguage(0);
					Assets.loadFonts(true);
					Assets.loadStartup();
				}
				I18NBundle bundle = Assets.languageBundle;
				assertEquals(lang, bundle.getLocale().getLanguage());
				for (String key : keys) assertFalse(lang + " " + key, bundle.get(key).isEmpty());
				assertTrue(bundle.format("INGD1", "tuna").contains("tuna"));
				// The kitchen tutorial (stage 0) and the upgrade tutorial.
				int[] steps = {8, 6};
				// t = 1 checks T1..T8 of the kitchen tutorial, and t = 2 checks T1..T6 of the
				// upgrade tutorial.
				for (int t = 1; t <= 2; t++) {
					Assets.loadLanguage(t);
					for (int i = 1; i <= steps[t - 1]; i++) assertFalse(lang + " T" + i, Assets.tutorialBundle.get("T" + i).isEmpty());
					// Runs once, after the Chinese bundles and the kitchen tutorial are loaded.
					if (lang.equals("zh") && t == 1) assertAllSet();
					Assets.unloadLanguage(t);
				}
				for (BitmapFont font : new BitmapFont[]{Assets.mainFont, Assets.font1, Assets.font2, Assets.font3, Assets.font4, Assets.fontLight}) {
					assertNotNull(font.getData().getGlyph('A'));
				}
				return null;
			});
		}
		// The headless audio does not read the files: each one the code names must be there and decode.
		m = Pattern.compile("\"(data/sounds/\\w+\\.ogg)\"").matcher(code);
		int sounds = 0;
		while (m.find()) {
			try (OggInputStream in = new OggInputStream(Gdx.files.internal(m.group(1)).read())) {
				// Decoding at least one byte of the first 4096 shows the file exists and is valid
				// Ogg.
				assertTrue(m.group(1), in.read(new byte[4096]) > 0);
			}
			sounds++;
		}
		assertEquals(20, sounds);
	}
}
