/*
 * Runs the menu screen shown between stages: a paged map of 200 stages and three card lists for
 * upgrades, ingredients and recipes, all scrolled by one ScrollPanel that is rebuilt on each mode
 * switch. A cash shop, several dialogs, a reward popup and a tutorial that runs once are layered
 * above the lists. The constructor reads GameState to decide which dialogs, tutorial and counter
 * values start visible, then registers the screen as the input processor. touchUp walks the open
 * layers from top to bottom and lets the first one that applies consume the tap, while touchDown
 * and touchDragged reach the ScrollPanel only when no layer is open. render draws the active list,
 * the HUD and then the overlays in stacking order; it is also where stars land, counters roll and
 * the delayed screen switch fires once actionDeadline has passed. State is shared through boolean
 * flags on this object and static fields on GameState, so a flag set in touchUp takes effect on
 * the next render.
 */
package com.evrofen.sushifever.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.Mascot;
import com.evrofen.sushifever.PlatformBridge;
import com.evrofen.sushifever.RecipeBook;
import com.evrofen.sushifever.ScrollPanel;
import com.evrofen.sushifever.ShopItem;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.SpriteEffect;
import com.evrofen.sushifever.ViewProvider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GameScreen implements Screen, InputProcessor {
    /**
     * Values of pendingAction read by openNextScreen; ACTION_NONE, or any value not matched there,
     * makes it do nothing. ACTION_STAGE_TO_SCORE is the value the play button sets in touchUp.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_STAGE_TO_TITLE = 2;
    private static final int ACTION_STAGE_TO_SCORE = 3;

    /**
     * Shop tab buttons down the left edge at y 240, 360 and 480. selectTab rebuilds all three on
     * every call, and while the shop is open touchUp tests them to switch tabs.
     */
    private ShopItem tabOneButton;
    private ShopItem tabTwoButton;
    private ShopItem tabThreeButton;
    /**
     * Position of the tutorial's animated finger. It is set from the target button's getX() and
     * getY() plus 35 each time tutorialPointing is switched on, and render draws the finger there.
     */
    private Vector2 touchPoint;
    /**
     * Scratch string shared by nearly every text draw in render and by the cost labels; each draw
     * assigns it before use, so no value carries meaning from one draw to the next.
     */
    private String text;
    private GlyphLayout textLayout;
    /**
     * Language picker in the settings dialog. Entry 0 shows the current language and toggles
     * languageListOpen; entry 1 shows the other language and is only tested while the list is
     * open. Both are rebuilt whenever settings open.
     */
    private ShopItem[] languageButtons;
    private boolean languageListOpen;
    /**
     * Labels for languageButtons in the same order. Choosing entry 1 swaps the two, so entry 0
     * always names the language that is now active.
     */
    private String[] languageNames;
    /**
     * burstEffect and glowEffect are drawn behind and in front of the reward popup. They stay null
     * until render calls initEffects, and touchUp nulls them again when the popup is dismissed.
     */
    private SpriteEffect burstEffect;
    private SpriteEffect glowEffect;
    /**
     * Marks the card of the last purchase. Each list rebuild sets it to null so a stamp never
     * shows on a list it was not made for.
     */
    private SpriteEffect stampEffect;
    /**
     * Card index whose x position stampEffect follows while the list scrolls; set by a purchase at
     * the same moment as stampEffect.
     */
    private int highlightIndex;
    /**
     * Recipe index shown on the recipe detail board; it selects the price, the name key S + index
     * and the sushi image at index + 1.
     */
    private int selectedIndex;
    /**
     * Zero-based stage index opened in the stage detail panel. Tapping play copies it to
     * GameState.selected and passes it to StageScreen.
     */
    private int selectedStage;
    /**
     * Card borders for the 45 recipes, built only when recipe mode opens and set to null by every
     * other mode switch.
     */
    private ShopItem[] recipeButtons;
    /**
     * First visible page of the stage map, saved when the map is left for one of the card lists
     * and restored by the stage button.
     */
    private int savedScroll;
    /**
     * Buy or details button of each card, sized per mode: 13 for ingredients,
     * GameState.levels.length for upgrades and 45 for recipes. The index matches the card index in
     * the list.
     */
    private ShopItem[] slotButtons;
    /**
     * Buy buttons of the open shop tab: four for the coin and gem tabs, two for the pack tab. The
     * index i maps to a product id in touchUp.
     */
    private ShopItem[] priceButtons;
    /**
     * Settings toggles, recreated with the on or off icon after every change so their picture
     * follows the SoundManager flags.
     */
    private ShopItem musicToggle;
    private ShopItem soundToggle;
    /**
     * Set when the star landing would make the next page button blink while the reward popup is
     * about to open; touchUp turns the blink on when that popup is dismissed.
     */
    private boolean pendingLevelUp;
    /**
     * fadingIn runs the overlay from opaque to clear and switches itself off at 0. fadingOut runs
     * it to opaque and stays set, so the screen remains covered until the switch.
     */
    private boolean fadingIn;
    private boolean fadingOut;
    /**
     * Opacity of the full-screen blankTexture overlay drawn by updateFade: 1 covers the screen, 0
     * leaves it visible.
     */
    private float fadeAlpha;
    /**
     * Short effects spawned by purchases and landing stars. render draws every entry each frame,
     * newest first.
     */
    private ArrayList<SpriteEffect> flyingEffects;
    /**
     * Which card list is shown. The switching code leaves at most one of the three set; all false
     * means the stage map is shown.
     */
    private boolean upgradeMode;
    private boolean recipeMode;
    private boolean ingredientMode;
    /**
     * Detail overlay for the tapped item: the recipe board when recipeMode is set, otherwise the
     * stage panel with the play button.
     */
    private boolean detailOpen;
    /**
     * Active cash shop tab: coins, gems and packs. Any of them set means the shop covers the
     * screen and touchUp skips the map and card handling.
     */
    private boolean tab0Active;
    private boolean tab1Active;
    private boolean tab2Active;
    /**
     * Each of these flags opens one dialog; touchUp, keyUp and render test them before the map, so
     * while one is set the map ignores taps.
     */
    private boolean settingsOpen;
    private boolean promoOpen;
    private boolean rateOpen;
    private boolean rateThanked;
    private boolean exitOpen;
    private boolean confirmed;
    private int spareCount;
    /**
     * Stars picked in the rate dialog: 0 when none was tapped, otherwise 1 to 5.
     */
    private short ratingChoice;
    private RecipeBook recipePanel;
    private Mascot mascot;
    /**
     * x position of the mascot on the stage detail panel. Opening a stage sets it to -100, and
     * render raises it towards 200.
     */
    private float mascotSlide;
    /**
     * x of the card being drawn, recomputed in every render loop as stageMap.offset + 431 + i *
     * 285.
     */
    private int drawX;
    private boolean locked;
    /**
     * The delayed screen switch. touchUp sets pendingAction and a deadline on the
     * TimeUtils.millis() clock, and render calls openNextScreen once the deadline has passed; a
     * deadline of 0 means no switch is pending.
     */
    private int pendingAction;
    private long actionDeadline;
    /**
     * Counts down at 20 units a second while stars land: 12 makes the first star wait 0.6 s, and
     * the reset to 8 puts 0.4 s between later stars.
     */
    private float starCountdown;
    /**
     * Holds the reward popup back after the last star lands. It is set to 3 and drops by 10 a
     * second, so the popup waits 0.3 s.
     */
    private float bonusTimer;
    /**
     * 0 when no tutorial runs; otherwise the tutorial step from 1 to 6, advanced only by taps in
     * touchUp.
     */
    private int tutorialStep;
    /**
     * Formats the seconds of a stage time with at least two digits, so 125 seconds shows as 2:05.
     */
    private NumberFormat timeFormat;
    private String versionText;
    /**
     * Store prices use two decimals, for example 4.99, while the currencies listed in render use
     * wholeFormat and show 1,200 with no decimals.
     */
    private DecimalFormat moneyFormat;
    private DecimalFormat wholeFormat;
    /**
     * Screen host; its platform field may be null and is checked before every use in this class.
     */
    ViewProvider game;
    /**
     * Stars still to fly into the selected stage. While above 0, all touch input is refused and
     * the rate dialog and reward popup are held back.
     */
    private int starsToLand;
    /**
     * Timer for the finger animation, wrapped back to 0 each second.
     */
    private float tutorialTimer;
    /**
     * Whether the current tutorial step shows the finger. The first tap of a pointing step only
     * sets it, and only a tap on the target button then advances the step.
     */
    private boolean tutorialPointing;
    /**
     * Five rating stars, created in the constructor only when the rate dialog opens, otherwise
     * null. They are read only while rateOpen and GameState.showedRate hold.
     */
    private ShopItem[] starButtons;
    /**
     * Rate dialog buttons. confirmButton and cancelButton are also rebuilt for the promo and exit
     * dialogs, so whichever dialog opened last decides their look and position.
     */
    private ShopItem noThanksButton;
    private ShopItem confirmButton;
    private ShopItem cancelButton;
    private SpriteEffect confettiEffect;
    /**
     * Counter values. target* is where the HUD counters head and displayed* is what they show now;
     * render moves the displayed values towards the targets each frame.
     */
    private int targetCoins;
    private int targetGems;
    private int displayedCoins;
    private int displayedGems;
    /**
     * Batch owned by this screen. Every draw in render goes through it, and hide frees it on the
     * next frame.
     */
    private SpriteBatch batch;
    private int levelCount;
    /**
     * The one scrolling panel of the current mode. Its offset places every card and stage cell,
     * and switching mode replaces it with a new panel.
     */
    private ScrollPanel stageMap;
    /**
     * HUD coin and gem counters. Tapping them in touchUp opens the coin or gem shop tab.
     */
    private ShopItem coinIcon;
    private ShopItem gemIcon;
    private ShopItem upgradeButton;
    private ShopItem ingredientButton;
    private ShopItem recipeButton;
    private ShopItem stageButton;
    private ShopItem settingsButton;
    private ShopItem promoButton;
    private ShopItem extraButton;
    private ShopItem playButton;
    /**
     * Two close buttons: detailCloseButton closes the recipe board, while closeButton serves the
     * stage detail panel, the shop and the settings dialog at the positions render gives it.
     */
    private ShopItem detailCloseButton;
    private ShopItem closeButton;
    /**
     * OK button shared by the message dialog and the rate dialog's thank-you state.
     */
    private ShopItem messageOkButton;
    private ShopItem nextPageButton;
    private ShopItem prevPageButton;
    /**
     * Number of stages on the map, and the size of stageButtons; the render loops and the stage
     * taps in touchUp run over all of them.
     */
    private int stageCount;
    private ShopItem[] stageButtons;

    /**
     * starsToLand is the number of stars still to land on the selected stage; showFade starts the
     * screen behind a fully opaque overlay.
     */
    public GameScreen(ViewProvider game, int starsToLand, boolean showFade) {
        // fadingIn always starts true, so every new screen runs updateFade; showFade only decides
        // whether it starts opaque.
        this.fadingIn = true;
        this.fadingOut = false;
        this.fadeAlpha = 1f;
        this.flyingEffects = new ArrayList<>();
        this.upgradeMode = false;
        this.recipeMode = false;
        this.ingredientMode = false;
        this.detailOpen = false;
        this.tab0Active = false;
        this.tab1Active = false;
        this.tab2Active = false;
        this.settingsOpen = false;
        this.promoOpen = false;
        this.rateOpen = false;
        this.rateThanked = false;
        this.exitOpen = false;
        this.confirmed = false;
        this.spareCount = 0;
        this.ratingChoice = 0;
        this.recipePanel = new RecipeBook();
        this.mascot = new Mascot(true);
        this.mascotSlide = 0;
        this.drawX = 0;
        this.locked = false;
        this.pendingAction = ACTION_NONE;
        this.actionDeadline = 0;
        this.starCountdown = 12;
        this.bonusTimer = 0;
        this.tutorialStep = 0;
        this.timeFormat = NumberFormat.getInstance();
        this.versionText = "";
        this.moneyFormat = new DecimalFormat("#,##0.00");
        this.wholeFormat = new DecimalFormat("#,##0");
        this.game = game;
        this.starsToLand = starsToLand;
        // With showFade false the fade lasts one frame: updateFade sees 0 - deltaTime is not above
        // 0, clears fadingIn and keeps the alpha at 0.
        if (showFade) {
            this.fadeAlpha = 1f;
        } else {
            this.fadeAlpha = 0f;
        }
        PlatformBridge platform = game.platform;
        if (platform != null) {
            this.versionText = platform.getVersion();
        }
        // Starts the menu music each time this screen is built.
        SoundManager.playMusic(0);
        // upgrade tutorial runs once, after the first stage has a score
        if (GameState.scores[0] > 0 && !GameState.upgradeTutorial && GameState.ingredientLevels[2] == 0) {
            this.tutorialStep = 1;
            this.tutorialTimer = 0;
            this.tutorialPointing = false;
            Assets.loadLanguage(2);
        }
        // By operator precedence this reads: not dismissed with selected at 9 or above, or
        // dismissed with selected at 19 or above. It only applies after a play that still has
        // stars to land and while no rating was given.
        if (this.starsToLand > 0 && !GameState.rated && (!GameState.dismissed && GameState.selected >= 9 || GameState.dismissed && GameState.selected >= 19)) {
            int level = GameState.selected;
            // Every stage index divisible by 5, and the last index 199, can open the dialog after
            // a three-star result. Example: selected 15 with 3 stars opens it; selected 16 does
            // not.
            if ((level % 5 == 0 || level == 199) && GameState.stageStars[GameState.selected] == 3) {
                this.rateOpen = true;
                this.starButtons = new ShopItem[5];
                for (int i = 0; i < this.starButtons.length; i++) {
                    this.starButtons[i] = new ShopItem(0, 0, true, Assets.starEmpty[1], true);
                    this.starButtons[i].setScale(1.3f);
                }
            }
        }
        // The three rate dialog buttons sit in a row at x 390, 640 and 890 on y 550; render labels
        // them no thanks, rate and later.
        if (this.rateOpen) {
            this.noThanksButton = new ShopItem(390, 550, true, Assets.buttons[0], true);
            this.noThanksButton.setScale(0.9f);
            this.confirmButton = new ShopItem(640, 550, true, Assets.buttons[0], true);
            this.confirmButton.setScale(0.9f);
            this.cancelButton = new ShopItem(890, 550, true, Assets.buttons[0], true);
            this.cancelButton.setScale(0.9f);
        }
        // Created once per screen and drawn every frame in render.
        this.confettiEffect = new SpriteEffect(640, 360, 640, 360, 50, 29);
        // One gem is owed per full ten counted by getFreeDiamonds beyond what was already paid.
        // With a count of 25 and gemsClaimed 1, 25 / 10 = 2 > 1, so pendingReward becomes 25 - 10 = 15
        // and gameCount 1 marks the popup as this kind.
        if (GameState.getFreeDiamonds() > 0 && GameState.getFreeDiamonds() / 10 > GameState.gemsClaimed) {
            GameState.pendingReward = GameState.getFreeDiamonds() - GameState.gemsClaimed * 10;
            GameState.gameCount = 1;
        }
        // The totals already include any pending reward, so that amount is taken back out here and
        // the counters start without it. Example: an unlocked pendingReward of 45000 is at least
        // 1000, so 45,000 coins are subtracted; touchUp adds them back when the popup is dismissed
        // and the counter rolls up.
        this.targetCoins = GameState.totalCoins();
        this.targetGems = GameState.totalDiamonds();
        // a pending reward is shown first and only credited to the counters when dismissed
        if (GameState.pendingReward > 0) {
            // Locked rewards use a threshold of 10 instead of 1000: below 10 they are gems, from
            // 10 up coins. touchUp and render split them the same way.
            if (GameState.locked) {
                if (GameState.pendingReward < 10) {
                    this.targetGems -= GameState.pendingReward;
                } else {
                    this.targetCoins -= GameState.pendingReward;
                }
            } else if (GameState.pendingReward == 30015) {
                this.targetGems -= 15;
                this.targetCoins -= 30000;
            } else if (GameState.pendingReward == 80030) {
                this.targetGems -= 30;
                this.targetCoins -= 80000;
            } else if (GameState.pendingReward < 1000) {
                this.targetGems -= GameState.pendingReward;
            } else {
                this.targetCoins -= GameState.pendingReward;
            }
        }
        // Starting with displayed equal to target means the counters do not roll on the first
        // frame.
        this.displayedCoins = this.targetCoins;
        this.displayedGems = this.targetGems;
        // With at least two integer digits, 5 seconds formats as 05, so render's minutes:seconds
        // text reads 1:05 and not 1:5.
        timeFormat.setMinimumIntegerDigits(2);
        this.batch = new SpriteBatch();
        // From here on the input methods below receive all touches and keys; setCatchBackKey keeps
        // the BACK key from leaving the app, so keyUp can handle it.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        this.levelCount = 19;
        // The fifth argument, 1000, is the same figure render adds per page when placing stage
        // cells, so one page of ten stages spans 1000 units of offset.
        this.stageMap = new ScrollPanel(244, 215, 944, 435, 1000, 1, 0, false);
        for (int i = 1; i <= this.levelCount; i++) {
            this.stageMap.addItem(i, "", "", null, null);
        }
        this.coinIcon = new ShopItem(460, 40, true, Assets.coinStatus, false);
        this.gemIcon = new ShopItem(650, 40, true, Assets.diamondStatus, false);
        this.upgradeButton = new ShopItem(110, 290, true, Assets.upgradeButton, true);
        this.ingredientButton = new ShopItem(110, 410, true, Assets.ingredientButton, true);
        this.recipeButton = new ShopItem(110, 530, true, Assets.recipeButton, true);
        this.stageButton = new ShopItem(110, 170, true, Assets.stageButton, true);
        this.settingsButton = new ShopItem(1200, 60, true, Assets.settingsButton, true);
        this.promoButton = new ShopItem(1080, 64, true, Assets.freecoinsButton, true);
        this.extraButton = new ShopItem(1200, 184, true, Assets.specialOfferButton, true);
        this.playButton = new ShopItem(640, 625, true, Assets.buttons[0], Assets.playIcon, true);
        this.detailCloseButton = new ShopItem(960, 140, true, Assets.closeButton, true);
        this.closeButton = new ShopItem(960, 140, true, Assets.closeButton2, true);
        this.messageOkButton = new ShopItem(640, 550, true, Assets.buttons[0], Assets.okIcon, true);
        // Opens on the page of the last played stage: selected 37 gives page 3. With nothing
        // selected, stage 199 or higher snaps to 19, otherwise the page of the highest unlocked
        // stage, for example stage 42 gives page 4.
        if (GameState.selected >= 0) {
            this.stageMap.snapTo(GameState.selected / 10);
        } else if (GameState.stage >= 199) {
            this.stageMap.snapTo(19);
        } else {
            this.stageMap.snapTo(GameState.stage / 10);
        }
        this.nextPageButton = new ShopItem(1190, 440, true, Assets.nextButton, true);
        this.prevPageButton = new ShopItem(240, 440, true, Assets.previousButton, true);
        // All 200 stage buttons get the size of the Assets.stage region and a placeholder
        // position; render places each one with drawAt and hides those outside the visible range.
        this.stageCount = 200;
        this.stageButtons = new ShopItem[200];
        for (int i = 0; i < this.stageCount; i++) {
            if (GameState.stage >= i) {
                this.stageButtons[i] = new ShopItem(0, 0, Assets.stage.getRegionWidth(), Assets.stage.getRegionHeight(), true, false);
            } else {
                this.stageButtons[i] = new ShopItem(0, 0, Assets.stage.getRegionWidth(), Assets.stage.getRegionHeight(), true, false);
            }
        }
        this.pendingAction = ACTION_NONE;
        // daily reset when the stored day lies before today
        Calendar gameTime = Calendar.getInstance();
        gameTime.setTimeInMillis(GameState.watchDate);
        gameTime.set(Calendar.HOUR_OF_DAY, 0);
        gameTime.set(Calendar.MINUTE, 0);
        gameTime.set(Calendar.SECOND, 0);
        gameTime.set(Calendar.MILLISECOND, 0);
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        if (gameTime.getTime().compareTo(currentTime.getTime()) < 0) {
            // The new stored day is today, so the reset runs at most once per calendar day.
            GameState.watchDate = System.currentTimeMillis();
            // videosWatched is the step reached in the daily video rewards; the video dialog highlights
            // that slot.
            GameState.videosWatched = 0;
            // The reset is saved before the remote settings are fetched.
            this.saveGame();
            if (platform != null) {
                platform.fetchRemoteSettings();
            }
        }
    }

    /**
     * Builds the two reward popup effects and plays the popup sound. render calls it when
     * burstEffect is null, so a popup starts its effects once until touchUp clears them.
     */
    private void initEffects() {
        this.burstEffect = new SpriteEffect(640, 360, 640, 360, 8, 6);
        this.glowEffect = new SpriteEffect(640, 360, 640, 360, 8, 4);
        SoundManager.playSound(9);
    }

    /**
     * Performs the screen switch chosen in touchUp. ACTION_STAGE_TO_SCORE opens StageScreen for
     * selectedStage and ACTION_STAGE_TO_TITLE opens TitleScreen; any other value leaves this
     * screen in place.
     */
    private void openNextScreen() {
        switch (pendingAction) {
        case ACTION_STAGE_TO_SCORE:
            this.game.setScreen(new StageScreen(this.game, this.selectedStage));
            break;
        case ACTION_STAGE_TO_TITLE:
            this.game.setScreen(new TitleScreen(this.game));
            break;
        default:
            break;
        }
    }

    /**
     * Centres the texture on (x, y) using integer halves: a 101-wide texture at x 640 starts at
     * 590.
     */
    private void drawCentered(Texture texture, int x, int y) {
        this.batch.draw(texture, (x - texture.getWidth() / 2), (y - texture.getHeight() / 2));
    }

    /**
     * Like drawScaled, but with separate x and y scales; the rotation is about the region centre,
     * in degrees as SpriteBatch takes it. render uses it to stretch the stage shadows sideways
     * only.
     */
    private void drawScaledCentered(TextureRegion texture, int x, int y, float scaleX, float scaleY, int angle) {
        this.batch.draw(texture, (x - texture.getRegionWidth() / 2), (y - texture.getRegionHeight() / 2), texture.getRegionWidth() / 2, texture.getRegionHeight() / 2, texture.getRegionWidth(), texture.getRegionHeight(), scaleX, scaleY, angle);
    }

    /**
     * Draws a region centred on (x, y), scaled and rotated about its own centre, so scaling grows
     * it evenly in all directions. Most images in render go through this helper.
     */
    private void drawScaled(TextureRegion texture, int x, int y, float scale, int angle) {
        this.batch.draw(texture, (x - texture.getRegionWidth() / 2), (y - texture.getRegionHeight() / 2), texture.getRegionWidth() / 2, texture.getRegionHeight() / 2, texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, angle);
    }

    /**
     * Unlike drawScaled, y is offset by the full getRegionHeight() and the pivot sits at getRegionHeight(), so y marks the
     * bottom edge, not the centre.
     */
    private void drawBottomCentered(TextureRegion texture, float x, float y, float scale, float angle) {
        this.batch.draw(texture, (x - texture.getRegionWidth() / 2), (y - texture.getRegionHeight()), texture.getRegionWidth() / 2, texture.getRegionHeight(), texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, angle);
    }

    /**
     * Draws the overlay at the current alpha first, then steps the alpha for the next frame. Fade
     * in loses 1 per second and ends at 0 in one second, clearing fadingIn. Fade out gains 2 per
     * second and reaches full cover in 0.5 s, well inside the 600 ms that touchUp waits before the
     * screen switch.
     */
    private void updateFade(float deltaTime, boolean isFadeIn) {
        this.batch.setColor(1f, 1f, 1f, this.fadeAlpha);
        this.drawCentered(Assets.blankTexture, 640, 360);
        if (isFadeIn) {
            if (this.fadeAlpha - 1f * deltaTime > 0f) {
                this.fadeAlpha -= 1f * deltaTime;
            } else {
                this.fadingIn = false;
                this.fadeAlpha = 0f;
            }
        } else if (this.fadeAlpha + deltaTime * 2f < 1f) {
            this.fadeAlpha += deltaTime * 2f;
        } else {
            this.fadeAlpha = 1f;
        }
        this.batch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Writes GameState with the platform's native info, or with null when no platform is set;
     * every purchase, reward and reset in this class saves through here.
     */
    private void saveGame() {
        PlatformBridge platform = game.platform;
        if (platform != null) {
            GameState.saveGame(platform.getNativeInfo());
        } else {
            GameState.saveGame(null);
        }
    }

    /**
     * Opens the shop on a tab: 0 coins, 1 gems, 2 packs. Every call rebuilds the tab buttons and
     * the price buttons. Coin and gem tabs get four buttons at x 288, 528, 768 and 1008. The pack
     * tab gets two, moved right by 240 to x 528 and 768 so the pair sits in the middle.
     */
    private void selectTab(int tabIndex) {
        SoundManager.playSound(1);
        if (tabIndex == 0) {
            this.tab0Active = true;
            this.tab1Active = false;
            this.tab2Active = false;
            this.tabOneButton = new ShopItem(100, 240, true, Assets.layerSelected, false);
            this.tabTwoButton = new ShopItem(100, 360, true, Assets.layerSelected, false);
            this.tabThreeButton = new ShopItem(100, 480, true, Assets.layerSelected, false);
            this.priceButtons = new ShopItem[4];
            for (int i = 0; i < 4; i++) {
                this.priceButtons[i] = new ShopItem(288 + i * 240, 555, true, Assets.buttons[0], true);
                this.priceButtons[i].setScale(0.65f);
            }
        } else if (tabIndex == 1) {
            this.tab0Active = false;
            this.tab1Active = true;
            this.tab2Active = false;
            this.tabOneButton = new ShopItem(100, 240, true, Assets.layerSelected, false);
            this.tabTwoButton = new ShopItem(100, 360, true, Assets.layerSelected, false);
            this.tabThreeButton = new ShopItem(100, 480, true, Assets.layerSelected, false);
            this.priceButtons = new ShopItem[4];
            for (int i = 0; i < 4; i++) {
                this.priceButtons[i] = new ShopItem(288 + i * 240, 555, true, Assets.buttons[0], true);
                this.priceButtons[i].setScale(0.65f);
            }
        } else {
            this.tab0Active = false;
            this.tab1Active = false;
            this.tab2Active = true;
            this.tabOneButton = new ShopItem(100, 240, true, Assets.layerSelected, false);
            this.tabTwoButton = new ShopItem(100, 360, true, Assets.layerSelected, false);
            this.tabThreeButton = new ShopItem(100, 480, true, Assets.layerSelected, false);
            this.priceButtons = new ShopItem[2];
            for (int i = 0; i < 2; i++) {
                this.priceButtons[i] = new ShopItem(288 + i * 240 + 240, 555, true, Assets.buttons[0], true);
                this.priceButtons[i].setScale(0.65f);
            }
        }
    }

    /**
     * Switches to the 13 ingredient cards. The scroll position is saved only when leaving the
     * stage map, so moving between card lists keeps the map page saved earlier. The buttons start
     * at x -200, off the panel, until render places them with drawAt.
     */
    private void setupIngredients() {
        if (!this.recipeMode && !this.upgradeMode && !this.ingredientMode) {
            this.savedScroll = this.stageMap.getFirstVisibleIndex();
        }
        this.recipeMode = false;
        this.upgradeMode = false;
        this.ingredientMode = true;
        // The panel spacing 285 is the same figure render multiplies the card index by, so card i
        // sits at offset + 431 + i * 285.
        this.stageMap = new ScrollPanel(244, 215, 944, 435, 285, 3, 0, false);
        for (int i = 1; i <= 13; i++) {
            this.stageMap.addItem(i, "", "", null, null);
        }
        this.recipeButtons = null;
        this.slotButtons = new ShopItem[13];
        for (int i = 0; i < this.slotButtons.length; ++i) {
            this.slotButtons[i] = new ShopItem(-200, 0, true, Assets.buttons[0], true);
            this.slotButtons[i].setScale(0.7f);
        }
        this.stampEffect = null;
    }

    /**
     * Any messageId above 0 opens the message dialog with key msg + messageId.
     */
    private void setMessage(int messageId) {
        GameState.messageId = (short) messageId;
    }

    /**
     * Switches to the upgrade cards, one per GameState.levels entry, in the same way as
     * setupIngredients. upgradeMode is set only after the panel and buttons exist.
     */
    private void setupUpgrades() {
        if (!this.recipeMode && !this.upgradeMode && !this.ingredientMode) {
            this.savedScroll = this.stageMap.getFirstVisibleIndex();
        }
        this.recipeMode = false;
        this.ingredientMode = false;
        this.stageMap = new ScrollPanel(244, 215, 944, 435, 285, 3, 0, false);
        for (int i = 1; i <= GameState.levels.length; i++) {
            this.stageMap.addItem(i, "", "", null, null);
        }
        this.recipeButtons = null;
        this.slotButtons = new ShopItem[GameState.levels.length];
        for (int i = 0; i < this.slotButtons.length; i++) {
            this.slotButtons[i] = new ShopItem(0, 0, true, Assets.buttons[0], true);
            this.slotButtons[i].setScale(0.7f);
        }
        this.upgradeMode = true;
        this.stampEffect = null;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // The screen point is unprojected into the virtual coordinates render draws in, and
        // scrollOffset is subtracted because render translates the whole batch by that amount.
        Vector3 touchPos = new Vector3();
        touchPos.set(x, y, 0f);
        Assets.camera.unproject(touchPos, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int touchX = (int) touchPos.x;
        int touchY = (int) touchPos.y;
        touchY -= (int) Assets.scrollOffset;
        // Any open layer, pending landing or waiting state blocks the press, so a drag can only
        // start on the bare list.
        if (tutorialStep > 0 ||
                detailOpen ||
                settingsOpen ||
                rateOpen ||
                tab0Active ||
                tab1Active ||
                tab2Active ||
                promoOpen ||
                exitOpen ||
                GameState.rewardWaiting > 0 ||
                GameState.messageId > 0 ||
                GameState.pendingReward > 0 ||
                starsToLand > 0) {
            return false;
        }
        // Only the scroll panel receives presses; buttons react on release in touchUp.
        this.stageMap.touchDown(touchX, touchY);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        Vector3 touchPos = new Vector3();
        touchPos.set(x, y, 0f);
        Assets.camera.unproject(touchPos, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int touchX = (int) touchPos.x;
        int touchY = (int) touchPos.y;
        touchY -= (int) Assets.scrollOffset;
        // While stars land or a video is awaited, taps are ignored completely, including the
        // reward popup.
        if (this.starsToLand > 0 || GameState.rewardWaiting > 0) {
            return false;
        }
        // An open reward popup takes the first tap anywhere, credits the amount the constructor
        // held back and closes itself.
        if (GameState.pendingReward > 0) {
            if (GameState.locked) {
                if (GameState.pendingReward < 10) {
                    targetGems += GameState.pendingReward;
                } else {
                    targetCoins += GameState.pendingReward;
                }
                GameState.locked = false;
            } else if (GameState.gameCount == 1) {
                GameState.gameCount = 0;
                this.targetGems += GameState.pendingReward;
                GameState.gemsClaimed = GameState.getFreeDiamonds() / 10;
                GameState.savePreferences();
            } else if (GameState.pendingReward == 30015) {
                this.targetGems += 15;
                this.targetCoins += 30000;
            } else if (GameState.pendingReward == 80030) {
                this.targetGems += 30;
                this.targetCoins += 80000;
            } else if (GameState.pendingReward < 1000) {
                this.targetGems += GameState.pendingReward;
            } else {
                this.targetCoins += GameState.pendingReward;
            }
            // pendingReward is cleared before saving, so the reward is credited once and does not reopen
            // on the next screen.
            GameState.pendingReward = 0;
            this.saveGame();
            this.burstEffect = null;
            this.glowEffect = null;
            // Turns on the blink that the star landing put off while this popup was due.
            if (this.pendingLevelUp) {
                this.pendingLevelUp = false;
                this.nextPageButton.setBlinking(true);
            }
            return false;
        }
        // Any other tap stops the next page button from blinking.
        if (this.nextPageButton != null && this.nextPageButton.isBlinking()) {
            this.nextPageButton.setBlinking(false);
        }
        // While the tutorial runs it takes every tap. Steps 1, 4 and 6 advance on any tap. Steps
        // 2, 3 and 5 first show the finger, then wait for a tap on their target button.
        if (this.tutorialStep > 0) {
            if (this.tutorialStep == 1) {
                this.tutorialStep = 2;
            } else if (this.tutorialStep == 2) {
                if (!this.tutorialPointing) {
                    this.tutorialPointing = true;
                    this.touchPoint = new Vector2(this.upgradeButton.getX() + 35, this.upgradeButton.getY() + 35);
                } else if (this.upgradeButton.contains(touchX, touchY)) {
                    this.setupUpgrades();
                    this.tutorialPointing = false;
                    this.tutorialStep = 3;
                }
            } else if (this.tutorialStep == 3) {
                if (!this.tutorialPointing) {
                    this.tutorialPointing = true;
                    this.touchPoint = new Vector2(this.ingredientButton.getX() + 35, this.ingredientButton.getY() + 35);
                } else if (this.ingredientButton.contains(touchX, touchY)) {
                    this.setupIngredients();
                    this.tutorialPointing = false;
                    this.tutorialStep = 4;
                }
            } else if (this.tutorialStep == 4) {
                this.tutorialStep = 5;
            } else if (this.tutorialStep == 5) {
                if (!this.tutorialPointing) {
                    this.tutorialPointing = true;
                    // The tutorial's third ingredient card, index 2, is the buy target;
                    // setupIngredients in step 3 has already built slotButtons.
                    this.touchPoint = new Vector2(this.slotButtons[2].getX() + 35, this.slotButtons[2].getY() + 35);
                } else if (this.slotButtons[2].contains(touchX, touchY)) {
                    if (GameState.ingredientLevels[2] == 0) {
                        // 570 is 2 * 285, the spacing of card 2 in the ingredient list. This
                        // purchase raises the level without charging coins or gems.
                        int effectX = (int) this.stageMap.offset + 431 + 570 + (GameState.ingredientLevels[2] * 35 - 35);
                        ++GameState.ingredientLevels[2];
                        this.flyingEffects.add(new SpriteEffect(effectX, 375, effectX, 375, 10, 26));
                        this.stampEffect = new SpriteEffect(effectX, 450, effectX, 450, 5, 28);
                        SoundManager.playSound(10);
                        this.highlightIndex = 2;
                        this.saveGame();
                    }
                    this.tutorialPointing = false;
                    this.tutorialStep = 6;
                }
            } else if (this.tutorialStep == 6) {
                // Finishing saves upgradeTutorial, which the constructor checks before starting
                // the tutorial.
                this.tutorialStep = 0;
                this.tutorialPointing = false;
                GameState.upgradeTutorial = true;
                GameState.savePreferences();
                Assets.unloadLanguage(2);
            }
            return false;
        }
        // The exit dialog: confirm leaves the app after tracking the event, cancel closes the
        // dialog, and any other tap is ignored.
        if (exitOpen) {
            if (this.confirmButton.contains(touchX, touchY)) {
                PlatformBridge platform = this.game.platform;
                if (platform != null) {
                    platform.trackGameEvent(0, 1, 0);
                }
                Gdx.app.exit();
            } else if (this.cancelButton.contains(touchX, touchY)) {
                exitOpen = false;
            }
            return false;
        }
        // The settings dialog takes every tap. Toggles rebuild their button with the new icon, and
        // a tap outside all controls does nothing.
        if (this.settingsOpen) {
            if (this.closeButton.contains(touchX, touchY)) {
                this.settingsOpen = false;
                return false;
            } else if (this.musicToggle.contains(touchX, touchY)) {
                SoundManager.toggleMusic(0);
                if (SoundManager.musicEnabled) {
                    this.musicToggle = new ShopItem(760, 340, true, Assets.musicOnIcon, true);
                } else {
                    this.musicToggle = new ShopItem(760, 340, true, Assets.musicOffIcon, true);
                }
                this.musicToggle.setScale(0.8f);
                return false;
            } else if (this.soundToggle.contains(touchX, touchY)) {
                SoundManager.toggleSound();
                if (SoundManager.soundEnabled) {
                    this.soundToggle = new ShopItem(520, 340, true, Assets.soundOnIcon, true);
                } else {
                    this.soundToggle = new ShopItem(520, 340, true, Assets.soundOffIcon, true);
                }
                this.soundToggle.setScale(0.8f);
                return false;
            } else if (this.languageButtons[0].contains(touchX, touchY)) {
                // XOR with true flips the flag, so the first tap opens the list and the next one
                // closes it.
                this.languageListOpen ^= true;
                return false;
            } else if (this.languageListOpen && this.languageButtons[1].contains(touchX, touchY)) {
                this.languageListOpen = false;
                if (this.languageNames[1].equals("ENGLISH")) {
                    this.languageNames[0] = "ENGLISH";
                    this.languageNames[1] = "\u7b80\u4f53\u4e2d\u6587";
                    Assets.disposeAssets(2);
                    Assets.unloadLanguage(0);
                    GameState.language = "en";
                    Assets.loadLanguage(0);
                    Assets.loadFonts(true);
                    GameState.savePreferences();
                } else {
                    this.languageNames[1] = "ENGLISH";
                    this.languageNames[0] = "\u7b80\u4f53\u4e2d\u6587";
                    Assets.disposeAssets(2);
                    Assets.unloadLanguage(0);
                    GameState.language = "zh";
                    Assets.loadLanguage(0);
                    Assets.loadFonts(true);
                    GameState.savePreferences();
                }
            }
            return false;
        }
        // The rate dialog. After a rating the thank-you text shows and the next tap anywhere
        // closes it. Otherwise later closes it, no thanks closes it and stops future prompts, rate
        // records the rating and shows the thanks.
        if (this.rateOpen && this.starsToLand == 0 && GameState.pendingReward == 0) {
            if (this.rateThanked) {
                this.rateThanked = false;
                this.rateOpen = false;
                return false;
            }
            if (this.cancelButton.contains(touchX, touchY)) {
                this.rateOpen = false;
                PlatformBridge platform = this.game.platform;
                if (platform != null) {
                    platform.trackGameEvent(15, 0, 0);
                }
                return false;
            }
            if (this.noThanksButton.contains(touchX, touchY)) {
                GameState.rated = true;
                GameState.savePreferences();
                this.rateOpen = false;
                PlatformBridge platform = this.game.platform;
                if (platform != null) {
                    platform.trackGameEvent(15, 1, 0);
                }
                return false;
            }
            if (this.confirmButton.contains(touchX, touchY)) {
                PlatformBridge platform = this.game.platform;
                // Ratings of four or five stars, or no star chosen at all, lead to openMarketPage.
                // Both operands of | are always evaluated, which is harmless here.
                if (platform != null && (this.ratingChoice >= 4 | this.ratingChoice == 0)) {
                    platform.openMarketPage();
                }
                if (platform != null) {
                    if (GameState.showedRate) {
                        platform.trackGameEvent(15, 2, this.ratingChoice);
                    } else {
                        platform.trackGameEvent(15, 2, -1);
                    }
                }
                GameState.rated = true;
                GameState.savePreferences();
                this.rateThanked = true;
                return false;
            }
            // Tapping star i sets ratingChoice to i + 1 and lights every star up to i. Example:
            // the third star gives a rating of 3, with stars 0 to 2 lit and 3 to 4 empty.
            if (GameState.showedRate) {
                for (int i = 0; i < this.starButtons.length; i++) {
                    if (this.starButtons[i].contains(touchX, touchY)) {
                        this.ratingChoice = (short) (i + 1);
                        for (int other = 0; other < this.starButtons.length; other++) {
                            if (other <= i) {
                                this.starButtons[other] = new ShopItem(0, 0, true, Assets.starLit[1], false);
                            } else {
                                this.starButtons[other] = new ShopItem(0, 0, true, Assets.starEmpty[1], false);
                            }
                            this.starButtons[other].setScale(1.3f);
                        }
                        return false;
                    }
                }
                return false;
            }
        } else {
            // These dialogs are checked only when the rate dialog is closed. The promo dialog's
            // confirm resets GameState.turns and requests a rewarded video.
            if (this.promoOpen) {
                if (this.confirmButton.contains(touchX, touchY)) {
                    GameState.turns = 0;
                    PlatformBridge platform = this.game.platform;
                    if (platform != null) {
                        platform.requestRewardedAd(true, 0);
                    }
                    this.promoOpen = false;
                    return false;
                }
                if (this.cancelButton.contains(touchX, touchY)) {
                    this.promoOpen = false;
                }
                return false;
            }
            // The message dialog closes only through its OK button; any other tap is swallowed.
            if (GameState.messageId > 0) {
                if (this.messageOkButton.contains(touchX, touchY)) {
                    GameState.messageId = 0;
                }
                return false;
            }
        }
        // The HUD counters open the shop even above the detail panel, because they are tested
        // before the detail and shop handling.
        if (this.coinIcon.contains(touchX, touchY)) {
            this.selectTab(0);
            return false;
        }
        if (this.gemIcon.contains(touchX, touchY)) {
            this.selectTab(1);
            return false;
        }
        // With the shop closed, taps go to the detail panel if it is open, otherwise to the HUD
        // buttons, the mode buttons and finally the cards.
        if (!this.tab0Active && !this.tab1Active && !this.tab2Active) {
            if (this.detailOpen) {
                if (this.playButton.contains(touchX, touchY)) {
                    // The screen switch waits 600 on the TimeUtils.millis() clock that render checks, giving
                    // the fade-out time to cover the screen. selected is stored now so the map
                    // opens on this stage's page next time.
                    this.actionDeadline = TimeUtils.millis() + 600;
                    this.pendingAction = ACTION_STAGE_TO_SCORE;
                    this.fadingOut = true;
                    GameState.selected = this.selectedStage;
                    return false;
                }
                if (this.detailCloseButton.contains(touchX, touchY)) {
                    this.detailOpen = false;
                    return false;
                }
                if (this.closeButton.contains(touchX, touchY)) {
                    this.detailOpen = false;
                }
                return false;
            }
            // The pack shop opens from this button only while GameState.specialOfferEnabled is
            // set, the same condition render uses to draw it.
            if (this.extraButton.contains(touchX, touchY) && GameState.specialOfferEnabled) {
                this.selectTab(2);
                return false;
            }
            // A result of -2 or lower from the panel ends handling, so that release does not also
            // reach the buttons below.
            if (this.stageMap.touchUp(touchX, touchY) <= -2) {
                return false;
            }
            if (this.locked) {
                return false;
            }
            // Opening settings builds the language labels with the active language first, then the
            // two toggles with icons matching the current SoundManager flags.
            if (this.settingsButton.contains(touchX, touchY)) {
                this.settingsOpen = true;
                if (GameState.language.equals("zh")) {
                    this.languageNames = new String[]{"\u7b80\u4f53\u4e2d\u6587", "ENGLISH"};
                } else {
                    this.languageNames = new String[]{"ENGLISH", "\u7b80\u4f53\u4e2d\u6587"};
                }
                this.languageButtons = new ShopItem[2];
                this.languageButtons[0] = new ShopItem(390, 550, true, Assets.buttons[0], true);
                this.languageButtons[0].setScale(0.6f);
                this.languageButtons[1] = new ShopItem(390, 550, true, Assets.buttons[0], true);
                this.languageButtons[1].setScale(0.6f);
                SoundManager.playSound(1);
                if (SoundManager.musicEnabled) {
                    this.musicToggle = new ShopItem(760, 340, true, Assets.musicOnIcon, true);
                } else {
                    this.musicToggle = new ShopItem(760, 340, true, Assets.musicOffIcon, true);
                }
                this.musicToggle.setScale(0.8f);
                if (SoundManager.soundEnabled) {
                    this.soundToggle = new ShopItem(520, 340, true, Assets.soundOnIcon, true);
                } else {
                    this.soundToggle = new ShopItem(520, 340, true, Assets.soundOffIcon, true);
                }
                this.soundToggle.setScale(0.8f);
                return false;
            }
            if (!GameState.adsRemoved && this.promoButton.contains(touchX, touchY)) {
                this.promoOpen = true;
                SoundManager.playSound(1);
                this.confirmButton = new ShopItem(490, 550, true, Assets.buttons[0], Assets.okIcon, true);
                this.cancelButton = new ShopItem(790, 550, true, Assets.buttons[0], Assets.cancelIcon, true);
                return false;
            }
            // Back to the stage map: a fresh page panel is built and snapped to savedScroll, the
            // page saved when a card list was opened.
            if (this.stageButton.contains(touchX, touchY)) {
                if (!this.recipeMode && !this.upgradeMode && !this.ingredientMode) {
                    this.savedScroll = this.stageMap.getFirstVisibleIndex();
                }
                this.recipeMode = false;
                this.upgradeMode = false;
                this.ingredientMode = false;
                this.levelCount = 19;
                this.recipeButtons = null;
                this.stageMap = new ScrollPanel(244, 215, 944, 435, 1000, 1, 0, false);
                for (int i = 1; i <= this.levelCount; i++) {
                    this.stageMap.addItem(i, "", "", null, null);
                }
                this.stageMap.snapTo(this.savedScroll);
                this.stampEffect = null;
            } else {
                if (this.ingredientButton.contains(touchX, touchY)) {
                    this.setupIngredients();
                    return false;
                }
                if (this.upgradeButton.contains(touchX, touchY)) {
                    this.setupUpgrades();
                    return false;
                }
                if (this.recipeButton.contains(touchX, touchY)) {
                    if (!this.recipeMode && !this.upgradeMode && !this.ingredientMode) {
                        this.savedScroll = this.stageMap.getFirstVisibleIndex();
                    }
                    this.upgradeMode = false;
                    this.ingredientMode = false;
                    this.stageMap = new ScrollPanel(244, 215, 944, 435, 285, 3, 0, false);
                    for (int i = 1; i <= 45; i++) {
                        this.stageMap.addItem(i, "", "", null, null);
                    }
                    this.recipeButtons = new ShopItem[45];
                    for (int i = 0; i < 45; i++) {
                        this.recipeButtons[i] = new ShopItem(0, 0, true, Assets.itemBorder, false);
                    }
                    this.slotButtons = new ShopItem[45];
                    for (int i = 0; i < 45; i++) {
                        this.slotButtons[i] = new ShopItem(0, 0, true, Assets.buttons[0], true);
                        this.slotButtons[i].setScale(0.7f);
                    }
                    this.recipeMode = true;
                    this.stampEffect = null;
                    return false;
                }
                // Arrows work only while further pages exist, the same conditions render uses to
                // draw them.
                if (this.stageMap.getFirstVisibleIndex() < this.stageMap.getItemCount() && this.nextPageButton.contains(touchX, touchY)) {
                    this.stageMap.nextItem();
                    return false;
                }
                if (this.stageMap.getFirstVisibleIndex() > 0 && this.prevPageButton.contains(touchX, touchY)) {
                    this.stageMap.previousItem();
                    return false;
                }
            }
            boolean inRecipes = this.recipeMode;
            // Card taps count only between x 300 and 1150, inside the visible panel, so hidden
            // cards under the HUD edges cannot be hit.
            if (inRecipes && touchX > 300 && touchX < 1150) {
                for (int i = 0; i < 45; i++) {
                    // A recipe opens only once its unlock stage is reached; an unlock stage above
                    // 199 is never reached.
                    if (this.slotButtons[i].contains(touchX, touchY) && GameState.stage >= GameState.recipeUnlockStages[i] && GameState.recipeUnlockStages[i] <= 199) {
                        SoundManager.playSound(1);
                        this.detailOpen = true;
                        this.selectedIndex = i;
                        return false;
                    }
                }
                for (int i = 0; i < 45; i++) {
                    if (this.recipeButtons[i].contains(touchX, touchY) && GameState.stage >= GameState.recipeUnlockStages[i] && GameState.recipeUnlockStages[i] <= 199) {
                        SoundManager.playSound(1);
                        this.detailOpen = true;
                        this.selectedIndex = i;
                        return false;
                    }
                }
            } else {
                boolean inUpgrades = this.upgradeMode;
                if (inUpgrades && touchX > 300 && touchX < 1150) {
                    for (int i = 0; i < this.slotButtons.length; i++) {
                        if (this.slotButtons[i].contains(touchX, touchY)) {
                            // A full upgrade ignores the tap, but the tap is still consumed.
                            if (GameState.levels[i] < GameState.getLevelSlots(i)) {
                                // Costs pack coins and gems into one number: 2505 means 2,500
                                // coins and 5 gems.
                                int coinCost = GameState.getUpgradeCost(i) / 100 * 100;
                                int gemCost = GameState.getUpgradeCost(i) % 100;
                                // slotOffset centres a row of level icons spaced 35 apart, about
                                // (slots - 1) * 35 / 2: 1 slot gives 0, 2 give 17, 3 give 35, 4
                                // give 52. render uses the same table, so effectX lands on the
                                // icon being filled; with 4 slots and level 1 it is slotX - 52 +
                                // 35.
                                int slotOffset = GameState.getLevelSlots(i) == 2 ? 17 : GameState.getLevelSlots(i) == 4 ? 52 : GameState.getLevelSlots(i) == 1 ? 0 : 35;
                                int slotX = (int) this.stageMap.offset + 431 + i * 285;
                                int effectX = -slotOffset + GameState.levels[i] * 35 + slotX;
                                // The checks use the spendable totals, while targetCoins and
                                // targetGems only move the HUD counters down to match.
                                if (GameState.totalCoins() >= coinCost && GameState.totalDiamonds() >= gemCost) {
                                    GameState.addUsedCoins(coinCost);
                                    GameState.addUsedDiamonds(gemCost);
                                    ++GameState.levels[i];
                                    this.targetCoins -= coinCost;
                                    this.targetGems -= gemCost;
                                    this.flyingEffects.add(new SpriteEffect(effectX, 375, effectX, 375, 10, 26));
                                    this.stampEffect = new SpriteEffect(effectX, 450, effectX, 450, 5, 28);
                                    SoundManager.playSound(10);
                                    this.highlightIndex = i;
                                    this.saveGame();
                                    PlatformBridge platform = this.game.platform;
                                    if (platform != null) {
                                        platform.trackGameEvent(4, i, GameState.levels[i]);
                                    }
                                } else {
                                    this.setMessage(1);
                                }
                            }
                            return false;
                        }
                    }
                    return false;
                }
                if (this.ingredientMode && touchX > 300 && touchX < 1150) {
                    for (int i = 0; i < this.slotButtons.length; i++) {
                        if (this.slotButtons[i].contains(touchX, touchY)) {
                            // Ingredients stop at level 4, and those whose unlock stage lies above
                            // 199 cannot be bought.
                            if (GameState.ingredientLevels[i] < 4 && GameState.recipeUnlockStages[i] <= 199) {
                                // Same packing as the upgrade costs: a getIngredientCost(i) of 4010 means
                                // 4,000 coins and 10 gems.
                                int coinCost = GameState.getIngredientCost(i) / 100 * 100;
                                int gemCost = GameState.getIngredientCost(i) % 100;
                                // The effect x counts from the card x plus 35 per level already
                                // bought, minus 35.
                                int effectX = (int) this.stageMap.offset + 431 + i * 285 + (GameState.ingredientLevels[i] * 35 - 35);
                                if (GameState.totalCoins() >= coinCost && GameState.totalDiamonds() >= gemCost) {
                                    GameState.addUsedCoins(coinCost);
                                    GameState.addUsedDiamonds(gemCost);
                                    ++GameState.ingredientLevels[i];
                                    this.targetCoins -= coinCost;
                                    this.targetGems -= gemCost;
                                    this.flyingEffects.add(new SpriteEffect(effectX, 375, effectX, 375, 10, 26));
                                    this.stampEffect = new SpriteEffect(effectX, 450, effectX, 450, 5, 28);
                                    SoundManager.playSound(10);
                                    this.highlightIndex = i;
                                    this.saveGame();
                                    PlatformBridge platform = this.game.platform;
                                    if (platform != null) {
                                        platform.trackGameEvent(3, i, GameState.ingredientLevels[i]);
                                    }
                                } else {
                                    this.setMessage(1);
                                }
                            }
                            return false;
                        }
                    }
                    return false;
                }
                // Stage cells accept a tap only up to the highest unlocked stage; stage 0 is
                // always open.
                if (!inRecipes && !inUpgrades && touchX > 300 && touchX < 1150) {
                    for (int i = 0; i < this.stageButtons.length; i++) {
                        if (this.stageButtons[i].contains(touchX, touchY) && i <= GameState.stage) {
                            this.selectedStage = i;
                            SoundManager.playSound(1);
                            this.detailOpen = true;
                            // Starting at -100, the mascot slides in to 200 over the following
                            // frames.
                            this.mascotSlide = -100;
                            this.playButton = new ShopItem(640, 625, true, Assets.buttons[0], Assets.playIcon, true);
                            return false;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
        // With the shop open, taps go to the close button, then the tab buttons, then the price
        // buttons.
        if (this.closeButton.contains(touchX, touchY)) {
            this.tab0Active = false;
            this.tab1Active = false;
            this.tab2Active = false;
            return false;
        }
        if (!this.tab0Active && this.tabOneButton.contains(touchX, touchY)) {
            this.selectTab(0);
            return false;
        }
        if (!this.tab1Active && this.tabTwoButton.contains(touchX, touchY)) {
            this.selectTab(1);
            return false;
        }
        if (!this.tab2Active && this.tabThreeButton.contains(touchX, touchY) && GameState.specialOfferEnabled) {
            this.selectTab(2);
            return false;
        }
        // product ids: coins 0-3, gems 4-7, special packs 101+
        for (int i = 0; i < this.priceButtons.length; i++) {
            if (this.priceButtons[i].contains(touchX, touchY)) {
                PlatformBridge platform;
                // On the pack tab a pack already bought is skipped, so the same slot is not sold
                // twice.
                if (this.tab2Active && !GameState.slotsUnlocked[i]) {
                    platform = this.game.platform;
                    if (platform != null) {
                        platform.purchase(i + 101);
                    }
                } else if (this.tab0Active) {
                    platform = this.game.platform;
                    if (platform != null) {
                        platform.purchase(i);
                    }
                } else if (this.tab1Active) {
                    platform = this.game.platform;
                    if (platform != null) {
                        platform.purchase(i + 4);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Same unprojection and blocking rules as touchDown, so a drag only moves the panel when
        // nothing covers it.
        Vector3 touchPos = new Vector3();
        touchPos.set(x, y, 0f);
        Assets.camera.unproject(touchPos, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int touchX = (int) touchPos.x;
        int touchY = (int) touchPos.y;
        touchY -= (int) Assets.scrollOffset;
        if (this.tutorialStep > 0 ||
                this.detailOpen ||
                this.settingsOpen ||
                this.rateOpen ||
                this.tab0Active ||
                this.tab1Active ||
                this.tab2Active ||
                this.promoOpen ||
                this.exitOpen ||
                GameState.rewardWaiting > 0 ||
                GameState.messageId > 0 ||
                GameState.pendingReward > 0 ||
                this.starsToLand > 0) {
            return false;
        }
        this.stageMap.touchDragged(touchX, touchY);
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Only Input.Keys.BACK and Input.Keys.ESCAPE are handled. Each press closes at most one layer, in this order,
        // and opens the exit dialog only when nothing else is open.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            // The spinner blocks the key; a rewardWaiting of 1 also cancels the awaited video.
            if (GameState.rewardWaiting > 0) {
                if (GameState.rewardWaiting == 1) {
                    PlatformBridge platform = this.game.platform;
                    if (platform != null) {
                        platform.cancelRewardedAd();
                    }
                }
                return false;
            } else if (this.settingsOpen) {
                this.settingsOpen = false;
                return false;
            } else if (this.promoOpen) {
                this.promoOpen = false;
                return false;
            } else if (this.rateOpen) {
                this.rateOpen = false;
                return false;
            } else if (GameState.messageId != 0) {
                GameState.messageId = 0;
                return false;
            } else if (this.exitOpen) {
                this.exitOpen = false;
                return false;
            } else if (GameState.pendingReward != 0 || this.tutorialStep != 0) {
                return false;
            } else {
                PlatformBridge platform = this.game.platform;
                if (platform != null) {
                    platform.trackGameEvent(11, 0, 0);
                }
                SoundManager.playSound(1);
                this.exitOpen = true;
                // The exit dialog reuses the confirm and cancel fields, rebuilding them with OK
                // and cancel icons at x 490 and 790.
                this.confirmButton = new ShopItem(490, 550, true, Assets.buttons[0], Assets.okIcon, true);
                this.cancelButton = new ShopItem(790, 550, true, Assets.buttons[0], Assets.cancelIcon, true);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void render(float deltaTime) {
        // The viewport is set from Assets.viewportRect every frame, so the virtual screen keeps
        // its place inside the window.
        Assets.camera.update();
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glViewport((int) Assets.viewportRect.x, (int) Assets.viewportRect.y, (int) Assets.viewportRect.width, (int) Assets.viewportRect.height);
        this.batch.setProjectionMatrix(Assets.camera.combined);
        // The delayed switch fires before any drawing once the 600 ms set by touchUp have passed.
        if (this.actionDeadline != 0 && this.actionDeadline < TimeUtils.millis()) {
            this.openNextScreen();
        }
        this.batch.begin();
        // Every draw is moved down by scrollOffset; the touch handlers subtract the same amount to
        // hit the same spots.
        Matrix4 matrix = new Matrix4();
        matrix.setToTranslation(0f, Assets.scrollOffset, 0f);
        this.batch.setTransformMatrix(matrix);
        // Ingredient cards are drawn in passes over all 13 cards, borders, then images, level
        // icons, names and buttons, so each layer lies above the one before it on every card. A
        // card shows only while its x lies between 100 and 1300; with offset 0, card 3 sits at
        // 1286 and card 4 at 1571 is hidden.
        if (this.ingredientMode) {
            Assets.cupboardSprites[1].draw(this.batch);
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    this.slotButtons[i].setHidden(false);
                    this.drawScaled(Assets.itemBorder, this.drawX, 450, 1f, 0);
                } else {
                    this.slotButtons[i].setHidden(true);
                }
            }
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    // Card 0 is rice, drawn without a container; card i otherwise shows ingredient
                    // image i - 1.
                    if (i == 0) {
                        this.drawScaled(Assets.rice, this.drawX, 455, 0.65f, 0);
                    } else {
                        this.drawScaled(Assets.containers[0], this.drawX, 455, 1f, 0);
                        // Locked ingredients are drawn in half-transparent black; the colour is
                        // reset after every card so the tint does not spread.
                        if (GameState.stage < GameState.ingredientUnlockStages[i] || GameState.ingredientUnlockStages[i] > 199) {
                            this.batch.setColor(0f, 0f, 0f, 0.5f);
                        }
                        drawBottomCentered(Assets.ingredients[i - 1], this.drawX, 477f, 1f, 0f);
                    }
                    this.batch.setColor(1f, 1f, 1f, 1f);
                }
            }
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    if (GameState.stage >= GameState.ingredientUnlockStages[i] && GameState.ingredientUnlockStages[i] <= 199) {
                        // Four level icons at drawX - 52 + level * 35, that is -52, -17, 18 and 53
                        // from the card centre; filled icons show the levels bought.
                        for (int level = 0; level < 4; ++level) {
                            if (level < GameState.ingredientLevels[i]) {
                                this.drawScaled(Assets.levelIcon, this.drawX - 52 + level * 35, 375, 1f, 0);
                            } else {
                                this.drawScaled(Assets.levelEmptyIcon, this.drawX - 52 + level * 35, 375, 1f, 0);
                            }
                        }
                    } else {
                        this.drawScaled(Assets.lockIcon, this.drawX, 445, 0.7f, 0);
                    }
                }
            }
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    if (i == 0) {
                        // Name keys follow the image shift: rice uses ING12, card i uses ING + (i
                        // - 1).
                        this.text = Assets.languageBundle.get("ING12");
                    } else {
                        this.text = Assets.languageBundle.get("ING" + (i - 1));
                    }
                    Assets.font1.getData().setScale(0.7f);
                    GlyphLayout glyphLayout = new GlyphLayout(Assets.font1, this.text, new Color(1f, 1f, 1f, 1f), 230f, Align.center, true);
                    // A name that wraps to more than 60 px of height is drawn 20 px higher, so two
                    // lines fit above the card.
                    if (glyphLayout.height > 60f) {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 116, 290f, 230f, Align.center, true);
                    } else {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 116, 310f, 230f, Align.center, true);
                    }
                    Assets.font1.getData().setScale(1f);
                }
            }
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    Assets.mainFont.getData().setScale(0.7f);
                    if (GameState.stage >= GameState.ingredientUnlockStages[i] && GameState.ingredientUnlockStages[i] <= 199) {
                        this.slotButtons[i].drawAt(this.batch, this.drawX, 580, deltaTime);
                        if (GameState.ingredientLevels[i] < 4) {
                            Assets.mainFont.getData().setScale(0.7f);
                            int coinCost = GameState.getIngredientCost(i) / 100 * 100;
                            int gemCost = GameState.getIngredientCost(i) % 100;
                            // With a gem part the button shows gem count and coin amount side by
                            // side; with coins only, the icon and amount are centred together.
                            if (gemCost > 0) {
                                Assets.mainFont.getData().setScale(0.6f);
                                this.text = "" + gemCost;
                                this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                                this.drawScaled(Assets.diamondIcon, this.drawX - 63, 580, 1f, 0);
                                this.drawScaled(Assets.coinIcon, this.drawX - 9, 580, 1f, 0);
                                Assets.mainFont.draw(this.batch, this.text, this.drawX - 43 - this.textLayout.width / 2f, 578 - this.textLayout.height / 2f);
                                this.text = String.format("%,d", coinCost);
                                this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                                Assets.mainFont.draw(this.batch, this.text, this.drawX + 40 - this.textLayout.width / 2f, 578 - this.textLayout.height / 2f);
                            } else {
                                this.text = "" + String.format("%,d", coinCost);
                                this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                                this.drawScaled(Assets.coinIcon, this.drawX - 5 - (int) (this.textLayout.width / 2f), 580, 1f, 0);
                                Assets.mainFont.draw(this.batch, this.text, this.drawX + 15 - this.textLayout.width / 2f, 575 - this.textLayout.height / 2f);
                            }
                        } else {
                            Assets.mainFont.getData().setScale(0.7f);
                            this.text = Assets.languageBundle.get("max");
                            this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                            Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 580 - this.textLayout.height / 2f);
                        }
                        Assets.mainFont.getData().setScale(0.56f);
                        if (i == 0) {
                            this.text = Assets.languageBundle.get("INGD0");
                        } else {
                            // INGD1 is a format key filled with the lower-cased ingredient name.
                            this.text = Assets.languageBundle.format("INGD1", Assets.languageBundle.get("ING" + (i - 1)).toLowerCase());
                        }
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text, new Color(1f, 1f, 1f, 1f), 240f, Align.center, true);
                        if (this.textLayout.height > 40f) {
                            Assets.mainFont.draw(this.batch, this.text, this.drawX - 116, 494f, 240f, Align.center, true);
                        } else {
                            Assets.mainFont.draw(this.batch, this.text, this.drawX - 116, 510f, 240f, Align.center, true);
                        }
                        Assets.mainFont.getData().setScale(1f);
                    } else {
                        Assets.mainFont.getData().setScale(0.6f);
                        this.text = Assets.languageBundle.get("unlock") + " ";
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 530f);
                        Assets.mainFont.getData().setScale(0.6f);
                        // Unlock stages are zero-based, so an unlock index of 4 is shown as stage
                        // 5.
                        this.text = Assets.languageBundle.get("stage") + " " + (GameState.ingredientUnlockStages[i] + 1);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 555f);
                    }
                }
            }
            for (int i = 0; i < 13; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                // The stamp follows the highlighted card's x as the list scrolls.
                if (this.drawX >= 100 && this.drawX <= 1300 && this.highlightIndex == i && this.stampEffect != null) {
                    this.stampEffect.moveTo(this.drawX, 0, 0f);
                }
            }
        } else if (this.upgradeMode) {
            Assets.cupboardSprites[1].draw(this.batch);
            for (int i = 0; i < GameState.levels.length; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    this.slotButtons[i].setHidden(false);
                    this.drawScaled(Assets.itemBorder, this.drawX, 450, 1f, 0);
                } else {
                    this.slotButtons[i].setHidden(true);
                }
            }
            for (int i = 0; i < GameState.levels.length; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    // Levels 0 and 1 both show the first icon; from level 2 the icon is levels[i]
                    // - 1, so level 3 shows icon 2.
                    if (GameState.levels[i] < 2) {
                        this.drawScaled(Assets.upgradeIcons[i][0], this.drawX, 450, 1f, 0);
                    } else {
                        this.drawScaled(Assets.upgradeIcons[i][GameState.levels[i] - 1], this.drawX, 450, 1f, 0);
                    }
                    // Upgrades never bought carry a small tilted badge on the card.
                    if (GameState.levels[i] == 0) {
                        this.drawScaled(Assets.smallNew, this.drawX - 75, 400, 1f, -25);
                    }
                }
            }
            for (int i = 0; i < GameState.levels.length; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    int slotOffset;
                    // Same centring table as the purchase code in touchUp; the two must stay equal
                    // for the flying effect to hit its icon.
                    if (GameState.getLevelSlots(i) == 2) {
                        slotOffset = 17;
                    } else if (GameState.getLevelSlots(i) == 4) {
                        slotOffset = 52;
                    } else if (GameState.getLevelSlots(i) == 1) {
                        slotOffset = 0;
                    } else {
                        slotOffset = 35;
                    }
                    for (int level = 0; level < GameState.getLevelSlots(i); ++level) {
                        if (level < GameState.levels[i]) {
                            this.drawScaled(Assets.levelIcon, this.drawX - slotOffset + level * 35, 375, 1f, 0);
                        } else {
                            this.drawScaled(Assets.levelEmptyIcon, this.drawX - slotOffset + level * 35, 375, 1f, 0);
                        }
                    }
                }
            }
            for (int i = 0; i < GameState.levels.length; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    this.text = Assets.languageBundle.get("I" + i);
                    Assets.font1.getData().setScale(0.7f);
                    GlyphLayout glyphLayout = new GlyphLayout(Assets.font1, this.text, new Color(1f, 1f, 1f, 1f), 230f, Align.center, true);
                    if (glyphLayout.height > 60f) {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 116, 290f, 230f, Align.center, true);
                    } else {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 116, 310f, 230f, Align.center, true);
                    }
                    Assets.font1.getData().setScale(1f);
                }
            }
            for (int i = 0; i < GameState.levels.length; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    Assets.mainFont.getData().setScale(0.55f);
                    this.text = Assets.languageBundle.get("I" + i + "D");
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text, new Color(1f, 1f, 1f, 1f), 250f, Align.center, true);
                    // Descriptions taller than 30 px are drawn 15 px higher.
                    if (this.textLayout.height > 30f) {
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - 125, 495f, 255f, Align.center, true);
                    } else {
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - 125, 510f, 255f, Align.center, true);
                    }
                    this.slotButtons[i].drawAt(this.batch, this.drawX, 580, deltaTime);
                    if (GameState.levels[i] < GameState.getLevelSlots(i)) {
                        Assets.mainFont.getData().setScale(0.7f);
                        int coinCost = GameState.getUpgradeCost(i) / 100 * 100;
                        int gemCost = GameState.getUpgradeCost(i) % 100;
                        if (gemCost > 0) {
                            Assets.mainFont.getData().setScale(0.6f);
                            this.text = "" + gemCost;
                            this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                            this.drawScaled(Assets.diamondIcon, this.drawX - 63, 580, 1f, 0);
                            this.drawScaled(Assets.coinIcon, this.drawX - 9, 580, 1f, 0);
                            Assets.mainFont.draw(this.batch, this.text, this.drawX - 43 - this.textLayout.width / 2f, 578 - this.textLayout.height / 2f);
                            this.text = String.format("%,d", coinCost);
                            this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                            Assets.mainFont.draw(this.batch, this.text, this.drawX + 40 - this.textLayout.width / 2f, 578 - this.textLayout.height / 2f);
                        } else {
                            this.text = "" + String.format("%,d", coinCost);
                            this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                            this.drawScaled(Assets.coinIcon, this.drawX - 5 - (int) (this.textLayout.width / 2f), 580, 1f, 0);
                            Assets.mainFont.draw(this.batch, this.text, this.drawX + 15 - this.textLayout.width / 2f, 575 - this.textLayout.height / 2f);
                        }
                        Assets.mainFont.getData().setScale(1f);
                    } else {
                        Assets.mainFont.getData().setScale(0.7f);
                        this.text = Assets.languageBundle.get("max");
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 580 - this.textLayout.height / 2f);
                    }
                    if (this.highlightIndex == i && this.stampEffect != null) {
                        this.stampEffect.moveTo(this.drawX, 0, 0f);
                    }
                }
            }
        } else if (this.recipeMode) {
            Assets.cupboardSprites[1].draw(this.batch);
            // In recipe mode the card border is a ShopItem in recipeButtons, so the border itself
            // can be tapped to open the details.
            for (int i = 0; i < 45; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    this.recipeButtons[i].setHidden(false);
                    this.slotButtons[i].setHidden(false);
                    this.recipeButtons[i].drawAt(this.batch, this.drawX, 450, deltaTime);
                } else {
                    this.recipeButtons[i].setHidden(true);
                    this.slotButtons[i].setHidden(true);
                }
            }
            for (int i = 0; i < 45; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    // Locked recipes show a dark silhouette at 0.6 alpha.
                    if (GameState.stage < GameState.recipeUnlockStages[i] || GameState.recipeUnlockStages[i] > 199) {
                        this.batch.setColor(0f, 0f, 0f, 0.6f);
                    }
                    // sushi is indexed one past the recipe, recipe i uses sushi[i + 1]; the
                    // stage map and the detail board use the same shift.
                    this.drawScaled(Assets.sushi[i + 1], this.drawX, 445, 1f, 0);
                    this.batch.setColor(1f, 1f, 1f, 1f);
                }
            }
            for (int i = 0; i < 45; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    Assets.font1.getData().setScale(0.6f);
                    this.text = Assets.languageBundle.get("S" + i);
                    this.textLayout = new GlyphLayout(Assets.font1, this.text, new Color(1f, 1f, 1f, 1f), 230f, Align.center, true);
                    if (this.textLayout.height > 50f) {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 117, 300f, 230f, Align.center, true);
                    } else {
                        Assets.font1.draw(this.batch, this.text, this.drawX - 117, 315f, 230f, Align.center, true);
                    }
                    Assets.font1.getData().setScale(1f);
                }
            }
            for (int i = 0; i < 45; ++i) {
                this.drawX = (int) this.stageMap.offset + 431 + i * 285;
                if (this.drawX >= 100 && this.drawX <= 1300) {
                    Assets.mainFont.getData().setScale(0.7f);
                    // Unlocked recipes show their price right-aligned at drawX + 53 and a details
                    // button; locked ones show a lock and their 1-based unlock stage.
                    if (GameState.stage >= GameState.recipeUnlockStages[i] && GameState.recipeUnlockStages[i] <= 199) {
                        this.slotButtons[i].drawAt(this.batch, this.drawX, 580, deltaTime);
                        Assets.mainFont.getData().setScale(0.6f);
                        this.text = "" + GameState.getSushiPrice(i);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, Assets.languageBundle.get("price") + ": ", this.drawX - 58, 510f);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX + 53 - this.textLayout.width, 510f);
                        Assets.mainFont.getData().setScale(1f);
                        Assets.mainFont.getData().setScale(0.7f);
                        this.text = Assets.languageBundle.get("details");
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 580 - this.textLayout.height / 2f);
                    } else {
                        this.drawScaled(Assets.lockIcon, this.drawX, 445, 0.8f, 0);
                        Assets.mainFont.getData().setScale(0.6f);
                        this.text = Assets.languageBundle.get("unlock") + " ";
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 530f);
                        Assets.mainFont.getData().setScale(0.6f);
                        this.text = Assets.languageBundle.get("stage") + " " + (GameState.recipeUnlockStages[i] + 1);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, this.drawX - this.textLayout.width / 2f, 555f);
                    }
                }
            }
            this.batch.setColor(1f, 1f, 1f, 1f);
        } else {
            // The stage map is drawn in three passes over all 200 stages, recomputing each cell's
            // position: first the cells with shadows and stars, then the recipe images, then the
            // numbers and the star landing.
            Assets.cupboardSprites[0].draw(this.batch);
            float tilt = this.stageMap.tilt;
            Matrix4 transform = matrix;
            for (int i = 0; i < this.stageCount; ++i) {
                int col = i % 10;
                int page = i / 10;
                int cellX;
                int cellY;
                // two rows of five stages per page
                if (col < 5) {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + col * 165;
                    cellY = 340;
                } else {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + (col - 5) * 165;
                    cellY = 553;
                }
                // Cells between x 120 and 1380 are drawn; the others hide their buttons so they
                // cannot take taps.
                if (cellX >= 120 && cellX < 1380) {
                    this.stageButtons[i].setHidden(false);
                    if (i <= GameState.stage && i <= 199) {
                        this.stageButtons[i].drawAt(this.batch, cellX, cellY, deltaTime);
                    }
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    // The shadow shifts against the tilt and widens with it: a tilt of 35 gives a
                    // horizontal scale of 1.3.
                    this.drawScaledCentered(Assets.shadow, cellX - (int) tilt, cellY + 72, Math.abs(tilt) / 35f * 0.3f + 1f, 1f, 0);
                    // The cell is rotated by tilt degrees about the point 93 above its centre;
                    // afterwards the matrix is rebuilt as the plain scroll translation so
                    // rotations do not add up from cell to cell.
                    if (tilt != 0f) {
                        transform.translate(cellX, cellY - 93, 0f).rotate(0f, 0f, 1f, tilt).translate(-cellX, -(cellY - 93), 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                    if (i <= GameState.stage && i != 200) {
                        this.drawScaled(Assets.stage, cellX, cellY, 1f, 0);
                    } else {
                        this.drawScaled(Assets.stageLocked, cellX, cellY - 10, 1f, 0);
                    }
                    for (int star = 0; star < 3; ++star) {
                        // For the stage just played, stars still waiting to fly in are left empty:
                        // with stageStars 3 and starsToLand 2 only the first star is lit.
                        if (i == GameState.selected && star < GameState.stageStars[i] - this.starsToLand ||
                                i != GameState.selected && star < GameState.stageStars[i]) {
                            // Stars sit at x -38, 0 and +38 from the cell, with the middle one
                            // raised to -38 instead of -22.
                            if (star == 1) {
                                this.drawScaled(Assets.starLit[star], cellX - 38 + star * 38, cellY - 38, 0.75f, 0);
                            } else {
                                this.drawScaled(Assets.starLit[star], cellX - 38 + star * 38, cellY - 22, 0.75f, 0);
                            }
                        } else {
                            // Empty stars of locked stages are drawn at 0.7 alpha.
                            if (i > GameState.stage || i == 200) {
                                this.batch.setColor(1f, 1f, 1f, 0.7f);
                            }
                            if (star == 1) {
                                this.drawScaled(Assets.starEmpty[star], cellX - 38 + star * 38, cellY - 38, 0.75f, 0);
                            } else {
                                this.drawScaled(Assets.starEmpty[star], cellX - 38 + star * 38, cellY - 22, 0.75f, 0);
                            }
                            this.batch.setColor(1f, 1f, 1f, 1f);
                        }
                    }
                    if (tilt != 0f) {
                        transform = new Matrix4();
                        transform.setToTranslation(0f, Assets.scrollOffset, 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                } else {
                    this.stageButtons[i].setHidden(true);
                }
            }
            for (int i = 0; i < this.stageCount; ++i) {
                int col = i % 10;
                int page = i / 10;
                int cellX;
                int cellY;
                if (col < 5) {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + col * 165;
                    cellY = 340;
                } else {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + (col - 5) * 165;
                    cellY = 553;
                }
                if (cellX >= 120 && cellX < 1380) {
                    if (tilt != 0f) {
                        transform.translate(cellX, cellY - 93, 0f).rotate(0f, 0f, 1f, tilt).translate(-cellX, -(cellY - 93), 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    // recipe unlocked by this stage, shown as a small sushi image
                    for (int recipe = 0; recipe < GameState.recipeUnlockStages.length; ++recipe) {
                        // A stage may unlock several recipes, and then their sushi images are drawn on
                        // top of each other at the same spot.
                        if (i == GameState.recipeUnlockStages[recipe]) {
                            if (i <= GameState.stage && i != 200) {
                                // Unlocked stages show the recipe at half alpha; locked stages
                                // show a faint black shape.
                                this.batch.setColor(1f, 1f, 1f, 0.5f);
                                this.drawScaled(Assets.sushi[recipe + 1], cellX, cellY + 20, 0.58f, 0);
                            } else {
                                this.batch.setColor(0f, 0f, 0f, 0.2f);
                                this.drawScaled(Assets.sushi[recipe + 1], cellX, cellY + 20, 0.58f, 0);
                            }
                        } else if (i < GameState.recipeUnlockStages[recipe]) {
                            break;
                        }
                    }
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    if (tilt != 0f) {
                        transform = new Matrix4();
                        transform.setToTranslation(0f, Assets.scrollOffset, 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                }
            }
            for (int i = 0; i < this.stageCount; ++i) {
                int col = i % 10;
                int page = i / 10;
                int cellX;
                int cellY;
                if (col < 5) {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + col * 165;
                    cellY = 340;
                } else {
                    cellX = (int) this.stageMap.offset + page * 1000 + 385 + (col - 5) * 165;
                    cellY = 553;
                }
                if (cellX >= 120 && cellX < 1380) {
                    if (tilt != 0f) {
                        transform.translate(cellX, cellY - 93, 0f).rotate(0f, 0f, 1f, tilt).translate(-cellX, -(cellY - 93), 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                    Assets.mainFont.getData().setScale(1.1f);
                    // Stage numbers are shown 1-based, in white for unlocked stages and grey for
                    // locked ones.
                    this.text = "" + (i + 1);
                    if (i <= GameState.stage && i != 200) {
                        Assets.mainFont.setColor(1f, 1f, 1f, 1f);
                    } else {
                        Assets.mainFont.setColor(0.7f, 0.7f, 0.7f, 1f);
                    }
                    GlyphLayout glyphLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, cellX - 2 - glyphLayout.width / 2f, cellY + 10 - glyphLayout.height / 2f);
                    if (tilt != 0f) {
                        transform = new Matrix4();
                        transform.setToTranslation(0f, Assets.scrollOffset, 0f);
                        this.batch.setTransformMatrix(transform);
                    }
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    Assets.mainFont.setColor(1f, 1f, 1f, 1f);
                    // stars earned in the last play fly in one at a time
                    if (this.starsToLand > 0 && i == GameState.selected) {
                        this.starCountdown -= 20f * deltaTime;
                        if (this.starCountdown <= 0f) {
                            SoundManager.playSound(10);
                            // stageStars - starsToLand is the index of the star about to land: 0 is
                            // the left star, 1 the raised middle one, 2 the right one. These
                            // offsets must match the star positions drawn above.
                            if (GameState.stageStars[i] - this.starsToLand == 0) {
                                this.flyingEffects.add(new SpriteEffect(cellX - 38, cellY - 22, cellX - 38, cellY - 22, 10, 26));
                            } else if (GameState.stageStars[i] - this.starsToLand == 1) {
                                this.flyingEffects.add(new SpriteEffect(cellX, cellY - 38, cellX, cellY - 38, 10, 26));
                            } else {
                                this.flyingEffects.add(new SpriteEffect(cellX + 38, cellY - 22, cellX + 38, cellY - 22, 10, 26));
                            }
                            // Each landing lowers starsToLand by one; touch input stays blocked
                            // until it reaches 0.
                            --this.starsToLand;
                            this.starCountdown = 8f;
                            // The last of three stars with a single-gem reward pending starts
                            // bonusTimer, which delays the popup.
                            if (this.starsToLand == 0 && GameState.stageStars[i] == 3 && GameState.pendingReward == 1) {
                                this.bonusTimer = 3f;
                            }
                            // When the next stage is unplayed and begins a new page, such as after
                            // index 9, where 10 % 10 is 0, the next page button blinks to show the
                            // way on.
                            if (this.starsToLand == 0 && GameState.selected < 199 && GameState.scores[GameState.selected + 1] == 0 && GameState.selected > 0) {
                                int nextStage = GameState.selected + 1;
                                if (nextStage % 10 == 0) {
                                    // With the reward popup about to open, the hint waits in
                                    // pendingLevelUp and touchUp() turns it on when the popup is
                                    // dismissed.
                                    if (GameState.stageStars[i] == 3 && GameState.pendingReward == 1) {
                                        this.pendingLevelUp = true;
                                    } else {
                                        this.nextPageButton.setBlinking(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Assets.mainFont.getData().setScale(1f);
        }
        if (this.stampEffect != null) {
            this.stampEffect.draw(this.batch, deltaTime);
        }
        // The HUD frame is drawn after the lists, so it covers the cards scrolled under its edges.
        this.drawScaled(Assets.hudBg, 640, 360, 1.25f, 0);
        this.stageMap.draw(this.batch, deltaTime);
        if (this.stageMap.getFirstVisibleIndex() < this.stageMap.getItemCount()) {
            this.nextPageButton.draw(this.batch, deltaTime);
        }
        if (this.stageMap.getFirstVisibleIndex() > 0) {
            this.prevPageButton.draw(this.batch, deltaTime);
        }
        // Top HUD items are drawn at y minus min(scrollOffset, 70), which with the batch
        // translation keeps them in place for offsets up to 70. At an offset of 100 they move 30.
        int hudOffset = (int) Assets.scrollOffset;
        if (Assets.scrollOffset > 70f) {
            hudOffset = 70;
        }

        // The board title names the active mode and falls back to the stage title on the map.
        if (this.recipeMode) {
            this.text = Assets.languageBundle.get("RECIPE");
        } else if (this.upgradeMode) {
            this.text = Assets.languageBundle.get("UPGRADE");
        } else if (this.ingredientMode) {
            this.text = Assets.languageBundle.get("INGREDIENT");
        } else {
            this.text = Assets.languageBundle.get("STAGE");
        }

        Assets.font2.getData().setScale(1.2f);
        Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
        this.textLayout = new GlyphLayout(Assets.font2, this.text);
        Assets.font2.draw(this.batch, this.text, 713 - this.textLayout.width / 2f, 159 - this.textLayout.height / 2f);
        Assets.font2.getData().setScale(1f);
        Assets.font2.setColor(1f, 1f, 1f, 1f);

        this.upgradeButton.draw(this.batch, deltaTime);
        this.ingredientButton.draw(this.batch, deltaTime);
        this.recipeButton.draw(this.batch, deltaTime);
        this.stageButton.draw(this.batch, deltaTime);
        this.settingsButton.drawAt(this.batch, 1200, 70 - hudOffset, deltaTime);

        if (!GameState.adsRemoved) {
            this.promoButton.drawAt(this.batch, 1080, 74 - hudOffset, deltaTime);
        }
        if (GameState.specialOfferEnabled) {
            this.extraButton.drawAt(this.batch, 1200, 190 - hudOffset, deltaTime);
        }
        if (!this.tab0Active && !this.tab1Active && !this.tab2Active) {
            // The detail overlay dims the screen with blankTexture at 0.6 alpha, then draws the
            // recipe board or the stage panel.
            if (this.detailOpen) {
                if (this.recipeMode) {
                    this.batch.setColor(1f, 1f, 1f, 0.6f);
                    this.drawCentered(Assets.blankTexture, 640, 360);
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    this.drawScaled(Assets.recipeBoard, 640, 400, 1.1f, 0);
                    this.detailCloseButton.drawAt(this.batch, 960, 140, deltaTime);
                    // recipePanel draws the ingredient list of the selected recipe inside the
                    // board.
                    this.recipePanel.draw(this.batch, 440, 515, this.selectedIndex);
                    Assets.mainFont.getData().setScale(0.9f);
                    Assets.mainFont.setColor(0.9f, 1f, 0.95f, 1f);
                    this.text = Assets.languageBundle.get("recipe");
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 105f);
                    Assets.mainFont.setColor(1f, 1f, 1f, 1f);
                    Assets.mainFont.getData().setScale(0.8f);
                    this.text = "" + GameState.getSushiPrice(this.selectedIndex);
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 870 - this.textLayout.width, 401 - this.textLayout.height / 2f);
                    this.drawScaled(Assets.sushi[this.selectedIndex + 1], 640, 280, 1.3f, 0);
                    this.text = Assets.languageBundle.get("S" + this.selectedIndex);
                    Assets.font1.getData().setScale(0.85f);
                    GlyphLayout nameLayout = new GlyphLayout(Assets.font1, this.text);
                    Assets.font1.draw(this.batch, this.text, 640 - nameLayout.width / 2f, 325f);
                    Assets.font1.getData().setScale(1f);
                    Assets.font2.getData().setScale(0.7f);
                    Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                    Assets.font2.draw(this.batch, Assets.languageBundle.get("price") + ": ", 692f, 395f);
                    Assets.font2.getData().setScale(0.8f);
                    Assets.font2.draw(this.batch, Assets.languageBundle.get("ingredients"), 400f, 445f);
                    Assets.font2.setColor(1f, 1f, 1f, 1f);
                    Assets.font2.getData().setScale(1f);
                } else {
                    this.batch.setColor(1f, 1f, 1f, 0.6f);
                    this.drawCentered(Assets.blankTexture, 640, 360);
                    this.batch.setColor(1f, 1f, 1f, 1f);
                    this.drawScaled(Assets.detailPanel, 640, 404, 1f, 0);
                    this.drawScaled(Assets.titleRibbon, 640, 137, 1f, 0);
                    this.drawScaled(Assets.highscoreBox, 640, 400, 1f, 0);
                    this.drawScaled(Assets.valueBox, 525, 527, 0.8f, 0);
                    this.drawScaled(Assets.valueBox, 755, 527, 0.8f, 0);
                    this.drawScaled(Assets.scoreIcon, 570, 402, 1f, 0);
                    this.drawScaled(Assets.scoreIcon, 470, 529, 0.85f, 0);
                    this.drawScaled(Assets.clockIcon, 705, 530, 1f, 0);
                    // Big stars use the same layout as the map stars, with the middle one raised:
                    // 255 instead of 293.
                    for (int star = 0; star < 3; star++) {
                        if (star < GameState.stageStars[this.selectedStage]) {
                            if (star == 1) {
                                this.drawScaled(Assets.bigStarLit[star], star * 110 + 530, 255, 1.1f, 0);
                            } else {
                                this.drawScaled(Assets.bigStarLit[star], star * 110 + 530, 293, 1.1f, 0);
                            }
                        } else if (star == 1) {
                            this.drawScaled(Assets.bigStarEmpty[star], star * 110 + 530, 255, 1.1f, 0);
                        } else {
                            this.drawScaled(Assets.bigStarEmpty[star], star * 110 + 530, 293, 1.1f, 0);
                        }
                    }
                    this.text = Assets.languageBundle.get("stage") + " " + (this.selectedStage + 1);
                    Assets.font1.getData().setScale(0.8f);
                    GlyphLayout layout = new GlyphLayout(Assets.font1, this.text);
                    Assets.font1.draw(this.batch, this.text, 640 - layout.width / 2f, 105f);
                    Assets.font2.getData().setScale(0.8f);
                    Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                    this.text = Assets.languageBundle.get("goal");
                    layout = new GlyphLayout(Assets.font2, this.text);
                    Assets.font2.draw(this.batch, this.text, 530 - layout.width / 2f, 470f);
                    this.text = Assets.languageBundle.get("time");
                    layout = new GlyphLayout(Assets.font2, this.text);
                    Assets.font2.draw(this.batch, this.text, 760 - layout.width / 2f, 470f);
                    this.text = Assets.languageBundle.get("highscore");
                    layout = new GlyphLayout(Assets.font2, this.text);
                    Assets.font2.draw(this.batch, this.text, 640 - layout.width / 2f, 340f);
                    Assets.mainFont.setColor(1f, 1f, 1f, 1f);
                    Assets.mainFont.getData().setScale(0.8f);
                    // The goal and the time limit come from GameState for the selected stage; the
                    // time is split into minutes and two-digit seconds, so 90 shows as 1:30.
                    this.text = "" + String.format("%,d", GameState.getStageGoal(this.selectedStage, 0));
                    layout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 545 - layout.width / 2f, 525 - layout.height / 2f);
                    int stageTime = GameState.getStageTime(this.selectedStage);
                    this.text = stageTime / 60 + ":" + this.timeFormat.format(stageTime % 60);
                    layout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 741f, 525 - layout.height / 2f);
                    Assets.mainFont.getData().setScale(0.9f);
                    this.text = "" + String.format("%,d", GameState.scores[this.selectedStage]);
                    layout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 660 - layout.width / 2f, 397 - layout.height / 2f);
                    this.closeButton.drawAt(this.batch, 960, 140, deltaTime);
                    this.playButton.draw(this.batch, deltaTime);
                    // mascot slides in from the left
                    float slide = this.mascotSlide;
                    // At 1500 px a second the slide from -100 to 200 takes 0.2 s and is clamped at
                    // 200.
                    if (slide < 200f && (this.mascotSlide = slide + 1500f * deltaTime) > 200f) {
                        this.mascotSlide = 200f;
                    }
                    int scroll = (int) Assets.scrollOffset;
                    // The mascot follows scrollOffset up to 120.
                    int mascotOffset = scroll > 120 ? 120 : scroll;
                    this.mascot.draw(this.batch, (int) this.mascotSlide, mascotOffset + 720, 1f, 0, deltaTime);
                }
            }
        } else {
            // Shop overlay. The active tab is drawn in full colour, the other tabs greyed to 0.7,
            // and the pack tab appears only with the special offer on.
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            if (!this.tab0Active) {
                this.batch.setColor(0.7f, 0.7f, 0.7f, 1f);
            }
            this.tabOneButton.draw(this.batch, deltaTime);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.coins[1], 100, 240, 0.5f, 1);
            if (!this.tab1Active) {
                this.batch.setColor(0.7f, 0.7f, 0.7f, 1f);
            }
            this.tabTwoButton.draw(this.batch, deltaTime);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.gems[1], 100, 360, 0.5f, 1);
            if (GameState.specialOfferEnabled) {
                if (!this.tab2Active) {
                    this.batch.setColor(0.7f, 0.7f, 0.7f, 1f);
                }
                this.tabThreeButton.draw(this.batch, deltaTime);
                this.batch.setColor(1f, 1f, 1f, 1f);
                this.drawScaled(Assets.packs[1], 100, 480, 0.45f, 0);
            }
            this.drawScaled(Assets.scoreBoard, 645, 400, 1.25f, 0);
            if (this.tab0Active) {
                this.drawScaled(Assets.iapBorder, 288, 418, 1.25f, 0);
                this.drawScaled(Assets.iapBorder, 1008, 418, 1.25f, 0);
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.drawScaled(Assets.coins[i], 288 + i * 240, 430, 1f, 0);
                    // Price arrays are indexed i for coins, i + 4 for gems and i + 8 for packs, so
                    // regularPrices and prices need at least 10 entries.
                    if ((int) ((1f - GameState.prices[i] / GameState.regularPrices[i]) * 100f) > 5) {
                        this.drawScaled(Assets.specialIcon, 288 + i * 240 + 60, 370, 0.9f, 0);
                    }
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.priceButtons[i].draw(this.batch, deltaTime);
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    Assets.mainFont.getData().setScale(0.65f);
                    // A price of 0 or below means no store price is known, and a fallback text
                    // from the language bundle is shown instead.
                    if (GameState.prices[i] > 0) {
                        // These currency codes are formatted without decimals through wholeFormat;
                        // all others get two decimals.
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.prices[i]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.prices[i]);
                        }
                    } else {
                        this.text = Assets.languageBundle.get("CP" + i);
                    }
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    // Labels wider than 150 at scale 0.65 are laid out again at 0.5 so they fit
                    // the button.
                    if (this.textLayout.width > 150) {
                        Assets.mainFont.getData().setScale(0.5f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    }
                    Assets.mainFont.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 552 - this.textLayout.height / 2f);
                    Assets.mainFont.getData().setScale(0.65f);
                    this.text = Assets.languageBundle.get("C" + i);
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 286 + i * 240 - this.textLayout.width / 2f, 288 - this.textLayout.height / 2f);
                    // Discount percent is (1 - prices / regularPrices) * 100, truncated: 2.5 against 5
                    // gives 50 and shows -50%. The coin and gem tabs show it only above 5, the
                    // pack tab from 5 up.
                    int discount = (int) ((1f - GameState.prices[i] / GameState.regularPrices[i]) * 100f);
                    if (discount > 5) {
                        this.text = "-" + discount + "%";
                        Assets.mainFont.getData().setScale(0.65f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, 288 + i * 240 + 60 - this.textLayout.width / 2f, 370 - this.textLayout.height / 2f);
                        Assets.font2.getData().setScale(0.7f);
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.regularPrices[i]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.regularPrices[i]);
                        }
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        if (this.textLayout.width > 150) {
                            Assets.font2.getData().setScale(0.6f);
                            this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        }
                        Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                        Assets.font2.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        // strike the original price through
                        Assets.font2.setColor(0.9f, 0.3f, 0.2f, 1f);
                        this.text = "_";
                        // The underscore is stretched to the width of the old price, so a 160-wide
                        // price gives scaleX 1.6; scaleX is reset to 1 right after because the
                        // font is shared.
                        Assets.font2.getData().scaleX *= this.textLayout.width / 100f;
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        Assets.font2.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        Assets.font2.setColor(1f, 1f, 1f, 1f);
                        Assets.font2.getData().scaleX = 1f;
                    }
                }
            } else if (this.tab1Active) {
                this.drawScaled(Assets.iapBorder, 288, 418, 1.25f, 0);
                this.drawScaled(Assets.iapBorder, 1008, 418, 1.25f, 0);
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.drawScaled(Assets.gems[i], 288 + i * 240, 430, 1f, 0);
                    if ((int) ((1f - GameState.prices[i + 4] / GameState.regularPrices[i + 4]) * 100f) > 5) {
                        this.drawScaled(Assets.specialIcon, 288 + i * 240 + 60, 370, 0.9f, 0);
                    }
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.priceButtons[i].draw(this.batch, deltaTime);
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    Assets.mainFont.getData().setScale(0.65f);
                    if (GameState.prices[i + 4] > 0) {
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.prices[i + 4]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.prices[i + 4]);
                        }
                    } else {
                        this.text = Assets.languageBundle.get("DP" + i);
                    }
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    if (this.textLayout.width > 150) {
                        Assets.mainFont.getData().setScale(0.5f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    }
                    Assets.mainFont.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 552 - this.textLayout.height / 2f);
                    Assets.mainFont.getData().setScale(0.65f);
                    this.text = Assets.languageBundle.get("D" + i);
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 286 + i * 240 - this.textLayout.width / 2f, 288 - this.textLayout.height / 2f);
                    int discount = (int) ((1f - GameState.prices[i + 4] / GameState.regularPrices[i + 4]) * 100f);
                    if (discount > 5) {
                        this.text = "-" + discount + "%";
                        Assets.mainFont.getData().setScale(0.65f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, 288 + i * 240 + 60 - this.textLayout.width / 2f, 370 - this.textLayout.height / 2f);
                        Assets.font2.getData().setScale(0.7f);
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.regularPrices[i + 4]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.regularPrices[i + 4]);
                        }
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        if (this.textLayout.width > 150) {
                            Assets.font2.getData().setScale(0.6f);
                            this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        }
                        Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                        Assets.font2.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        Assets.font2.setColor(0.9f, 0.3f, 0.2f, 1f);
                        this.text = "_";
                        Assets.font2.getData().scaleX *= this.textLayout.width / 100f;
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        Assets.font2.draw(this.batch, this.text, 288 + i * 240 - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        Assets.font2.setColor(1f, 1f, 1f, 1f);
                        Assets.font2.getData().scaleX = 1f;
                    }
                }
            } else {
                // Packs sit at x 528 and 768, which matches the two price buttons selectTab makes
                // for this tab.
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.drawScaled(Assets.packs[i], 288 + i * 240 + 240, 425, 1f, 0);
                    if ((int) ((1f - GameState.prices[i + 8] / GameState.regularPrices[i + 8]) * 100f) > 5) {
                        this.drawScaled(Assets.specialIcon, 348 + i * 240 + 240, 370, 0.9f, 0);
                    }
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.priceButtons[i].draw(this.batch, deltaTime);
                }
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    this.drawScaled(Assets.priceTag, 286 + i * 240 + 240, 470, 1.25f, 0);
                    int tagX = 284 + i * 240 + 240;
                    this.drawScaled(Assets.diamondIcon, tagX - 63, 472, 1f, 0);
                    this.drawScaled(Assets.coinIcon, tagX - 9, 472, 1f, 0);
                }
                // pack 0 holds 15 gems and 30,000 coins, pack 1 holds 30 gems and 80,000 coins
                for (int i = 0; i < this.priceButtons.length; ++i) {
                    Assets.mainFont.getData().setScale(0.6f);
                    if (i == 0) {
                        this.text = "15";
                    } else {
                        this.text = "30";
                    }
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    int tagX = 284 + i * 240 + 240;
                    Assets.mainFont.draw(this.batch, this.text, tagX - 43 - this.textLayout.width / 2f, 470 - this.textLayout.height / 2f);
                    if (i == 0) {
                        this.text = String.format("%,d", 30000);
                    } else {
                        this.text = String.format("%,d", 80000);
                    }
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, tagX + 40 - this.textLayout.width / 2f, 470 - this.textLayout.height / 2f);
                    Assets.mainFont.getData().setScale(0.65f);
                    // A bought pack shows the purchased text instead of a price.
                    if (GameState.slotsUnlocked[i]) {
                        this.text = Assets.languageBundle.get("purchased");
                    } else if (GameState.prices[i + 8] > 0) {
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.prices[i + 8]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.prices[i + 8]);
                        }
                    } else {
                        this.text = Assets.languageBundle.get("SPP" + i);
                    }
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    if (this.textLayout.width > 150) {
                        Assets.mainFont.getData().setScale(0.5f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    }
                    float centerX = 288 + i * 240 + 240;
                    Assets.mainFont.draw(this.batch, this.text, centerX - this.textLayout.width / 2f, 552 - this.textLayout.height / 2f);
                    Assets.mainFont.getData().setScale(0.65f);
                    this.text = Assets.languageBundle.get("SP" + i);
                    this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                    Assets.mainFont.draw(this.batch, this.text, 286 + i * 240 + 240 - this.textLayout.width / 2f, 288 - this.textLayout.height / 2f);
                    int discount = (int) ((1f - GameState.prices[i + 8] / GameState.regularPrices[i + 8]) * 100f);
                    if (discount >= 5) {
                        this.text = "-" + discount + "%";
                        Assets.mainFont.getData().setScale(0.65f);
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, 348 + i * 240 + 240 - this.textLayout.width / 2f, 370 - this.textLayout.height / 2f);
                        Assets.font2.getData().setScale(0.7f);
                        if (!GameState.currencyCode.equalsIgnoreCase("IDR")
                                && !GameState.currencyCode.equalsIgnoreCase("CLP")
                                && !GameState.currencyCode.equalsIgnoreCase("JPY")
                                && !GameState.currencyCode.equalsIgnoreCase("LBP")
                                && !GameState.currencyCode.equalsIgnoreCase("KRW")
                                && !GameState.currencyCode.equalsIgnoreCase("VND")) {
                            this.text = GameState.currencyCode + this.moneyFormat.format(GameState.regularPrices[i + 8]);
                        } else {
                            this.text = GameState.currencyCode + this.wholeFormat.format(GameState.regularPrices[i + 8]);
                        }
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        if (this.textLayout.width > 150) {
                            Assets.font2.getData().setScale(0.6f);
                            this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        }
                        Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                        Assets.font2.draw(this.batch, this.text, centerX - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        Assets.font2.setColor(0.9f, 0.3f, 0.2f, 1f);
                        this.text = "_";
                        Assets.font2.getData().scaleX *= this.textLayout.width / 100f;
                        this.textLayout = new GlyphLayout(Assets.font2, this.text);
                        Assets.font2.draw(this.batch, this.text, centerX - this.textLayout.width / 2f, 503 - this.textLayout.height / 2f);
                        Assets.font2.setColor(1f, 1f, 1f, 1f);
                        Assets.font2.getData().scaleX = 1f;
                    }
                }
            }
            Assets.font1.getData().setScale(0.7f);
            this.text = Assets.languageBundle.get("cashshop");
            this.textLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 132f);
            Assets.mainFont.getData().setScale(1f);
            this.closeButton.drawAt(this.batch, 1180, 140, deltaTime);
        }
        // counters roll towards their target values
        if (displayedCoins < targetCoins) {
            // Far from the target the counter moves 80,000 a second, within 3,000 it moves 4,000 a
            // second; at deltaTime 0.016 that is 1280 and 64 per frame. Overshoot is clamped to
            // the target.
            if (targetCoins - displayedCoins > 3000) {
                displayedCoins += (int) (80000f * deltaTime);
            } else {
                displayedCoins += (int) (4000f * deltaTime);
            }
            if (displayedCoins > targetCoins) {
                displayedCoins = targetCoins;
            }
        } else if (displayedCoins > targetCoins) {
            if (displayedCoins - targetCoins > 3000) {
                displayedCoins -= (int) (80000f * deltaTime);
            } else {
                displayedCoins -= (int) (4000f * deltaTime);
            }
            if (displayedCoins < targetCoins) {
                displayedCoins = targetCoins;
            }
        }
        if (displayedGems < targetGems) {
            // Gems move 100 a second, truncated to whole steps each frame.
            displayedGems += (int) (100f * deltaTime);
            if (displayedGems > targetGems) {
                displayedGems = targetGems;
            }
        } else if (displayedGems > targetGems) {
            displayedGems -= (int) (100f * deltaTime);
            if (displayedGems < targetGems) {
                displayedGems = targetGems;
            }
        }
        this.coinIcon.drawAt(this.batch, 525, 50 - hudOffset, deltaTime);
        this.gemIcon.drawAt(this.batch, 785, 50 - hudOffset, deltaTime);
        // From 100,000 coins the counter text is set smaller, at 0.6, so the longer number fits
        // its box.
        if (GameState.totalCoins() >= 100000) {
            Assets.mainFont.getData().setScale(0.6f);
        } else {
            Assets.mainFont.getData().setScale(0.7f);
        }
        this.text = "" + String.format("%,d", displayedCoins);
        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
        Assets.mainFont.draw(this.batch, this.text, 584 - this.textLayout.width, 48 - hudOffset - this.textLayout.height / 2f);
        this.text = "" + String.format("%,d", displayedGems);
        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
        Assets.mainFont.draw(this.batch, this.text, 822 - this.textLayout.width, 48 - hudOffset - this.textLayout.height / 2f);
        // The tutorial waits for landing stars and any reward popup to finish.
        if (this.tutorialStep > 0 && this.starsToLand == 0 && GameState.pendingReward == 0) {
            if (this.tutorialPointing) {
                this.tutorialTimer += deltaTime;
                // The finger alternates between up and down, half a second each, repeating every
                // second.
                if (this.tutorialTimer < 0.5f) {
                    this.drawScaled(Assets.touchUp, (int) this.touchPoint.x, (int) this.touchPoint.y, 1.25f, 0);
                } else if (this.tutorialTimer < 1f) {
                    this.drawScaled(Assets.touchDown, (int) this.touchPoint.x, (int) this.touchPoint.y, 1.25f, 0);
                } else {
                    this.drawScaled(Assets.touchDown, (int) this.touchPoint.x, (int) this.touchPoint.y, 1.25f, 0);
                    this.tutorialTimer = 0f;
                }
            } else if (this.tutorialStep > 0) {
                this.batch.setColor(1f, 1f, 1f, 0.4f);
                this.drawCentered(Assets.blankTexture, 640, 360);
                this.batch.setColor(1f, 1f, 1f, 1f);
                int tutorialOffset = (int) Assets.scrollOffset;
                if (Assets.scrollOffset > 120f) {
                    tutorialOffset = 120;
                }
                this.drawScaled(Assets.tutorialBorder, 740, 600 + tutorialOffset, 1.25f, 0);
                this.text = Assets.tutorialBundle.get("T" + this.tutorialStep);
                if (GameState.language.equals("zh")) {
                    Assets.tutorialFont.getData().setScale(0.95f);
                    Assets.tutorialFont.setColor(0.38f, 0.25f, 0.16f, 1f);
                    Assets.tutorialFont.draw(this.batch, this.text, 480f, 530 + tutorialOffset, 590f, -1, true);
                } else {
                    Assets.font2.getData().setScale(0.95f);
                    Assets.font2.setColor(0.38f, 0.25f, 0.16f, 1f);
                    Assets.font2.draw(this.batch, this.text, 480f, 530 + tutorialOffset, 590f, -1, true);
                }
                this.mascot.draw(this.batch, 200, 720 + tutorialOffset, 1f, 0, deltaTime);
            }
        }
        // Only one dialog is drawn per frame, in this order: settings, rate, promo or exit,
        // message.
        if (this.settingsOpen) {
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.dialogBoard, 640, 360, 1.1f, 0);
            this.text = Assets.languageBundle.get("settings");
            Assets.font1.getData().setScale(0.8f);
            this.textLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 208 - this.textLayout.height / 2f);
            this.musicToggle.draw(this.batch, deltaTime);
            this.soundToggle.draw(this.batch, deltaTime);
            Assets.font2.getData().setScale(0.7f);
            Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
            if (SoundManager.soundEnabled) {
                this.text = Assets.languageBundle.get("soundOn");
            } else {
                this.text = Assets.languageBundle.get("soundOff");
            }
            this.textLayout = new GlyphLayout(Assets.font2, this.text);
            Assets.font2.draw(this.batch, this.text, 520 - this.textLayout.width / 2f, 380f);
            if (SoundManager.musicEnabled) {
                this.text = Assets.languageBundle.get("musicOn");
            } else {
                this.text = Assets.languageBundle.get("musicOff");
            }
            this.textLayout = new GlyphLayout(Assets.font2, this.text);
            Assets.font2.draw(this.batch, this.text, 760 - this.textLayout.width / 2f, 380f);
            this.text = "ver. " + this.versionText;
            Assets.font2.draw(this.batch, this.text, 820f, 495f);
            Assets.font2.getData().setScale(0.9f);
            this.text = Assets.languageBundle.get("language") + ":";
            this.textLayout = new GlyphLayout(Assets.font2, this.text);
            Assets.font2.draw(this.batch, this.text, 540 - this.textLayout.width / 2f, 450 - this.textLayout.height / 2f);
            Assets.fontLight.getData().setScale(0.8f);
            this.languageButtons[0].drawAt(this.batch, 740, 450, deltaTime);
            this.text = this.languageNames[0];
            this.textLayout = new GlyphLayout(Assets.fontLight, this.text);
            Assets.fontLight.draw(this.batch, this.text, 740 - this.textLayout.width / 2f, 450 - this.textLayout.height / 2f);
            if (this.languageListOpen) {
                this.languageButtons[1].drawAt(this.batch, 740, 510, deltaTime);
                this.text = this.languageNames[1];
                this.textLayout = new GlyphLayout(Assets.fontLight, this.text);
                Assets.fontLight.draw(this.batch, this.text, 740 - this.textLayout.width / 2f, 510 - this.textLayout.height / 2f);
            }
            Assets.mainFont.getData().setScale(1f);
            this.closeButton.drawAt(this.batch, 970, 195, deltaTime);
        } else if (this.rateOpen && this.starsToLand == 0 && GameState.pendingReward == 0) {
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.dialogBoard, 640, 310, 1.05f, 0);
            this.text = Assets.languageBundle.get("rate");
            Assets.font1.getData().setScale(0.8f);
            this.textLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 145f);
            if (this.rateThanked) {
                Assets.font2.getData().setScale(1f);
                Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                this.text = Assets.languageBundle.get("rateThanks");
                this.textLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 580f, -1, true);
                Assets.font2.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 340 - this.textLayout.height / 2f, 580f, -1, true);
                this.messageOkButton.draw(this.batch, deltaTime);
            } else {
                Assets.font2.getData().setScale(1f);
                Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
                if (GameState.showedRate) {
                    for (int i = 0; i < this.starButtons.length; ++i) {
                        this.starButtons[i].drawAt(this.batch, 480 + i * 80, 290, deltaTime);
                    }
                    this.text = Assets.languageBundle.get("rateMsg1");
                    this.textLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 580f, -1, true);
                    Assets.font2.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 380 - this.textLayout.height / 2f, 580f, -1, true);
                } else {
                    this.text = Assets.languageBundle.get("rateMsg0");
                    this.textLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 580f, -1, true);
                    Assets.font2.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 340 - this.textLayout.height / 2f, 580f, -1, true);
                }
                this.noThanksButton.drawWithLabel(this.batch, Assets.languageBundle.get("nothanks"), deltaTime);
                this.confirmButton.drawWithLabel(this.batch, Assets.languageBundle.get("rate"), deltaTime);
                this.cancelButton.drawWithLabel(this.batch, Assets.languageBundle.get("later"), deltaTime);
            }
        } else if (this.promoOpen || this.exitOpen) {
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.dialogBoard, 640, 310, 1.05f, 0);
            if (this.exitOpen) {
                this.text = Assets.languageBundle.get("exit");
            } else {
                this.text = Assets.languageBundle.get("videoad");
            }
            Assets.font1.getData().setScale(0.8f);
            this.textLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 145f);
            Assets.font2.getData().setScale(1f);
            Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
            if (this.exitOpen) {
                this.text = Assets.languageBundle.get("exitMsg");
                this.textLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 560f, -1, true);
                Assets.font2.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 340 - this.textLayout.height / 2f, 560f, -1, true);
            } else {
                Assets.mainFont.getData().setScale(0.8f);
                // the slot of today's next video reward is drawn untinted
                for (int i = 0; i < 3; ++i) {
                    // Slots 0 and 1 light up when videosWatched equals their index; any videosWatched of 2 or more
                    // keeps the last slot lit.
                    if (i == GameState.videosWatched || i == 2 && GameState.videosWatched > 2) {
                        this.drawScaled(Assets.rewardSlot[0], 470 + i * 170, 300, 1f, 0);
                    } else {
                        this.batch.setColor(0.8f, 0.7f, 0.6f, 1f);
                        this.drawScaled(Assets.rewardSlot[0], 470 + i * 170, 300, 1f, 0);
                        this.batch.setColor(1f, 1f, 1f, 1f);
                    }
                    if (i != 2) {
                        this.drawScaled(Assets.rewardArrow, 555 + i * 170, 300, 1f, 0);
                    }
                    // Slot 0 shows the coin amount from getVideoRewardCoins, slot 1 the text 2
                    // with a gem image, slot 2 a question mark.
                    if (i == 0) {
                        this.drawScaled(Assets.coins[0], 470 + i * 170, 300, 0.75f, 0);
                    } else if (i == 1) {
                        this.drawScaled(Assets.gems[4], 470 + i * 170, 300, 0.75f, 0);
                    }
                }
                for (int i = 0; i < 3; ++i) {
                    if (i == 0) {
                        this.text = "" + GameState.getVideoRewardCoins();
                        this.textLayout = new GlyphLayout(Assets.mainFont, this.text);
                        Assets.mainFont.draw(this.batch, this.text, 470 + i * 170 - this.textLayout.width / 2f, 330 - this.textLayout.height / 2f);
                    } else if (i == 1) {
                        this.text = "2";
                        this.textLayout = new GlyphLayout(Assets.mainFont, "2");
                        Assets.mainFont.draw(this.batch, "2", 470 + i * 170 - this.textLayout.width / 2f, 330 - this.textLayout.height / 2f);
                    } else {
                        Assets.mainFont.getData().setScale(1.2f);
                        this.text = "?";
                        this.textLayout = new GlyphLayout(Assets.mainFont, "?");
                        Assets.mainFont.draw(this.batch, "?", 470 + i * 170 - this.textLayout.width / 2f, 300 - this.textLayout.height / 2f);
                    }
                }
                this.text = Assets.languageBundle.get("videoMsg");
                Assets.font2.getData().setScale(1f);
                this.textLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 560f, -1, true);
                Assets.font2.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 400 - this.textLayout.height / 2f, 560f, -1, true);
            }
            this.confirmButton.draw(this.batch, deltaTime);
            this.cancelButton.draw(this.batch, deltaTime);
        } else if (GameState.messageId > 0) {
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.drawScaled(Assets.dialogBoard, 640, 310, 1.05f, 0);
            this.text = Assets.languageBundle.get("message");
            Assets.font1.getData().setScale(0.8f);
            GlyphLayout titleLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - titleLayout.width / 2f, 145f);
            Assets.font2.getData().setScale(1f);
            Assets.font2.setColor(0.45f, 0.3f, 0.2f, 1f);
            this.text = Assets.languageBundle.get("msg" + GameState.messageId);
            GlyphLayout messageLayout = new GlyphLayout(Assets.font2, this.text, new Color(1f, 1f, 1f, 1f), 560f, -1, true);
            Assets.font2.draw(this.batch, this.text, 640 - messageLayout.width / 2f, 340 - messageLayout.height / 2f, 560f, -1, true);
            this.messageOkButton.draw(this.batch, deltaTime);
        }
        if (this.bonusTimer > 0f) {
            // bonusTimer falls 10 a second and stops at 0, which lets the reward popup below open.
            this.bonusTimer -= deltaTime * 10f;
            if (this.bonusTimer < 0f) {
                this.bonusTimer = 0f;
            }
        }
        // reward popup
        if (GameState.pendingReward > 0 && this.starsToLand <= 0 && this.bonusTimer == 0.0F) {
            // The burst and glow effects are created once per popup; touchUp() sets them back to null so
            // the next reward starts them again.
            if (this.burstEffect == null) {
                this.initEffects();
            }
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            this.burstEffect.draw(this.batch, deltaTime);
            Assets.font1.getData().setScale(0.8f);
            // The cases are checked in order: locked rewards, the free gem reward, a single gem,
            // the two packs, gems below 1000 and coins. A value of 1 is caught before the gem case
            // below 1000.
            if (GameState.locked) {
                if (GameState.pendingReward < 10) {
                    this.drawScaled(Assets.gems[4], 640, 360, 1.2f, 0);
                    this.drawScaled(Assets.bonusIcons[2], 640, 200, 1.1f, 0);
                    if (GameState.pendingReward == 1) {
                        this.text = GameState.pendingReward + " " + Assets.languageBundle.get("gem");
                    } else {
                        this.text = GameState.pendingReward + " " + Assets.languageBundle.get("gems");
                    }
                } else {
                    this.drawScaled(Assets.coins[0], 640, 360, 1.4f, 0);
                    this.drawScaled(Assets.bonusIcons[2], 640, 200, 1.1f, 0);
                    this.text = String.format("%,d", GameState.pendingReward) + " " + Assets.languageBundle.get("coins");
                }
            } else if (GameState.gameCount == 1) {
                this.drawScaled(Assets.gems[0], 640, 360, 1.4f, 0);
                this.drawScaled(Assets.bonusIcons[3], 640, 200, 1.1f, 0);
                this.text = GameState.pendingReward + " " + Assets.languageBundle.get("gems");
            } else if (GameState.pendingReward == 1) {
                this.drawScaled(Assets.gems[4], 640, 360, 1.2f, 0);
                this.drawScaled(Assets.bonusIcons[0], 640, 200, 1.1f, 0);
                this.text = "1 " + Assets.languageBundle.get("gem");
            } else if (GameState.pendingReward == 30015) {
                this.drawScaled(Assets.packs[0], 640, 360, 1.4f, 0);
                this.drawScaled(Assets.bonusIcons[1], 640, 200, 1.1f, 0);
                this.text = "15 " + Assets.languageBundle.get("gems") + " 30,000 " + Assets.languageBundle.get("coins");
            } else if (GameState.pendingReward == 80030) {
                this.drawScaled(Assets.packs[1], 640, 360, 1.4f, 0);
                this.drawScaled(Assets.bonusIcons[1], 640, 200, 1.1f, 0);
                this.text = "30 " + Assets.languageBundle.get("gems") + " 80,000 " + Assets.languageBundle.get("coins");
            } else if (GameState.pendingReward < 1000) {
                // Gem amounts 10, 22 and 60 use their own images and any other amount the fourth;
                // coin amounts 20,000, 45,000 and 120,000 do the same.
                if (GameState.pendingReward == 10) {
                    this.drawScaled(Assets.gems[0], 640, 360, 1.4f, 0);
                } else if (GameState.pendingReward == 22) {
                    this.drawScaled(Assets.gems[1], 640, 360, 1.4f, 0);
                } else if (GameState.pendingReward == 60) {
                    this.drawScaled(Assets.gems[2], 640, 360, 1.4f, 0);
                } else {
                    this.drawScaled(Assets.gems[3], 640, 360, 1.4f, 0);
                }
                this.drawScaled(Assets.bonusIcons[1], 640, 200, 1.1f, 0);
                this.text = GameState.pendingReward + " " + Assets.languageBundle.get("gems");
            } else {
                if (GameState.pendingReward == 20000) {
                    this.drawScaled(Assets.coins[0], 640, 360, 1.4f, 0);
                } else if (GameState.pendingReward == 45000) {
                    this.drawScaled(Assets.coins[1], 640, 360, 1.4f, 0);
                } else if (GameState.pendingReward == 120000) {
                    this.drawScaled(Assets.coins[2], 640, 360, 1.4f, 0);
                } else {
                    this.drawScaled(Assets.coins[3], 640, 360, 1.4f, 0);
                }
                this.drawScaled(Assets.bonusIcons[1], 640, 200, 1.1f, 0);
                this.text = String.format("%,d", GameState.pendingReward) + " " + Assets.languageBundle.get("coins");
            }
            this.textLayout = new GlyphLayout(Assets.font1, this.text);
            Assets.font1.draw(this.batch, this.text, 640 - this.textLayout.width / 2f, 450f);
            this.glowEffect.draw(this.batch, deltaTime);
        }
        if (!this.flyingEffects.isEmpty()) {
            for (int i = this.flyingEffects.size() - 1; i >= 0; --i) {
                this.flyingEffects.get(i).draw(this.batch, deltaTime);
            }
        }
        this.confettiEffect.draw(this.batch, deltaTime);
        // While a video is awaited, a dimmed screen and a spinner cover everything below.
        if (GameState.rewardWaiting > 0) {
            this.batch.setColor(1f, 1f, 1f, 0.6f);
            this.drawCentered(Assets.blankTexture, 640, 360);
            this.batch.setColor(1f, 1f, 1f, 1f);
            Assets.drawSpinner(this.batch, 640f, 360f, 1.3f, 2);
        }
        // The fade is drawn last so it covers the whole frame, dialogs included.
        if (this.fadingOut || this.fadingIn) {
            this.updateFade(deltaTime, this.fadingIn);
        }
        this.batch.end();
        // After the batch ends, asset group 1 is disposed while Assets.startupAtlas is still set,
        // and the start of the session is reported with the coin, gem and stage totals.
        if (Assets.startupAtlas != null) {
            Assets.disposeAssets(1);
            PlatformBridge platform = this.game.platform;
            if (platform != null) {
                platform.trackGameEvent(0, 0, 0);
                this.game.platform.reportEvent(19, 0, "C" + GameState.totalCoins() + " G" + GameState.totalDiamonds() + " S" + GameState.stage);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // The frame that switched screens still draws with the batch, so it is freed after that frame.
        Gdx.app.postRunnable(this.batch::dispose);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
