/*
 * Holds the game's shared view values and, as static fields, every texture region, font, language
 * bundle, sound and music track, and loads and frees them in stages. loadStartup builds the
 * startup atlas, picks the title image and loads the main language bundle. loadImages then builds
 * the gameplay, character, menu, cupboard, shop, button, upgrade and boss atlases on the render
 * thread and clears the loading flag once they all exist; only after that can loadTextures cut
 * them into named regions. Fonts and language bundles go through a shared AssetManager, while
 * sounds and music are created directly from internal files. disposeAssets frees these groups by
 * part number, and two drawing helpers animate blinking text and a spinner from the system clock.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

public class Assets {
	public static Rectangle viewportRect;
	public static OrthographicCamera camera;
	public static float scrollOffset;
	public static Vector2 scale = new Vector2(0, 0);
	public static Vector2 offset = new Vector2(0, 0);
	/**
	 * createBlankTexture sizes its black texture from screenSize, so screenSize must be set before
	 * loadTextures runs.
	 */
	public static Vector2 screenSize = new Vector2(0, 0);

	// global
	public static long elapsedTime = 0;
	public static boolean initialized = false;
	public static boolean busy = false;
	/**
	 * loadImages and loadTextures set this while they work. loadImages clears it only inside its
	 * posted task, after the last atlas is built, so it stays true if any atlas load throws.
	 */
	public static boolean loading = false;

	/**
	 * Callers can poll this each frame and start loadTextures once the atlas task posted by
	 * loadImages has finished.
	 */
	public static boolean isReady() {
		return !loading;
	}
	/**
	 * Asset manager
	 */
	private static AssetManager manager = new AssetManager();

	/**
	 * Textures
	 */

	// default blank texture
	public static Texture blankTexture;

	//main bg
	public static TextureRegion mainBg;
	public static TextureRegion titleImage;

	/**
	 * Once loadImages runs this holds ten atlases, with index i built from "game<i>_pack".
	 * loadTextures reads every index from 0 through 9, each for its own group of regions.
	 */
	public static TextureAtlas[] gameAtlases;
	public static TextureAtlas charAtlas;
	public static TextureAtlas menuAtlas;
	public static TextureAtlas buttonAtlas;
	public static TextureAtlas startupAtlas;
	public static TextureAtlas cupboardAtlas;
	/**
	 * Index 0 supplies the upgrade icons of rows 0 to 10, column 0 of row 11 and the small new
	 * badge; index 1 supplies the rest of rows 11 and 12.
	 */
	public static TextureAtlas[] upgradeAtlases;
	public static TextureAtlas shopAtlas;
	public static TextureAtlas bossAtlas;

	public static TextureRegion bambooSprite;
	public static TextureRegion[] decorations;
	public static TextureRegion[] tableSets;
	public static TextureRegion character6Portrait;
	/**
	 * Indexed by upgrade row, then level column, 13 by 4. Cells at or past GameState.getLevelSlots
	 * for their row stay null, so readers must bound columns by that same count.
	 */
	public static TextureRegion[][] upgradeIcons;

	// icons
	public static TextureRegion musicOnIcon;
	public static TextureRegion musicOffIcon;
	public static TextureRegion soundOnIcon;
	public static TextureRegion soundOffIcon;
	public static TextureRegion menuIcon;
	public static TextureRegion replayIcon;
	public static TextureRegion okIcon;
	public static TextureRegion playIcon;
	public static TextureRegion cancelIcon;

	public static TextureRegion levelIcon;
	public static TextureRegion levelEmptyIcon;
	public static TextureRegion lockIcon;
	public static TextureRegion coinIcon;
	public static TextureRegion diamondIcon;

	public static TextureRegion[] buttons;

	public static TextureRegion darkBorder;

	public static TextureRegion[] bigStarLit;
	public static TextureRegion[] bigStarEmpty;
	public static TextureRegion[] starLit;
	public static TextureRegion[] starEmpty;
	public static TextureRegion patientEmpty;
	public static TextureRegion patientFull;
	public static TextureRegion bonus;
	public static TextureRegion tips;
	public static TextureRegion breakSprite;
	public static TextureRegion[] chopsticks;
	public static TextureRegion scoreBoard;
	public static TextureRegion dialogDarkBorder;
	public static TextureRegion processing;
	public static TextureRegion processing2;

	public static TextureRegion rice;
	public static TextureRegion[] particles;

	public static TextureRegion pauseButton;
	public static TextureRegion newRecord;
	public static TextureRegion timeBar;
	public static TextureRegion whiteBorder;
	public static TextureRegion diamondStatus;
	public static TextureRegion diamond;
	public static TextureRegion coinStatus;
	public static TextureRegion coinSprite;
	public static TextureRegion largeCoin;
	public static TextureRegion[] coinFrames;
	public static TextureRegion scoreText;

	public static TextureRegion shadow;
	public static TextureRegion scoreBar;
	public static TextureRegion barStar;
	public static TextureRegion barStarEmpty;
	public static TextureRegion barCoin;
	public static TextureRegion stageButton;
	public static TextureRegion gameBg;
	public static TextureRegion timesUp;
	public static TextureRegion successBanner;
	public static TextureRegion failedBanner;
	public static TextureRegion titleRibbon;
	public static TextureRegion clockIcon;
	public static TextureRegion doubleButton;

	public static TextureRegion messageBox;
	public static TextureRegion closeButton2;

	public static TextureRegion coverPlate;

	public static Sprite[] cupboardSprites;

	public static TextureRegion[] recycleBins;

	public static TextureRegion smallCoin;

	public static TextureRegion mainCharacterA;
	public static TextureRegion mainCharacterP;
	public static TextureRegion mainCharacterB;
	public static TextureRegion[] mainCharacterHeads;

	public static TextureRegion[] luckyCharms;
	public static TextureRegion table;
	public static TextureRegion wasabi;
	public static TextureRegion soySauce;
	public static TextureRegion ginger;
	public static TextureRegion placemat;

	public static TextureRegion[] rewardSlot;
	public static TextureRegion closeButton;
	public static TextureRegion menuTable;

	public static TextureRegion menus;
	public static TextureRegion bubble;

	/**
	 * These are loaded one by one rather than from an atlas, so disposeAssets part 0 disposes each
	 * of them separately. The cupboardSprites wrap them for drawing.
	 */
	public static Texture[] cupboardTextures;
	public static TextureRegion rewardArrow;
	public static TextureRegion smallNew;
	public static TextureRegion coverOpen;
	public static TextureRegion cover;

	public static TextureRegion menu;
	/**
	 * Holds 46 regions, "sushi0" to "sushi45", all taken from game atlas 3.
	 */
	public static TextureRegion[] sushi;
	public static TextureRegion[] plates;
	public static TextureRegion[] knives;
	public static TextureRegion[] drinks;
	public static TextureRegion[] drinkSets;
	public static TextureRegion[] phones;
	public static TextureRegion[] containers;
	public static TextureRegion[] ingredients;
	public static TextureRegion[] ingredientIcons;
	/**
	 * Seven characters by three body frames. Rows 0 to 5 come from game atlas 1 and row 6 from the
	 * boss atlas; characterHeads uses the same row layout with five head frames.
	 */
	public static TextureRegion[][] characterBodies;
	public static TextureRegion[][] characterHeads;
	public static TextureRegion[] paddles;
	public static TextureRegion[] bambooPaddles;
	public static TextureRegion[] darkPaddles;
	public static TextureRegion tutorialBorder;
	public static TextureRegion touchUp;
	public static TextureRegion touchDown;
	public static TextureRegion[] confetti;
	public static TextureRegion newIcon;
	public static TextureRegion recipeBoard;
	public static TextureRegion[] sideDecorRegions;
	public static TextureRegion posterRegion;
	public static TextureRegion costIcon;
	public static TextureRegion resultBoxRegion;
	public static TextureRegion earnedBoxRegion;
	public static TextureRegion[] signRegions;
	public static TextureRegion orderPadRegion;
	public static TextureRegion orderPadDragRegion;
	public static TextureRegion[] toolRegions;
	public static TextureRegion[] toolDragRegions;
	public static TextureRegion orderBubbleRegion;
	public static TextureRegion recipeHintRegion;

	// menu
	public static TextureRegion hudBg;
	public static TextureRegion upgradeButton;
	public static TextureRegion recipeButton;
	public static TextureRegion ingredientButton;
	public static TextureRegion settingsButton;
	public static TextureRegion freecoinsButton;
	public static TextureRegion specialOfferButton;
	public static TextureRegion nextButton;
	public static TextureRegion previousButton;
	public static TextureRegion scrollBar;
	public static TextureRegion dialogBoard;

	// cupboard
	public static TextureRegion stage;
	public static TextureRegion stageLocked;
	public static TextureRegion itemBorder;
	public static TextureRegion detailPanel;
	public static TextureRegion highscoreBox;
	public static TextureRegion valueBox;
	public static TextureRegion scoreIcon;

	// shop
	public static TextureRegion coinsBoard;
	public static TextureRegion iapBorder;
	public static TextureRegion specialIcon;
	public static TextureRegion layerSelected;
	public static TextureRegion[] coins;
	public static TextureRegion[] gems;
	public static TextureRegion[] packs;
	public static TextureRegion[] bonusIcons;
	public static TextureRegion priceTag;

	/**
	 * mainFont, font1 and font2 follow the language. font3, font4 and fontLight are set only when
	 * loadFonts runs with mainmenu false, and otherwise keep their previous values.
	 */
	public static BitmapFont mainFont;
	public static BitmapFont font1;
	public static BitmapFont font2;
	public static BitmapFont font3;
	public static BitmapFont font4;
	public static BitmapFont fontLight;
	/**
	 * Set only when the language is Chinese; for other languages it stays null unless set earlier.
	 */
	public static BitmapFont tutorialFont;

	public static I18NBundle languageBundle;
	public static I18NBundle tutorialBundle;

	/**
	 * disposeAssets checks this before disposing every sound and both tracks, because loadSounds
	 * creates them all together.
	 */
	public static Music musicLoop;
	public static Music music2Loop;
	public static Sound buttonSound;

	public static Sound cashInSound;
	public static Sound completeSound;
	public static Sound scrollSound;
	public static Sound coinSound;
	public static Sound breakSound;
	public static Sound dropSound;
	public static Sound starSound;
	public static Sound starlSound;
	public static Sound trashSound;
	public static Sound rewardSound;
	public static Sound timesUpSound;
	public static Sound correctSound;
	public static Sound phoneSound;
	public static Sound enterSound;
	public static Sound downSound;
	public static Sound winSound;
	public static Sound waterSound;

	// checks
	public static int loadedStage = -1;

	/**
	 * Draws text centred on x with its baseline call at y, and shows it only for the first 600 ms
	 * of each second. font 0 selects mainFont at 0.9 scale and font 1 selects font2 in brown; any
	 * other value draws nothing.
	 */
	public static void drawBlinkingText(SpriteBatch batch, String text, float
										x, float y, int font) {
		if (font == 0) {
			mainFont.getData().setScale(0.9f);
			// The layout is measured after the scale change, so the width used for centring
			// matches the width that is drawn.
			GlyphLayout layout = new GlyphLayout(mainFont, text);
			// blink the text
			long timer = TimeUtils.millis();
			// For example, at 12345 ms the remainder is 345, which is below 600, so the text is
			// drawn; at 12700 ms the remainder is 700 and it is hidden.
			if ((timer % 1000) < 600) {
				mainFont.draw(batch, text, x - layout.width / 2, y);
			}
			// Restores the normal scale so that later draws with mainFont elsewhere are not
			// shrunk.
			mainFont.getData().setScale(1.0f);
		} else if (font == 1) {
			font2.getData().setScale(1.0f);
			// font2 keeps this brown colour after the call, so later draws with font2 inherit it
			// unless they set their own colour.
			font2.setColor(0.45f, 0.3f, 0.2f, 1.0f);
			GlyphLayout layout = new GlyphLayout(font2, text);
			// blink the text
			long timer = TimeUtils.millis();
			if ((timer % 1000) < 600) {
				font2.draw(batch, text, x - layout.width / 2, y);
			}
			font2.getData().setScale(1.0f);
		}
	}

	/**
	 * Draws one spinner region centred on (x, y), turning it once per second. level 2 selects
	 * processing2; every other value selects processing.
	 */
	public static void drawSpinner(SpriteBatch batch, float x, float y, float scale, int level) {
		// The angle grows from 0 to just under 360 degrees each second; for example, 250 ms into a
		// second gives 90 degrees.
		float rotation = (TimeUtils.millis() % 1000) / 1000f * 360f;
		if (level == 2) {
			// The origin is half the region size, so the region spins about its own centre, which
			// lies on (x, y). Region sizes are ints, so an odd width such as 33 gives a half of
			// 16.
			batch.draw(processing2, x - processing2.getRegionWidth() / 2, y - processing2
							.getRegionHeight() / 2, processing2.getRegionWidth() / 2, processing2.getRegionHeight() / 2, processing2.getRegionWidth(),
					processing2.getRegionHeight(), scale, scale, rotation);
		} else {
			batch.draw(processing, x - processing.getRegionWidth() / 2, y - processing.getRegionHeight() / 2, processing
					.getRegionWidth() / 2, processing.getRegionHeight() / 2, processing.getRegionWidth(), processing.getRegionHeight(), scale, scale, rotation);
		}
	}

	/**
	 * Builds an opaque black RGB565 texture the size of screenSize, with fractional sizes cut
	 * toward zero. The pixmap is needed only to build the texture, so it is released right after.
	 */
	public static void createBlankTexture() {
		Pixmap pixmap = new Pixmap((int) Assets.screenSize.x, (int) Assets
				.screenSize.y, Pixmap.Format.RGB565);
		pixmap.setColor(0f, 0f, 0f, 1f);
		pixmap.fill();
		blankTexture = new Texture(pixmap);
		pixmap.dispose();
	}

	/**
	 * Part 0 frees everything this class created, part 1 frees only the startup atlas and part 2
	 * unloads the three language fonts. Other part numbers only log. Apart from startupAtlas, the
	 * fields keep their references after disposal, so none may be drawn again until they are
	 * reloaded.
	 */
	public static void disposeAssets(int part) {
		if (part == 0) {
			// release each stage texture atlas
			manager.dispose();
			manager = new AssetManager();
			if (gameAtlases != null) {
				for (int i = 0; i < gameAtlases.length; i++) {
					if (gameAtlases[i] != null) {
						gameAtlases[i].dispose();
					}
				}
			}
			if (menuAtlas != null) {
				menuAtlas.dispose();
			}
			if (shopAtlas != null) {
				shopAtlas.dispose();
			}
			if (upgradeAtlases != null) {
				for (int i = 0; i < upgradeAtlases.length; i++) {
					if (upgradeAtlases[i] != null) {
						upgradeAtlases[i].dispose();
					}
				}
			}
			if (cupboardAtlas != null) {
				cupboardAtlas.dispose();
			}
			if (charAtlas != null) {
				charAtlas.dispose();
			}
			if (buttonAtlas != null) {
				buttonAtlas.dispose();
			}
			if (bossAtlas != null) {
				bossAtlas.dispose();
			}
			if (cupboardTextures != null) {
				for (int i = 0; i < cupboardTextures.length; i++) {
					if (cupboardTextures[i] != null) {
						cupboardTextures[i].dispose();
					}
				}
			}
			if (blankTexture != null) {
				blankTexture.dispose();
			}

			// Sounds and music are not held by the manager, so they are disposed one by one here;
			// musicLoop being set stands for loadSounds having run.
			if (musicLoop != null) {
				cashInSound.dispose();
				completeSound.dispose();
				buttonSound.dispose();
				scrollSound.dispose();
				coinSound.dispose();
				breakSound.dispose();
				dropSound.dispose();
				starSound.dispose();
				starlSound.dispose();
				trashSound.dispose();
				rewardSound.dispose();
				timesUpSound.dispose();
				enterSound.dispose();
				correctSound.dispose();
				phoneSound.dispose();
				downSound.dispose();
				waterSound.dispose();
				winSound.dispose();

				musicLoop.dispose();
				music2Loop.dispose();
			}
		} else if (part == 1) {
			if (startupAtlas != null) {
				startupAtlas.dispose();
			}
			// Clearing the field makes a second part 1 call skip the disposal.
			startupAtlas = null;
		} else if (part == 2) {
			// fonts
			if (GameState.language.equals("zh")) {
				manager.unload("data/font0_zh.fnt");
				manager.unload("data/font1_zh.fnt");
				manager.unload("data/font2_zh.fnt");
			} else {
				manager.unload("data/font0.fnt");
				manager.unload("data/font1.fnt");
				manager.unload("data/font2.fnt");
			}
		}
		Gdx.app.log("Assets", "assets disposed");
	}

	/**
	 * Resets both atlas arrays and schedules their filling, then returns before any atlas exists.
	 * Callers must wait until isReady returns true before calling loadTextures, which reads every
	 * atlas built here.
	 */
	public static void loadImages() {
		loading = true;
		gameAtlases = new TextureAtlas[10];
		upgradeAtlases = new TextureAtlas[2];
		TextureLoader.TextureParameter param = new TextureLoader
				.TextureParameter();
		param.minFilter = param.magFilter = Texture.TextureFilter.Linear;
		// Blocks until anything already queued on the manager, such as fonts or bundles, has
		// finished loading.
		manager.finishLoading();
		// a separate thread posts the atlas loading to the render thread
		try {
			Gdx.app.log("Assets", "loading image");
			// The new thread only posts a task to the render thread, where the atlases are then
			// built. Atlases create textures, and in libGDX that work belongs on the render
			// thread.
			new Thread(new Runnable() {
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							try {
								for (int i = 0; i < gameAtlases.length; i++) {
									gameAtlases[i] = new TextureAtlas(ConfigLoader
											.loadAtlas("game" + i + "_pack"));
								}
								charAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("char_pack"));
								menuAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("menu_pack"));
								cupboardAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("cupboard_pack"));
								shopAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("shop_pack"));
								upgradeAtlases[0] = new TextureAtlas(ConfigLoader
										.loadAtlas("upgrade0_pack"));
								upgradeAtlases[1] = new TextureAtlas(ConfigLoader
										.loadAtlas("upgrade1_pack"));
								buttonAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("button_pack"));
								bossAtlas = new TextureAtlas(ConfigLoader
										.loadAtlas("boss_pack"));
								// Reached only when all fifteen atlases were built, so a checked
								// exception from ConfigLoader.loadAtlas is printed and leaves
								// loading true.
								loading = false;
							} catch (InvalidKeyException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (NoSuchPaddingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This message is logged as soon as the task is scheduled, so it comes before the atlases
		// exist.
		Gdx.app.log("Assets", "image loaded");
	}

	/**
	 * Reads named regions out of the atlases from loadImages into the fields, grouped by source
	 * atlas, then loads the two cupboard textures and builds the blank texture.
	 * TextureAtlas.findRegion returns null for an unknown name, and the flip call that follows
	 * would then throw, so every name used here must exist in its atlas.
	 */
	public static void loadTextures() {
		loading = true;
		// retrieve images
		int i = 0;
		gameBg = gameAtlases[0].findRegion("gamebg");
		gameBg.flip(false, false);
		bambooSprite = gameAtlases[0].findRegion("bamboo");
		bambooSprite.flip(false, false);
		decorations = new TextureRegion[3];
		for (i = 0; i < decorations.length; i++) {
			decorations[i] = gameAtlases[0].findRegion("decoration" + i);
			decorations[i].flip(false, false);
		}
		tableSets = new TextureRegion[3];
		for (i = 0; i < tableSets.length; i++) {
			tableSets[i] = gameAtlases[0].findRegion("table_set" + i);
			tableSets[i].flip(false, false);
		}
		character6Portrait = gameAtlases[0].findRegion("character6p0");
		character6Portrait.flip(false, false);
		sideDecorRegions = new TextureRegion[3];
		for (i = 0; i < sideDecorRegions.length; i++) {
			sideDecorRegions[i] = gameAtlases[0].findRegion("side_decor" + i);
			sideDecorRegions[i].flip(false, false);
		}
		posterRegion = gameAtlases[0].findRegion("poster");
		posterRegion.flip(false, false);

		musicOnIcon = buttonAtlas.findRegion("music_on");
		musicOnIcon.flip(false, false);
		musicOffIcon = buttonAtlas.findRegion("music_off");
		musicOffIcon.flip(false, false);
		soundOnIcon = buttonAtlas.findRegion("sound_on");
		soundOnIcon.flip(false, false);
		soundOffIcon = buttonAtlas.findRegion("sound_off");
		soundOffIcon.flip(false, false);

		menuIcon = buttonAtlas.findRegion("menu_icon");
		menuIcon.flip(false, false);
		replayIcon = buttonAtlas.findRegion("replay_icon");
		replayIcon.flip(false, false);
		okIcon = buttonAtlas.findRegion("ok_icon");
		okIcon.flip(false, false);
		playIcon = buttonAtlas.findRegion("play_icon");
		playIcon.flip(false, false);
		cancelIcon = buttonAtlas.findRegion("cancel_icon");
		cancelIcon.flip(false, false);

		levelIcon = buttonAtlas.findRegion("lv");
		levelIcon.flip(false, false);
		levelEmptyIcon = buttonAtlas.findRegion("lv_empty");
		levelEmptyIcon.flip(false, false);
		lockIcon = buttonAtlas.findRegion("lock");
		lockIcon.flip(false, false);
		coinIcon = buttonAtlas.findRegion("coin_icon");
		coinIcon.flip(false, false);
		diamondIcon = buttonAtlas.findRegion("diamond_icon");
		diamondIcon.flip(false, false);
		darkBorder = buttonAtlas.findRegion("dark_border");
		darkBorder.flip(false, false);

		buttons = new TextureRegion[1];
		for (i = 0; i < buttons.length; i++) {
			buttons[i] = buttonAtlas.findRegion("button" + i);
			buttons[i].flip(false, false);
		}

		// Game atlas 6 supplies the in-game HUD pieces: pause button, score and time bars, coins,
		// odd phone frames, drinks and the cost icon.
		pauseButton = gameAtlases[6].findRegion("pause_btn");
		pauseButton.flip(false, false);
		coinSprite = gameAtlases[6].findRegion("coin");
		coinSprite.flip(false, false);
		timesUp = gameAtlases[6].findRegion("times_up");
		timesUp.flip(false, false);
		scoreBar = gameAtlases[6].findRegion("scorebar");
		scoreBar.flip(false, false);
		scoreText = gameAtlases[6].findRegion("score");
		scoreText.flip(false, false);
		timeBar = gameAtlases[6].findRegion("timebar");
		timeBar.flip(false, false);
		barStar = gameAtlases[6].findRegion("barstar");
		barStar.flip(false, false);
		barStarEmpty = gameAtlases[6].findRegion("barstar_empty");
		barStarEmpty.flip(false, false);
		barCoin = gameAtlases[6].findRegion("barcoin");
		barCoin.flip(false, false);
		breakSprite = gameAtlases[6].findRegion("break");
		breakSprite.flip(false, false);
		coinFrames = new TextureRegion[4];
		for (i = 0; i < coinFrames.length; i++) {
			coinFrames[i] = gameAtlases[6].findRegion("coin" + i);
			coinFrames[i].flip(false, false);
		}
		// odd phone frames come from game atlas 6, even ones from game atlas 2
		phones = new TextureRegion[6];
		for (i = 1; i < phones.length; i += 2) {
			phones[i] = gameAtlases[6].findRegion("phone" + i);
			phones[i].flip(false, false);
		}
		drinks = new TextureRegion[3];
		for (i = 0; i < drinks.length; i++) {
			drinks[i] = gameAtlases[6].findRegion("drink" + i);
			drinks[i].flip(false, false);
		}
		costIcon = gameAtlases[6].findRegion("cost");
		costIcon.flip(false, false);

		// Game atlas 7 supplies the result and dialog pieces, including the three lit and three
		// empty small stars.
		successBanner = gameAtlases[7].findRegion("success");
		successBanner.flip(false, false);
		failedBanner = gameAtlases[7].findRegion("failed");
		failedBanner.flip(false, false);
		scoreBoard = gameAtlases[7].findRegion("score_board");
		scoreBoard.flip(false, false);
		newRecord = gameAtlases[7].findRegion("new_record");
		newRecord.flip(false, false);
		tips = gameAtlases[7].findRegion("tips");
		tips.flip(false, false);
		largeCoin = gameAtlases[7].findRegion("large_coin");
		largeCoin.flip(false, false);
		bonus = gameAtlases[7].findRegion("bonus");
		bonus.flip(false, false);
		whiteBorder = gameAtlases[7].findRegion("white_border");
		whiteBorder.flip(false, false);
		dialogDarkBorder = gameAtlases[7].findRegion("dark_border");
		dialogDarkBorder.flip(false, false);
		titleRibbon = gameAtlases[7].findRegion("stage_banner");
		titleRibbon.flip(false, false);
		clockIcon = gameAtlases[7].findRegion("timer");
		clockIcon.flip(false, false);
		messageBox = gameAtlases[7].findRegion("message_box");
		messageBox.flip(false, false);
		starLit = new TextureRegion[3];
		for (i = 0; i < starLit.length; i++) {
			starLit[i] = gameAtlases[7].findRegion("star_l" + i);
			starLit[i].flip(false, false);
		}
		starEmpty = new TextureRegion[3];
		for (i = 0; i < starEmpty.length; i++) {
			starEmpty[i] = gameAtlases[7].findRegion("star_lempty" + i);
			starEmpty[i].flip(false, false);
		}
		resultBoxRegion = gameAtlases[7].findRegion("result_box");
		resultBoxRegion.flip(false, false);
		earnedBoxRegion = gameAtlases[7].findRegion("earned_box");
		earnedBoxRegion.flip(false, false);

		tutorialBorder = gameAtlases[1].findRegion("tutorial_border");
		tutorialBorder.flip(false, false);
		touchUp = gameAtlases[1].findRegion("touchup");
		touchUp.flip(false, false);
		touchDown = gameAtlases[1].findRegion("touchdown");
		touchDown.flip(false, false);
		// the seventh character row is filled from the boss atlas below
		characterHeads = new TextureRegion[7][5];
		characterBodies = new TextureRegion[7][3];
		// Only rows 0 to 5 are filled here, with heads "character<i>h0" to "h4" and bodies
		// "character<i>b0" to "b2".
		for (i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				characterHeads[i][j] = gameAtlases[1].findRegion("character" + i + "h" + j);
				characterHeads[i][j].flip(false, false);
			}
			for (int j = 0; j < 3; j++) {
				characterBodies[i][j] = gameAtlases[1].findRegion("character" + i + "b" + j);
				characterBodies[i][j].flip(false, false);
			}
		}

		table = gameAtlases[2].findRegion("table");
		table.flip(false, false);
		processing = gameAtlases[2].findRegion("processing");
		processing.flip(false, false);
		wasabi = gameAtlases[2].findRegion("wasabi");
		wasabi.flip(false, false);
		ginger = gameAtlases[2].findRegion("ginger");
		ginger.flip(false, false);
		placemat = gameAtlases[2].findRegion("placemat");
		placemat.flip(false, false);
		soySauce = gameAtlases[2].findRegion("soy_sauce");
		soySauce.flip(false, false);
		rice = gameAtlases[2].findRegion("rice");
		rice.flip(false, false);
		menus = gameAtlases[2].findRegion("menus");
		menus.flip(false, false);
		cover = gameAtlases[2].findRegion("cover");
		cover.flip(false, false);
		coverPlate = gameAtlases[2].findRegion("cover_plate");
		coverPlate.flip(false, false);
		coverOpen = gameAtlases[2].findRegion("cover_open");
		coverOpen.flip(false, false);
		menuTable = gameAtlases[2].findRegion("menu_table");
		menuTable.flip(false, false);
		chopsticks = new TextureRegion[3];
		for (i = 0; i < chopsticks.length; i++) {
			chopsticks[i] = gameAtlases[2].findRegion("chopstick" + i);
			chopsticks[i].flip(false, false);
		}
		luckyCharms = new TextureRegion[2];
		for (i = 0; i < luckyCharms.length; i++) {
			luckyCharms[i] = gameAtlases[2].findRegion("lucky_charm" + i);
			luckyCharms[i].flip(false, false);
		}
		recycleBins = new TextureRegion[2];
		for (i = 0; i < recycleBins.length; i++) {
			recycleBins[i] = gameAtlases[2].findRegion("recycle_bin" + i);
			recycleBins[i].flip(false, false);
		}
		knives = new TextureRegion[3];
		for (i = 0; i < knives.length; i++) {
			knives[i] = gameAtlases[2].findRegion("knife" + i);
			knives[i].flip(false, false);
		}
		// The phones array is created in the atlas 6 block above, so this loop must stay below it.
		for (i = 0; i < phones.length; i += 2) {
			phones[i] = gameAtlases[2].findRegion("phone" + i);
			phones[i].flip(false, false);
		}
		drinkSets = new TextureRegion[3];
		for (i = 0; i < drinkSets.length; i++) {
			drinkSets[i] = gameAtlases[2].findRegion("drinks" + i);
			drinkSets[i].flip(false, false);
		}
		signRegions = new TextureRegion[3];
		for (i = 0; i < signRegions.length; i++) {
			signRegions[i] = gameAtlases[2].findRegion("sign" + i);
			signRegions[i].flip(false, false);
		}
		orderPadRegion = gameAtlases[2].findRegion("order_pad");
		orderPadRegion.flip(false, false);
		orderPadDragRegion = gameAtlases[2].findRegion("order_pad_drag");
		orderPadDragRegion.flip(false, false);
		toolRegions = new TextureRegion[3];
		for (i = 0; i < toolRegions.length; i++) {
			toolRegions[i] = gameAtlases[2].findRegion("tool" + i);
			toolRegions[i].flip(false, false);
		}
		toolDragRegions = new TextureRegion[3];
		for (i = 0; i < toolDragRegions.length; i++) {
			toolDragRegions[i] = gameAtlases[2].findRegion("tool_drag" + i);
			toolDragRegions[i].flip(false, false);
		}

		patientFull = gameAtlases[3].findRegion("patient_full");
		patientFull.flip(false, false);
		patientEmpty = gameAtlases[3].findRegion("patient_empty");
		patientEmpty.flip(false, false);
		bubble = gameAtlases[3].findRegion("bubble");
		bubble.flip(false, false);
		menu = gameAtlases[3].findRegion("menu");
		menu.flip(false, false);
		orderBubbleRegion = gameAtlases[3].findRegion("order_bubble");
		orderBubbleRegion.flip(false, false);
		sushi = new TextureRegion[46];
		for (i = 0; i < sushi.length; i++) {
			sushi[i] = gameAtlases[3].findRegion("sushi" + i);
			sushi[i].flip(false, false);
		}

		closeButton2 = gameAtlases[8].findRegion("close2_btn");
		closeButton2.flip(false, false);
		plates = new TextureRegion[3];
		for (i = 0; i < plates.length; i++) {
			plates[i] = gameAtlases[8].findRegion("plate" + i);
			plates[i].flip(false, false);
		}

		processing2 = gameAtlases[4].findRegion("processing2");
		processing2.flip(false, false);
		smallCoin = gameAtlases[4].findRegion("small_coin");
		smallCoin.flip(false, false);
		ingredients = new TextureRegion[12];
		for (i = 0; i < ingredients.length; i++) {
			ingredients[i] = gameAtlases[4].findRegion("ingredients" + i);
			ingredients[i].flip(false, false);
		}

		// This must run before the upgrade icon loop, because row 6 of upgradeIcons reuses these
		// four container regions.
		containers = new TextureRegion[4];
		for (i = 0; i < containers.length; i++) {
			containers[i] = gameAtlases[9].findRegion("container" + i);
			containers[i].flip(false, false);
		}

		paddles = new TextureRegion[6];
		for (i = 0; i < paddles.length; i++) {
			paddles[i] = gameAtlases[5].findRegion("paddle" + i);
			paddles[i].flip(false, false);
		}
		bambooPaddles = new TextureRegion[6];
		for (i = 0; i < bambooPaddles.length; i++) {
			bambooPaddles[i] = gameAtlases[5].findRegion("bamboopaddle" + i);
			bambooPaddles[i].flip(false, false);
		}
		darkPaddles = new TextureRegion[6];
		for (i = 0; i < darkPaddles.length; i++) {
			darkPaddles[i] = gameAtlases[5].findRegion("darkpaddle" + i);
			darkPaddles[i].flip(false, false);
		}
		recipeBoard = gameAtlases[5].findRegion("recipe_board");
		recipeBoard.flip(false, false);
		recipeHintRegion = gameAtlases[5].findRegion("recipe_hint");
		recipeHintRegion.flip(false, false);
		closeButton = gameAtlases[5].findRegion("close_btn");
		closeButton.flip(false, false);
		newIcon = gameAtlases[5].findRegion("new");
		newIcon.flip(false, false);
		ingredientIcons = new TextureRegion[13];
		for (i = 0; i < ingredientIcons.length; i++) {
			ingredientIcons[i] = gameAtlases[5].findRegion("ing" + i);
			ingredientIcons[i].flip(false, false);
		}

		doubleButton = charAtlas.findRegion("double_btn");
		doubleButton.flip(false, false);
		mainCharacterB = charAtlas.findRegion("main_characterb");
		mainCharacterB.flip(false, false);
		mainCharacterA = charAtlas.findRegion("main_charactera");
		mainCharacterA.flip(false, false);
		mainCharacterP = charAtlas.findRegion("main_characterp");
		mainCharacterP.flip(false, false);
		mainCharacterHeads = new TextureRegion[4];
		for (i = 0; i < mainCharacterHeads.length; i++) {
			mainCharacterHeads[i] = charAtlas.findRegion("main_characterh" + i);
			mainCharacterHeads[i].flip(false, false);
		}
		confetti = new TextureRegion[3];
		for (i = 0; i < confetti.length; i++) {
			confetti[i] = charAtlas.findRegion("confetti" + i);
			confetti[i].flip(false, false);
		}

		// Fills row 6 with the same head and body counts as rows 0 to 5, taken from the boss
		// atlas.
		for (i = 0; i < 5; i++) {
			characterHeads[6][i] = bossAtlas.findRegion("character6h" + i);
			characterHeads[6][i].flip(false, false);
		}
		for (i = 0; i < 3; i++) {
			characterBodies[6][i] = bossAtlas.findRegion("character6b" + i);
			characterBodies[6][i].flip(false, false);
		}

		hudBg = menuAtlas.findRegion("stage_bg");
		hudBg.flip(false, false);
		upgradeButton = menuAtlas.findRegion("upgrade_btn");
		upgradeButton.flip(false, false);
		recipeButton = menuAtlas.findRegion("recipe_btn");
		recipeButton.flip(false, false);
		ingredientButton = menuAtlas.findRegion("ingredient_btn");
		ingredientButton.flip(false, false);
		settingsButton = menuAtlas.findRegion("settings_btn");
		settingsButton.flip(false, false);
		freecoinsButton = menuAtlas.findRegion("freecoins_btn");
		freecoinsButton.flip(false, false);
		specialOfferButton = menuAtlas.findRegion("specialoffer_btn");
		specialOfferButton.flip(false, false);
		nextButton = menuAtlas.findRegion("next_btn");
		nextButton.flip(false, false);
		previousButton = menuAtlas.findRegion("previous_btn");
		previousButton.flip(false, false);
		scrollBar = menuAtlas.findRegion("scrollbar");
		scrollBar.flip(false, false);
		dialogBoard = menuAtlas.findRegion("dialog_board");
		dialogBoard.flip(false, false);
		stageButton = menuAtlas.findRegion("stage_btn");
		stageButton.flip(false, false);
		// This second assignment replaces the game atlas 7 "timer" set above, so clockIcon ends up
		// holding the menu atlas region.
		clockIcon = menuAtlas.findRegion("timer");
		clockIcon.flip(false, false);
		diamond = menuAtlas.findRegion("diamond");
		diamond.flip(false, false);
		coinStatus = menuAtlas.findRegion("coin_status");
		coinStatus.flip(false, false);
		diamondStatus = menuAtlas.findRegion("diamond_status");
		diamondStatus.flip(false, false);
		particles = new TextureRegion[7];
		for (i = 0; i < particles.length; i++) {
			particles[i] = menuAtlas.findRegion("particle" + i);
			particles[i].flip(false, false);
		}

		stage = cupboardAtlas.findRegion("stage");
		stage.flip(false, false);
		stageLocked = cupboardAtlas.findRegion("stage_locked");
		stageLocked.flip(false, false);
		itemBorder = cupboardAtlas.findRegion("item_border");
		itemBorder.flip(false, false);
		shadow = cupboardAtlas.findRegion("shadow");
		shadow.flip(false, false);
		detailPanel = cupboardAtlas.findRegion("detail_panel");
		detailPanel.flip(false, false);
		highscoreBox = cupboardAtlas.findRegion("highscore_box");
		highscoreBox.flip(false, false);
		valueBox = cupboardAtlas.findRegion("value_box");
		valueBox.flip(false, false);
		scoreIcon = cupboardAtlas.findRegion("score_icon");
		scoreIcon.flip(false, false);
		cupboardSprites = new Sprite[2];
		cupboardTextures = new Texture[2];
		// Each cupboard texture is tiled horizontally: wrap is Repeat along U and clamped along V,
		// and U runs from 0 to 30, so the image repeats 30 times across the sprite's width.
		for (i = 0; i < cupboardSprites.length; i++) {
			try {
				cupboardTextures[i] = ConfigLoader.loadTexture("cupboard" + i + ".png", Pixmap.Format.RGB888);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cupboardTextures[i].setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
			cupboardSprites[i] = new Sprite(cupboardTextures[i]);
			// The vertical flip swaps only V, so the setU and setU2 calls below are unaffected by
			// it.
			cupboardSprites[i].flip(false, true);
			cupboardSprites[i].setSize(932f, 433f);
			// Centring the 932 by 433 sprite at (714, 455) places it from x 248 to 1180 and from y
			// 238.5 to 671.5.
			cupboardSprites[i].setCenter(714f, 455f);
			cupboardSprites[i].setU(0f);
			cupboardSprites[i].setU2(30f);
		}
		bigStarLit = new TextureRegion[3];
		for (i = 0; i < bigStarLit.length; i++) {
			bigStarLit[i] = cupboardAtlas.findRegion("stars" + i);
			bigStarLit[i].flip(false, false);
		}
		bigStarEmpty = new TextureRegion[3];
		for (i = 0; i < bigStarEmpty.length; i++) {
			bigStarEmpty[i] = cupboardAtlas.findRegion("stars_empty" + i);
			bigStarEmpty[i].flip(false, false);
		}

		coinsBoard = shopAtlas.findRegion("coins_board");
		coinsBoard.flip(false, false);
		iapBorder = shopAtlas.findRegion("iap_border");
		iapBorder.flip(false, false);
		specialIcon = shopAtlas.findRegion("special_icon");
		specialIcon.flip(false, false);
		layerSelected = shopAtlas.findRegion("layer_selected");
		layerSelected.flip(false, false);
		rewardArrow = shopAtlas.findRegion("next_pointer");
		rewardArrow.flip(false, false);
		priceTag = shopAtlas.findRegion("price_tag");
		priceTag.flip(false, false);
		coins = new TextureRegion[4];
		for (i = 0; i < coins.length; i++) {
			coins[i] = shopAtlas.findRegion("coins" + i);
			coins[i].flip(false, false);
		}
		gems = new TextureRegion[5];
		for (i = 0; i < gems.length; i++) {
			gems[i] = shopAtlas.findRegion("gems" + i);
			gems[i].flip(false, false);
		}
		packs = new TextureRegion[2];
		for (i = 0; i < packs.length; i++) {
			packs[i] = shopAtlas.findRegion("pack" + i);
			packs[i].flip(false, false);
		}
		bonusIcons = new TextureRegion[4];
		for (i = 0; i < bonusIcons.length; i++) {
			bonusIcons[i] = shopAtlas.findRegion("message" + i);
			bonusIcons[i].flip(false, false);
		}
		rewardSlot = new TextureRegion[1];
		for (i = 0; i < rewardSlot.length; i++) {
			rewardSlot[i] = shopAtlas.findRegion("reward_border" + i);
			rewardSlot[i].flip(false, false);
		}

		// upgrades 6 and 10 reuse other regions, the last upgrades live in the second atlas
		upgradeIcons = new TextureRegion[13][4];
		// Only columns below GameState.getLevelSlots(i), and below 4, get icons; the rest
		// stay null. Row 11 takes only column 0 here; the rest of row 11 and all of row 12 come
		// from the second atlas below. Example: a count of 2 for upgrade 3 fills [3][0] and [3][1]
		// and leaves [3][2] and [3][3] null.
		for (i = 0; i < upgradeIcons.length - 1; i++) {
			for (int j = 0; j < 4; j++) {
				// Row 11 takes only column 0 in this loop because the upgrade0 atlas holds just
				// that one of its icons.
				if (j < GameState.getLevelSlots(i) && (i < 11 || j <= 0)) {
					if (i == 6) {
						// containers has four entries, so every column below 4 maps to one of
						// them.
						upgradeIcons[i][j] = containers[j];
					} else if (i == 10 && j > 0) {
						// Column 0 of row 10 is filled first in the same pass, so columns 1 to 3
						// can share it.
						upgradeIcons[i][j] = upgradeIcons[i][0];
					} else {
						upgradeIcons[i][j] = upgradeAtlases[0].findRegion("upgrade" + i + "c" + j);
						upgradeIcons[i][j].flip(false, false);
					}
				}
			}
		}
		smallNew = upgradeAtlases[0].findRegion("small_new");
		smallNew.flip(false, false);
		for (i = 11; i < upgradeIcons.length; i++) {
			for (int j = 0; j < 4; j++) {
				// The condition skips only [11][0], which the first loop already filled.
				if (j < GameState.getLevelSlots(i) && (i != 11 || j != 0)) {
					upgradeIcons[i][j] = upgradeAtlases[1].findRegion("upgrade" + i + "c" + j);
					upgradeIcons[i][j].flip(false, false);
				}
			}
		}
		// Uses screenSize, so the screen size has to be known before this point.
		createBlankTexture();
		loading = false;
	}

	// load bitmap fonts
	public static void loadFonts(boolean mainmenu) {
		// Uses the "_zh" file set for Chinese and the plain set for any other language. The three
		// extra fonts have no language variant.
		String lang = "";
		if (GameState.language.equals("zh")) {
			lang = "_zh";
		} else {
			lang = "";
		}
		BitmapFontLoader.BitmapFontParameter fontParam = new
				BitmapFontLoader.BitmapFontParameter();
		// Every font loaded here is flipped vertically as it loads.
		fontParam.flip = true;

		manager.load("data/font0" + lang + ".fnt", BitmapFont.class, fontParam);
		manager.load("data/font1" + lang + ".fnt", BitmapFont.class, fontParam);
		manager.load("data/font2" + lang + ".fnt", BitmapFont.class, fontParam);

		if (!mainmenu) {
			manager.load("data/font3.fnt", BitmapFont.class, fontParam);
			manager.load("data/font4.fnt", BitmapFont.class, fontParam);
			manager.load("data/fontl.fnt", BitmapFont.class, fontParam);
		}
		// Blocks until every queued font is ready, so the get calls below cannot fail for fonts
		// that have not finished loading.
		manager.finishLoading();

		mainFont = manager.get("data/font0" + lang + ".fnt", BitmapFont.class);
		// Only the texture of the font's first page gets linear filtering.
		mainFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
				.TextureFilter.Linear);
		font1 = manager.get("data/font1" + lang + ".fnt", BitmapFont.class);
		font1.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
				.TextureFilter.Linear);
		font2 = manager.get("data/font2" + lang + ".fnt", BitmapFont.class);
		font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
				.TextureFilter.Linear);
		if (!mainmenu) {
			font3 = manager.get("data/font3.fnt", BitmapFont.class);
			font3.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
					.TextureFilter.Linear);
			font4 = manager.get("data/font4.fnt", BitmapFont.class);
			font4.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
					.TextureFilter.Linear);
			fontLight = manager.get("data/fontl.fnt", BitmapFont.class);
			fontLight.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
					.TextureFilter.Linear);
		}

	}

	// language
	public static void loadLanguage(int part) {
		// Part 0 loads the main bundle, 1 the tutorial bundle and 2 the upgrade tutorial bundle.
		// Parts 1 and 2 both assign tutorialBundle, so only the latest is held. tutorialFont
		// loads only for Chinese and otherwise keeps its previous value. Each bundle uses a locale
		// built from GameState.language at call time.
		BitmapFontLoader.BitmapFontParameter fontParam = new
				BitmapFontLoader.BitmapFontParameter();
		fontParam.flip = true;
		// Each part queues its assets and then blocks in finishLoading, so the fields are set
		// before the method returns.
		if (part == 0) {
			manager.load("lang/lang", I18NBundle.class, new
					I18NBundleLoader
					.I18NBundleParameter(new Locale(GameState.language)));
			// load once to make bundle available
			manager.finishLoading();
			languageBundle = manager.get("lang/lang", I18NBundle.class);
		} else if (part == 1) {
			// font
			if (GameState.language.equals("zh")) {
				// Parts 1 and 2 both load the same Chinese tutorial font file, so either part can
				// supply tutorialFont.
				manager.load("data/fontt_zh.fnt", BitmapFont.class, fontParam);
			}
			manager.load("lang/tutorial", I18NBundle.class, new
					I18NBundleLoader
					.I18NBundleParameter(new Locale(GameState.language)));
			manager.finishLoading();
			// load once to make bundle available
			if (GameState.language.equals("zh")) {
				tutorialFont = manager.get("data/fontt_zh.fnt", BitmapFont.class);
				tutorialFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
						.TextureFilter.Linear);
			}
			tutorialBundle = manager.get("lang/tutorial", I18NBundle.class);
		} else if (part == 2) {
			// font
			if (GameState.language.equals("zh")) {
				manager.load("data/fontt_zh.fnt", BitmapFont.class, fontParam);
			}
			manager.load("lang/upgradeTutorial", I18NBundle.class, new
					I18NBundleLoader
					.I18NBundleParameter(new Locale(GameState.language)));
			manager.finishLoading();
			// load once to make bundle available
			if (GameState.language.equals("zh")) {
				tutorialFont = manager.get("data/fontt_zh.fnt", BitmapFont.class);
				tutorialFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture
						.TextureFilter.Linear);
			}
			tutorialBundle = manager.get("lang/upgradeTutorial", I18NBundle.class);
			Gdx.app.log(null, "loaded upgrade tutorial lang");
		}
	}

	/**
	 * Each part does nothing unless its bundle is loaded, so repeated calls change nothing. The
	 * Chinese tutorial font is released only along with a loaded tutorial bundle, and only while
	 * the language is still Chinese.
	 */
	public static void unloadLanguage(int part) {
		// Clearing the field before unloading leaves no field holding a bundle the manager has
		// released.
		if (part == 0) {
			if (manager.isLoaded("lang/lang", I18NBundle.class)) {
				languageBundle = null;
				manager.unload("lang/lang");
			}
		} else if (part == 1) {
			if (manager.isLoaded("lang/tutorial", I18NBundle.class)) {
				tutorialBundle = null;
				manager.unload("lang/tutorial");
				// The tutorial font is unloaded only together with the tutorial bundle, so
				// unloading part 0 never touches it.
				if (GameState.language.equals("zh")) {
					if (manager.isLoaded("data/fontt_zh.fnt",
							BitmapFont.class)) {
						manager.unload("data/fontt_zh.fnt");
						tutorialFont = null;
					}
				}
				Gdx.app.log(null, "unloaded tutorial lang");
			}
		} else if (part == 2) {
			if (manager.isLoaded("lang/upgradeTutorial", I18NBundle.class)) {
				tutorialBundle = null;
				manager.unload("lang/upgradeTutorial");
				if (GameState.language.equals("zh")) {
					if (manager.isLoaded("data/fontt_zh.fnt",
							BitmapFont.class)) {
						manager.unload("data/fontt_zh.fnt");
						tutorialFont = null;
					}
				}
				Gdx.app.log("Assets", "unloaded upgrade tutorial lang");
			}
		}
	}

	/**
	 * Creates all eighteen sound effects and both music tracks straight from internal files,
	 * outside the manager. The libGDX Sound class holds decoded audio for short effects, and Music
	 * streams the two looping tracks. disposeAssets part 0 disposes all of them.
	 */
	public static void loadSounds() {
		// game sound
		cashInSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/cash_in.ogg"));
		completeSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/complete.ogg"));
		buttonSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/button.ogg"));
		scrollSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/scroll.ogg"));
		coinSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/coin.ogg"));
		breakSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/break.ogg"));
		dropSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/drop.ogg"));
		starSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/star.ogg"));
		starlSound= Gdx.audio.newSound(Gdx.files.internal("data/sounds/starl.ogg"));
		trashSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/trash.ogg"));
		rewardSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/reward.ogg"));
		timesUpSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/timesup.ogg"));
		enterSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/enter.ogg"));
		correctSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/correct.ogg"));
		phoneSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/phone.ogg"));
		downSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/down.ogg"));
		waterSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/water.ogg"));
		winSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/win.ogg"));

		musicLoop = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/music_loop.ogg"));
		music2Loop = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/music2_loop.ogg"));
	}

	/**
	 * Loads the atlas for the start screen, chooses the title region for the current language,
	 * then loads the main language bundle. GameState.language must be set before this call,
	 * because both the title choice and the bundle locale read it.
	 */
	public static void loadStartup() {

		// loading menu image assets
		try {
			startupAtlas = new TextureAtlas(ConfigLoader
					.loadAtlas("startup_pack"));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mainBg = startupAtlas.findRegion("mainbg");
		mainBg.flip(false, false);
		if (GameState.language.equals("zh")) {
			// Chinese uses a separate title region, "title_zh"; every other language shares
			// "title".
			titleImage = startupAtlas.findRegion("title_zh");
			titleImage.flip(false, false);
		} else {
			titleImage = startupAtlas.findRegion("title");
			titleImage.flip(false, false);
		}

		// Loads the main language bundle through the manager and blocks until languageBundle is
		// set.
		loadLanguage(0);
	}
}
