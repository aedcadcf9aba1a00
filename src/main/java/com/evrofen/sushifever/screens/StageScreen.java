/*
 * Runs one stage of a sushi-serving game as a libGDX screen that is also its own input processor.
 * render is the frame loop: it advances the shared Assets.elapsedTime clock and the masked
 * timeLeft, steps each seat's customer through numbered states, spawns customers from freeSeats
 * and customerTypes, and draws the scene, HUD and overlays. The touch handlers share the drag
 * state (dragType, dragValue, dragPosition), the mixing slots and toolMode with render, so a press
 * in touchDown, moves in touchDragged and a release in touchUp together build, mix and serve
 * dishes. When time runs out, closingState steps from 1 to 3 inside render, finishStage calls
 * saveResults once, and the results buttons then start the fade, which either resets the stage or
 * leaves through checkExit. On stage 0, tutorialStep replaces normal input with a scripted
 * tutorial.
 */
package com.evrofen.sushifever.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.evrofen.sushifever.AnimatedSprite;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.Button;
import com.evrofen.sushifever.Conveyor;
import com.evrofen.sushifever.CountdownTimer;
import com.evrofen.sushifever.Customer;
import com.evrofen.sushifever.EffectRenderer;
import com.evrofen.sushifever.FloatingLabel;
import com.evrofen.sushifever.FrameAnimation;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.Mascot;
import com.evrofen.sushifever.PlatformBridge;
import com.evrofen.sushifever.ProgressBar;
import com.evrofen.sushifever.RecipeBook;
import com.evrofen.sushifever.ShopItem;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.SpriteEffect;
import com.evrofen.sushifever.ViewProvider;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes itself the input processor in the constructor, so touches and keys arrive here directly.
 * resetStage restores the per-stage fields on every restart, while the constructor alone builds
 * the tools, the mix button, the special shelf item 12, the mix animation and the slot positions,
 * which survive restarts.
 */
public class StageScreen implements Screen, InputProcessor {
    /**
     * Whether the tutorial's hand hint is on screen. In steps 2 and 5 touchDown only starts the
     * drag that the hint shows while this is true.
     */
    private boolean hintVisible;
    private Vector2 hintPosition;
    /**
     * Set by finishStage when the stage passed and a rewarded video is ready; enables the results
     * screen's reward button until it is pressed.
     */
    private boolean rewardAvailable;
    /**
     * Seconds into the current hint animation cycle; render adds frameDelta and wraps it back to 0
     * at the end of each cycle.
     */
    private float hintTimer;
    /**
     * Set when the reward button requests a video; drawFade skips the interstitial on the next
     * completed fade-out while it is true, then clears it.
     */
    private boolean rewardPending;
    /**
     * Remaining stage time in milliseconds, stored masked; decode with mask(timeLeft, true) before
     * comparing or subtracting.
     */
    private int timeLeft;
    /**
     * Wall-clock millis seen on the previous frame. render turns the gap into game time, and
     * resume resets it so time spent paused is never counted.
     */
    private long lastFrameTime;
    /**
     * Six characters drawn across the floor in the ending view; resetStage builds them only when
     * allCompleted is set.
     */
    private Mascot[] endingCharacters;
    /**
     * One customer slot per seat, indexed by seat number; freeSeats lists the numbers of the empty
     * ones.
     */
    private Conveyor[] customers;
    /**
     * 1-based sushi ids this stage may order; rebuilt by resetStage and passed to each customer's
     * start call.
     */
    private int[] unlockedSushi;
    private int earnedStars;
    /**
     * Created by finishStage on a passed stage. Entries 0 to 2 are the result stars' draw scales;
     * entries 3 to 5 mark that each star's sound has played.
     */
    private float[] starScales;
    /**
     * Milliseconds before the clock starts. resetStage sets 1000 and render counts it down,
     * holding the count while a recipe card is open.
     */
    private int startDelay;
    /**
     * Milliseconds a customer stays in state 5 before render decides whether it orders again or
     * waits to pay; type 1 customers wait 500 ms less.
     */
    private int customerWaitTime;
    /**
     * 3, 4 or 5 seats depending on upgrade level 10.
     */
    private int seatCount;
    /**
     * Three-star goal; render also uses it as the full length of the score bar.
     */
    private int maxScore;
    /**
     * Coins earned this stage, stored masked; restocking subtracts from it, so it can fall during
     * play.
     */
    private int score;
    /**
     * Masked value the HUD counter shows; render moves it toward score a little each frame so
     * gains count up visibly.
     */
    private int displayedScore;
    /**
     * Masked running totals of tips and bonuses, shown on the results board.
     */
    private int tipsTotal;
    private int bonusTotal;
    private ShopItem retryButton;
    /**
     * Masked sum of dish payments minus restock prices, shown as sales on the results board.
     */
    private int salesTotal;
    private ShopItem restartButton;
    private float sushiScale;
    private ShopItem exitButton;
    private boolean sushiGrowing;
    private ShopItem pauseButton;
    private ShopItem closeButton;
    private ShopItem resumeButton;
    private ShopItem quitButton;
    private ShopItem rewardButton;
    private ShopItem musicToggle;
    /**
     * Game time of the last spawn. render spawns once Assets.elapsedTime is spawnDelay past it, so
     * a negative value brings the first customer early.
     */
    private long lastCustomerTime;
    private ShopItem sfxToggle;
    /**
     * Set once the clock hits zero, or on the final stage once its customer leaves. It stops
     * spawning and lets closingState run the end of the stage.
     */
    private boolean timeUp;
    private String text;
    /**
     * Closing sequence: 0 while the stage runs, 1 after time is up while seats empty, 2 once every
     * seat is empty, 3 after finishStage while the results board shows.
     */
    private int closingState;
    private GlyphLayout layout;
    /**
     * 1-based sushi id whose recipe card is open, or 0. While it is above 0 most touches only
     * close the card, and the start delay does not count down.
     */
    private int recipeSushi;
    private boolean fadeIn = true;
    private boolean fadeOut = false;
    private float fadeAlpha = 1.0F;
    /**
     * Per-instance random key and offset used by mask; every masked field must be encoded and
     * decoded by this same instance, so masked values cannot be shared with another screen.
     */
    private final int scoreKey = MathUtils.random(551, 559);
    private final int scoreOffset = MathUtils.random(100, 999);
    private boolean paused = false;
    private boolean pauseRequested = false;
    /**
     * 0 means a completed fade-out restarts the stage; 2 means the screen is being left, and
     * checkExit switches to GameScreen once the fade is full and no ad shows.
     */
    private int exitMode = 0;
    /**
     * Nonzero once an exit is requested; render only calls checkExit while it is set.
     */
    private long exitTime = 0L;
    /**
     * Counts restarts from the pause menu and results screen; drawFade shows an interstitial on
     * even counts for stages past 5.
     */
    private int restartCount = 0;
    Vector3 touchPoint = new Vector3();
    /**
     * Last touch point in scene coordinates during a drag; render draws the dragged item here, and
     * touchDragged compares against it for the mix-button threshold.
     */
    Vector2 dragPosition = new Vector2();
    /**
     * 0 outside the tutorial; 1 to 8 on stage 0, where touchUp runs a scripted sequence and render
     * keeps game time frozen.
     */
    private int tutorialStep = 0;
    /**
     * animations keep drawing on the results screen even while paused; effects and floatingLabels
     * are removed in render when their draw call reports them finished.
     */
    private ArrayList<SpriteEffect> animations = new ArrayList<>();
    private ArrayList<FloatingLabel> floatingLabels = new ArrayList<>();
    private ArrayList<AnimatedSprite> effects = new ArrayList<>();
    /**
     * Dishes made by mixing, used as a stack: only the last entry is drawn, picked up, served or
     * thrown away.
     */
    private List<Button> preparedSushi = new ArrayList<>();
    /**
     * Indexes into customers of empty seats; spawnCustomer removes one, and collectPayment or
     * render adds it back when the customer leaves.
     */
    private List<Integer> freeSeats = new ArrayList<>();
    /**
     * Customer types not currently seated; a type is removed when a customer of that type sits and
     * returned when the seat is freed, so a seated type is not picked again until it leaves.
     */
    private List<Integer> customerTypes = new ArrayList<>();
    /**
     * One ingredient letter per filled slot, in the order added; mixIngredients sorts and joins
     * them into the recipe key.
     */
    private List<String> selectedIngredients = new ArrayList<>();
    /**
     * Sushi ids still to be ordered. Each new order removes its id, so dishes are not repeated
     * until the pool runs dry; after that 0 is passed as the dish.
     */
    private ArrayList<Integer> sushiPool = new ArrayList<>();
    /**
     * Shelf items 0 to 11 are rebuilt by resetStage. Item 12, built once in the constructor with
     * letter 'z', is never decremented, and every recipe key in mixIngredients contains its
     * letter.
     */
    private Customer[] ingredients = new Customer[13];
    /**
     * Index 0 is dragged onto a customer to extend its time, 1 is dragged to take an order, 2
     * switches toolMode to restocking, 3 discards dragged items and 4 holds one stored sushi in
     * its level field.
     */
    private Button[] tools = new Button[5];
    private ProgressBar scoreBar = new ProgressBar(276);
    private EffectRenderer sushiRenderer = new EffectRenderer();
    /**
     * One row per slot: x, y, icon index (ingredient type minus 1, or -1 when empty) and pop phase
     * (0 growing, 1 settling, 2 steady). Ten rows exist, the constructor places seven, and
     * slotCount uses six.
     */
    private int[][] mixSlots = (int[][]) Array.newInstance(int.class, 10, 4);
    /**
     * Current pop scale per slot, started at 0.5 when an ingredient lands and driven to 1.0 by
     * render.
     */
    private float[] slotScales = new float[9];
    /**
     * What is being dragged: -1 or 0 nothing, 1 the top prepared sushi, 2 a tool, 3 the sushi
     * stored in tools[4], 4 a press on the mix button, 5 the last slot's ingredient pulled off the
     * mix area.
     */
    private int dragType = -1;
    /**
     * Payload of the drag: tool index for type 2, sushi id for types 1 and 3, slot icon index for
     * types 4 and 5.
     */
    private int dragValue = -1;
    private short orderLimit = 3;
    /**
     * Masked count of consecutive correct dishes; a wrong dish, a discard, a failed mix or a
     * customer update reporting true resets it.
     */
    private int comboCount = 0;
    /**
     * One-star goal; reaching it counts as passing and gates saving, the reward button and the
     * success banner.
     */
    private int targetScore = 500;
    /**
     * Index of the last filled mixing slot, or -1 when the mix area is empty; the next ingredient
     * goes to lastSlot + 1.
     */
    private int lastSlot = -1;
    /**
     * Sum of the ingredient type numbers in the slots; a release on the mix button only mixes when
     * it is above 0.
     */
    private int mixTotal = 0;
    private int plateStyle = 0;
    /**
     * Counts customers in state 5 that did not take another order; render reads it to decide
     * whether the next customer may reorder.
     */
    private int missedCount = 0;
    /**
     * Correct dishes served this stage; drawFade also uses it to decide on an interstitial when
     * leaving.
     */
    private int servedCount = 0;
    /**
     * -1 in normal play, 2 while restocking: shelf taps then buy stock instead of adding
     * ingredients, and render dims the scene behind the shelf.
     */
    private int toolMode = -1;
    /**
     * Number of recipes unlocked by this stage; mixIngredients only accepts recipe n while
     * knownRecipes is above n - 1.
     */
    private int knownRecipes = 30;
    /**
     * True while the mix animation plays; the new sushi cannot be picked up or shown until render
     * clears it.
     */
    private boolean mixing = false;
    private boolean unlockAll = false;
    /**
     * Set after mixing and cleared when the dish is served, stored or discarded; while set, no
     * ingredient can be added.
     */
    private boolean mixDone = false;
    private int slotCount = 6;
    private int initialRank = 0;
    /**
     * Stars gained on this run compared with initialRank; saveResults sets it and checkExit passes
     * it to GameScreen.
     */
    private int rankGain = 0;
    private boolean newHighScore = false;
    /**
     * Cooldown for tools[0]: touchDown lets it be dragged only when remainingSeconds is 0, and
     * render draws a spinner on the tool while it runs.
     */
    private CountdownTimer powerUp = new CountdownTimer(10);
    private RecipeBook recipeView = new RecipeBook();
    private NumberFormat timeFormat = NumberFormat.getInstance();
    private Mascot mascot = new Mascot(true);
    private boolean allCompleted = false;
    /**
     * Set by saveResults the first time the final stage (index 199) is cleared; the next
     * resetStage turns it into allCompleted, which shows the ending view.
     */
    private boolean endingUnlocked = false;
    /**
     * Ending text page; taps and BACK advance 0 and 1, and a third input starts the exit.
     */
    private int endingPage = 0;
    private int stageIndex = 0;
    /**
     * stageOver and stageEnded are set by finishStage; stageOver blocks pausing and swaps the
     * pause menu for the results buttons.
     */
    private boolean stageEnded = false;
    private boolean stageOver = false;
    /**
     * Set when GameState.resumeRequested arrives; the next touch only resumes play.
     */
    private boolean waitingResume = false;
    /**
     * Test switches: autoPlay runs updateAutoPlay at five times speed, debugMode counts rounds and
     * prints stats on the results board, aiEnabled and aiTimer pace the simulated player,
     * autoRounds counts rounds.
     */
    boolean autoPlay = false;
    boolean debugMode = false;
    boolean aiEnabled = true;
    float aiTimer = 5.0F;
    int autoRounds = 0;
    ViewProvider game;
    private SpriteBatch batch;
    ShapeRenderer shapeRenderer;
    private FrameAnimation mixAnimation;
    private Button mixButton;

    /**
     * Builds the parts that outlast restarts: mix animation speed and tool art chosen from upgrade
     * levels, the mix button, shelf item 12 and the slot positions. It ends with resetStage, which
     * needs tools and mixSlots to exist already.
     */
    public StageScreen(ViewProvider game, int stageIndex) {
        this.game = game;
        this.stageIndex = stageIndex;
        // Stars held before this run, kept to compute rankGain after saving.
        initialRank = GameState.stageStars[stageIndex];
        // autoPlay is forced off on Android, so the simulated player only runs elsewhere.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            autoPlay = false;
        }
        // Stage 0 loads Assets language set 1, and checkExit unloads it when stage 0 is left.
        if (this.stageIndex == 0) {
            Assets.loadLanguage(1);
        }
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        // Catching the back key makes BACK arrive at keyUp instead of closing the app.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        // Two-digit seconds for the clock, so 65 seconds shows as 1:05.
        timeFormat.setMinimumIntegerDigits(2);
        byte[] upgrades = GameState.levels;
        // upgrades[8] picks the mixing animation's frames and frame rate: 5.25, 3.33 or 2.5 frames a
        // second for level 3, level 2 or anything else. No new sushi can be picked up until it ends.
        if (upgrades[8] == 3) {
            (mixAnimation = new FrameAnimation(Assets.darkPaddles, 1.05F, 0.0F, false)).setFrameRate(5.25F);
        } else if (upgrades[8] == 2) {
            (mixAnimation = new FrameAnimation(Assets.bambooPaddles, 1.05F, 0.0F, false)).setFrameRate(3.33F);
        } else {
            (mixAnimation = new FrameAnimation(Assets.paddles, 1.05F, 0.0F, false)).setFrameRate(2.5F);
        }
        // Area of the mixing spot: a press here starts drag type 4, and a release here mixes.
        mixButton = new Button(700, 615, 280, 220);
        // tools[0] art is picked by upgrade level 4, so that level must be at least 1.
        tools[0] = new Button(1000, 449, Assets.toolRegions[GameState.levels[4] - 1]);
        tools[1] = new Button(840, 440, Assets.orderPadRegion.getRegionWidth() + 40, Assets.orderPadRegion.getRegionHeight(),
                Assets.orderPadRegion);
        tools[1].setCost(1);
        byte[] levels = GameState.levels;
        // Phone art and position depend on upgrade level 3; the level 1 art sits 20 px further
        // right.
        if (levels[3] == 3) {
            TextureRegion[] regions;
            tools[2] = new Button(1180, 630, (regions = Assets.phones)[4], regions[5]);
        } else if (levels[3] == 2) {
            TextureRegion[] regions;
            tools[2] = new Button(1180, 630, (regions = Assets.phones)[2], regions[3]);
        } else {
            TextureRegion[] regions;
            tools[2] = new Button(1200, 630, (regions = Assets.phones)[0], regions[1]);
        }
        tools[2].setCost(1);
        TextureRegion[] trash;
        tools[3] = new Button(1190, 470, (trash = Assets.recycleBins)[0], trash[1]);
        tools[4] = new Button(675, 440, Assets.cover, Assets.coverOpen);
        // Shelf item 12 is built once here with letter 'z' and price 0, and resetStage only resets
        // it.
        ingredients[12] = new Customer(980, 615, 13, 'z', null, 0);
        // Lay out the mixing slots in rows of three
        int slotX = 0;
        int slotY = 0;
        // Worked layout: slots 0, 1, 2 land at x 617, 688, 759 and y 552; slots 3, 4, 5 at x 607,
        // 688, 769 and y 627; slot 6 at x 597 and y 702, so each row spreads 10 px wider on each
        // side.
        for (int slot = 0; slot < 7; slot++) {
            int column = slot % 3;
            if (column == 0) {
                slotY += 75;
                slotX = 0;
            } else {
                slotX += 71;
            }
            int[][] slots = mixSlots;
            int[] slotData = slots[slot];
            // rowShift times column, after column is shifted to -1, 0 or 1, moves the outer slots
            // of lower rows outward and leaves the middle column fixed.
            int rowShift = slot / 3 * 10;
            column--;
            slotData[0] = slotX + 617 + rowShift * column;
            slots[slot][1] = slotY + 477;
            slots[slot][2] = -1;
        }
        // Called last because it writes tools[2].pressed, tools[4].level and mixSlots, which must
        // already exist.
        resetStage();
    }

    /**
     * Seats a new customer. seatIndex is an index into freeSeats, not a seat number, and a
     * negative value picks one at random. Nothing happens when no seat is free.
     */
    private void spawnCustomer(int seatIndex, boolean resetTimer) {
        if (!freeSeats.isEmpty()) {
            int size = customerTypes.size();
            int poolIndex = 0;
            int typeIndex;
            // With more than one type left, the random range stops at size - 2, so the last type
            // in the list is only chosen when it is the only one.
            if (size == 1) {
                typeIndex = 0;
            } else {
                typeIndex = MathUtils.random(0, customerTypes.size() - 2);
            }
            int randomSeat = MathUtils.random(0, freeSeats.size() - 1);
            if (seatIndex < 0) {
                seatIndex = randomSeat;
            }
            int sushi;
            // An empty pool passes 0 as the dish.
            if (!sushiPool.isEmpty()) {
                ArrayList<Integer> list = sushiPool;
                sushi = list.get(MathUtils.random(0, list.size() - 1)).intValue();
            } else {
                sushi = 0;
            }
            customers[freeSeats.get(seatIndex).intValue()].start(customerTypes.get(typeIndex).intValue(),
                    unlockedSushi, false, sushi, false);
            // Removes the first pool entry equal to what the customer actually ordered, so the
            // same dish is less likely to be asked for again.
            for (; poolIndex < sushiPool.size(); poolIndex++) {
                if (customers[freeSeats.get(seatIndex).intValue()].getLastItem() == sushiPool.get(poolIndex).intValue()) {
                    sushiPool.remove(poolIndex);
                    break;
                }
            }
            freeSeats.remove(seatIndex);
            customerTypes.remove(typeIndex);
            // true restarts the spawn interval from now; false moves the last spawn 8000 ms back,
            // bringing the next spawn that much sooner.
            if (resetTimer) {
                lastCustomerTime = Assets.elapsedTime;
            } else {
                lastCustomerTime -= 8000L;
            }
            SoundManager.playSound(6);
            return;
        }
    }

    /**
     * Called by render while an exit is pending and the fade is full; it waits as long as an ad
     * shows, then replaces this screen.
     */
    private void checkExit() {
        if (exitMode == 2 && !GameState.adShowing) {
            PlatformBridge platform = this.game.platform;
            if (platform != null) {
                platform.setAdsEnabled(false);
            }
            // Leaving stage 0 ends the tutorial and unloads the language set the constructor
            // loaded for it.
            if (stageIndex == 0) {
                tutorialStep = 0;
                hintVisible = false;
                Assets.unloadLanguage(1);
            }
            ViewProvider game = this.game;
            game.setScreen(new GameScreen(game, rankGain, true));
        }
    }

    /**
     * Turns the global resume request into waitingResume, so the next touch resumes play instead
     * of acting on the scene.
     */
    private void checkResumeRequest() {
        if (GameState.resumeRequested) {
            waitingResume = true;
            GameState.resumeRequested = false;
        }
    }

    /**
     * Pays out a customer waiting to pay. Each masked total is decoded, increased and encoded
     * again. The label icon shows what was included: coinFrames 3 for tip and bonus, 1 for tip
     * only, 2 for bonus only, 0 for neither. Coins 30, tip 3 and bonus 1 add 34 to score and show
     * "+34".
     */
    private void collectPayment(int seat) {
        SoundManager.playSound(3);
        int tip = customers[seat].getTip();
        int bonus = customers[seat].getBonus();
        tipsTotal = mask(mask(tipsTotal, true) + tip, false);
        bonusTotal = mask(mask(bonusTotal, true) + bonus, false);
        // The score gets coins, tip and bonus together, while tipsTotal and bonusTotal track only
        // their parts for the results board.
        score = mask(mask(score, true) + customers[seat].getCoins() + tip + bonus, false);
        if (tip > 0 && bonus > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getCoins() + tip + customers[seat].getBonus()), Assets.coinFrames[3],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else if (tip > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getCoins() + tip + customers[seat].getBonus()), Assets.coinFrames[1],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else if (bonus > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getCoins() + tip + customers[seat].getBonus()), Assets.coinFrames[2],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getCoins() + tip + customers[seat].getBonus()), Assets.coinFrames[0],
                    0.9F, 1.0F, 1.0F, 0.5F));
        }
        // The type is read and returned to the list before clear() runs.
        freeSeats.add(Integer.valueOf(seat));
        customerTypes.add(Integer.valueOf(customers[seat].getType()));
        customers[seat].clear();
    }

    /**
     * Ends the stage once, from render at closingState 2. It stops the music, snaps the HUD
     * counter to the score, freezes play through paused, saves, and builds the results buttons.
     */
    private void finishStage() {
        SoundManager.playMusic(-1);
        displayedScore = score;
        paused = true;
        saveResults();
        // In debug mode the round counter wraps at 20, which lets updateAutoPlay keep restarting
        // stages.
        if (debugMode && ++this.autoRounds >= 20) {
            this.autoRounds = 0;
        }
        dragType = -1;
        stageOver = true;
        stageEnded = true;
        // A pass offers the reward video only when the score is not already doubled, the video cap
        // is not hit and the platform reports a video ready.
        if (mask(score, true) >= targetScore) {
            PlatformBridge platform;
            if (!GameState.doubleScore && !GameState.levelVideoCapped && (platform = game.platform) != null
                    && platform.isRewardVideoReady()) {
                rewardAvailable = true;
            } else {
                rewardAvailable = false;
            }
            // Stars start large and shrink in render at 0.9 per second; a star shows lit once its
            // scale drops below 1.5, so the three appear at about 0 s, 0.56 s and 1.11 s.
            starScales = new float[]{1.5F, 2.0F, 2.5F, 0.0F, 0.0F, 0.0F};
            animations.add(new SpriteEffect(640, 360, 0, 0, 100, 27));
            (exitButton = new ShopItem(680, 600, true, Assets.buttons[0], Assets.playIcon, true))
                    .setScale(0.9F);
            SoundManager.playSound(16);
        } else {
            (exitButton = new ShopItem(680, 600, true, Assets.buttons[0], Assets.menuIcon, true))
                    .setScale(0.9F);
        }
        (retryButton = new ShopItem(580, 600, true, Assets.buttons[0], Assets.replayIcon, true))
                .setScale(0.9F);
    }

    /**
     * Turns the filled slots into a dish. The letters are sorted so adding order does not matter,
     * the key is matched against the recipe list, and the new sushi is pushed onto preparedSushi
     * with state -1, which render reads as freshly made. It then clears the slots and starts the
     * mix animation.
     */
    private void mixIngredients() {
        sushiScale = 0.5F;
        sushiGrowing = true;
        // Sorting makes "za" and "az" the same key, so [z, a] still gives sushi 1 once one recipe
        // is known.
        Collections.sort(selectedIngredients);
        int slot = 0;
        String recipe = "";
        for (int index = 0; index < selectedIngredients.size(); index++) {
            recipe = recipe + selectedIngredients.get(index);
        }
        // New dishes appear at the mixing spot, the same point the drag and draw code use.
        Button sushi = new Button(690, 595);
        // The sorted ingredient letters identify the recipe; only recipes known at this stage count
        if (recipe.equals("az") && knownRecipes > 0) {
            sushi.level = 1;
        } else if (recipe.equals("bz") && knownRecipes > 1) {
            sushi.level = 2;
        } else if (recipe.equals("acz") && knownRecipes > 2) {
            sushi.level = 3;
        } else if (recipe.equals("dz") && knownRecipes > 3) {
            sushi.level = 4;
        } else if (recipe.equals("aez") && knownRecipes > 4) {
            sushi.level = 5;
        } else if (recipe.equals("fz") && knownRecipes > 5) {
            sushi.level = 6;
        } else if (recipe.equals("adz") && knownRecipes > 6) {
            sushi.level = 7;
        } else if (recipe.equals("agz") && knownRecipes > 7) {
            sushi.level = 8;
        } else if (recipe.equals("abfz") && knownRecipes > 8) {
            sushi.level = 9;
        } else if (recipe.equals("hz") && knownRecipes > 9) {
            sushi.level = 10;
        } else if (recipe.equals("acez") && knownRecipes > 10) {
            sushi.level = 11;
        } else if (recipe.equals("aiz") && knownRecipes > 11) {
            sushi.level = 12;
        } else if (recipe.equals("fhz") && knownRecipes > 12) {
            sushi.level = 13;
        } else if (recipe.equals("abegz") && knownRecipes > 13) {
            sushi.level = 14;
        } else if (recipe.equals("jz") && knownRecipes > 14) {
            sushi.level = 15;
        } else if (recipe.equals("dgiz") && knownRecipes > 15) {
            sushi.level = 16;
        } else if (recipe.equals("ciz") && knownRecipes > 16) {
            sushi.level = 17;
        } else if (recipe.equals("bjz") && knownRecipes > 17) {
            sushi.level = 18;
        } else if (recipe.equals("akz") && knownRecipes > 18) {
            sushi.level = 19;
        } else if (recipe.equals("acgz") && knownRecipes > 19) {
            sushi.level = 20;
        } else if (recipe.equals("afhz") && knownRecipes > 20) {
            sushi.level = 21;
        } else if (recipe.equals("aikz") && knownRecipes > 21) {
            sushi.level = 22;
        } else if (recipe.equals("abejz") && knownRecipes > 22) {
            sushi.level = 23;
        } else if (recipe.equals("alz") && knownRecipes > 23) {
            sushi.level = 24;
        } else if (recipe.equals("afgiz") && knownRecipes > 24) {
            sushi.level = 25;
        } else if (recipe.equals("abez") && knownRecipes > 25) {
            sushi.level = 26;
        } else if (recipe.equals("adlz") && knownRecipes > 26) {
            sushi.level = 27;
        } else if (recipe.equals("fjkz") && knownRecipes > 27) {
            sushi.level = 28;
        } else if (recipe.equals("gilz") && knownRecipes > 28) {
            sushi.level = 29;
        } else if (recipe.equals("ahlz") && knownRecipes > 29) {
            sushi.level = 30;
        } else if (recipe.equals("cdiz") && knownRecipes > 30) {
            sushi.level = 31;
        } else if (recipe.equals("abfgjz") && knownRecipes > 31) {
            sushi.level = 32;
        } else if (recipe.equals("ghlz") && knownRecipes > 32) {
            sushi.level = 33;
        } else if (recipe.equals("ajklz") && knownRecipes > 33) {
            sushi.level = 34;
        } else if (recipe.equals("adeklz") && knownRecipes > 34) {
            sushi.level = 35;
        } else if (recipe.equals("aefhlz") && knownRecipes > 35) {
            sushi.level = 36;
        } else if (recipe.equals("abcfgz") && knownRecipes > 36) {
            sushi.level = 37;
        } else if (recipe.equals("aceklz") && knownRecipes > 37) {
            sushi.level = 38;
        } else if (recipe.equals("acdijz") && knownRecipes > 38) {
            sushi.level = 39;
        } else if (recipe.equals("acgjkz") && knownRecipes > 39) {
            sushi.level = 40;
        } else if (recipe.equals("adhilz") && knownRecipes > 40) {
            sushi.level = 41;
        } else if (recipe.equals("adhjkz") && knownRecipes > 41) {
            sushi.level = 42;
        } else if (recipe.equals("behikz") && knownRecipes > 42) {
            sushi.level = 43;
        } else if (recipe.equals("acdfhz") && knownRecipes > 43) {
            sushi.level = 44;
        } else if (recipe.equals("abejkz") && knownRecipes > 44) {
            // A key with no match, or one whose recipe is not yet counted in knownRecipes, gives
            // sushi 0, a failed dish. When mixDone is already set or nothing is selected, level
            // keeps whatever the Button constructor set.
            sushi.level = 45;
        } else if (!mixDone && selectedIngredients.size() > 0) {
            sushi.level = 0;
        }
        // State -1 makes render play the ready sound once and switch the state to 0, which allows
        // pickup.
        sushi.state = -1;
        preparedSushi.add(sushi);
        mixAnimation.rewind();
        mixing = true;
        selectedIngredients.clear();
        lastSlot = -1;
        mixTotal = 0;
        mixDone = true;
        // Only the first slotCount rows are cleared, matching the range that ingredients can be
        // added to.
        for (; slot < slotCount; slot++) {
            mixSlots[slot][2] = -1;
        }
    }

    /**
     * Integer halves of the texture size place its centre at x, y.
     */
    private void drawCentered(Texture texture, int x, int y) {
        batch.draw(texture, x - texture.getWidth() / 2, y - texture.getHeight() / 2);
    }

    /**
     * The origin is set to the region's centre, so scale and rotation pivot about the point drawn
     * at x, y.
     */
    private void drawRegion(TextureRegion region, int x, int y, float scale, int rotation) {
        batch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(),
                region.getRegionHeight(), scale, scale, rotation);
    }

    /**
     * Draws the full-screen fade and moves it. Fading in lowers alpha by 1 per second; fading out
     * raises it by 2 per second, so a full fade-out takes 0.5 s. On reaching full alpha the fade
     * either restarts the stage or holds black for checkExit.
     */
    private void drawFade(float delta) {
        batch.setColor(1.0F, 1.0F, 1.0F, this.fadeAlpha);
        drawCentered(Assets.blankTexture, 640, 360);
        if (fadeIn && !fadeOut) {
            // Fade-in waits while leaving or while an ad shows, so the screen stays dark until
            // GameScreen takes over.
            if (exitMode != 2 && !GameState.adShowing && (this.fadeAlpha -= delta * 1.0F) <= 0.0F) {
                fadeIn = false;
                this.fadeAlpha = 0.0F;
            }
        } else {
            float alpha = this.fadeAlpha;
            if (alpha != 1.0F && (this.fadeAlpha = alpha + delta * 2.0F) >= 1.0F) {
                this.fadeAlpha = 1.0F;
                // exitMode 0 means a restart, so the stage is rebuilt while the screen is fully
                // covered.
                if (exitMode == 0) {
                    resetStage();
                }
                fadeIn = true;
                fadeOut = false;
                // Past stage 5 and before the ending, an interstitial follows a leave after more
                // than five served dishes or a finished stage, or every second restart, unless a
                // reward video was just requested.
                if (stageIndex > 5 && !endingUnlocked) {
                    int mode = exitMode;
                    if ((mode != 0 && (servedCount > 5 || stageEnded) || mode == 0 && restartCount % 2 == 0)
                            && !rewardPending) {
                        showInterstitial();
                    }
                }
                rewardPending = false;
            }
        }
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Puts every per-stage value back for a fresh run: goals and time, counters, shelf contents,
     * unlocked menu and order pool, seats and customer types. On the final stage it seats the
     * single special customer at once; once endingUnlocked is set it switches to the ending view
     * instead.
     */
    private void resetStage() {
        if (endingUnlocked) {
            allCompleted = true;
        }
        SoundManager.playMusic(1);
        int stage = stageIndex;
        int poolIndex = 0;
        if (stage == 0) {
            tutorialStep = 1;
            hintTimer = 0.0F;
            hintVisible = false;
        }
        // Clears any doubled score from a previous reward so it does not carry over.
        GameState.doubleScore = false;
        targetScore = GameState.getStageGoal(stage, 0);
        maxScore = GameState.getStageGoal(stageIndex, 2);
        // Stage time in seconds becomes masked milliseconds; upgrade level 12 at 2 or 3 adds 5 s
        // or 10 s, so 90 s becomes 95000 or 100000.
        int time = mask(GameState.getStageTime(stageIndex) * 1000, false);
        timeLeft = time;
        byte[] upgrades = GameState.levels;
        if (upgrades[12] == 2) {
            timeLeft = mask(mask(time, true) + 5000, false);
        } else if (upgrades[12] == 3) {
            timeLeft = mask(mask(time, true) + 10000, false);
        }
        pauseButton = new ShopItem(1210, 5, true, Assets.pauseButton, true);
        closeButton = new ShopItem(960, 100, true, Assets.closeButton, true);
        rewardButton = new ShopItem(860, 500, true, Assets.doubleButton, true);
        waitingResume = false;
        stageOver = false;
        paused = false;
        // The one-second start delay runs before Assets.elapsedTime moves, so nothing spawns until
        // it ends.
        startDelay = 1000;
        earnedStars = 0;
        timeUp = false;
        newHighScore = false;
        missedCount = 0;
        closingState = 0;
        recipeSushi = 0;
        knownRecipes = 0;
        // Zero is stored encoded too, because every reader decodes; a raw 0 would decode to a
        // nonzero number.
        comboCount = mask(0, false);
        tipsTotal = mask(0, false);
        bonusTotal = mask(0, false);
        salesTotal = mask(0, false);
        dragType = -1;
        dragValue = -1;
        servedCount = 0;
        toolMode = -1;
        // Restarting from restock mode would otherwise leave the phone drawn pressed.
        tools[2].pressed = false;
        powerUp = new CountdownTimer(10);
        plateStyle = GameState.levels[5] - 1;
        Button[] toolItems = tools;
        if (toolItems[4] != null) {
            toolItems[4].level = 0;
        }
        // Assets.elapsedTime is the shared game clock that customer timers and spawns compare
        // against; render only advances it after the start delay.
        Assets.elapsedTime = 0L;
        effects.clear();
        animations.clear();
        floatingLabels.clear();
        freeSeats.clear();
        customerTypes.clear();
        preparedSushi.clear();
        // Counts recipes unlocked by this stage. On a stage never starred, the first recipe past
        // index 0 that unlocks exactly here stops the scan and opens its card through recipeSushi,
        // counted in knownRecipes before the stop.
        int recipe = 0;
        while (true) {
            short[] unlockStages = GameState.recipeUnlockStages;
            if (recipe >= unlockStages.length) {
                break;
            }
            int current = stageIndex;
            if (current >= unlockStages[recipe]) {
                knownRecipes++;
            }
            if (recipe != 0 && unlockStages[recipe] == current && GameState.stageStars[current] == 0) {
                recipeSushi = recipe + 1;
                break;
            }
            recipe++;
        }
        score = mask(0, false);
        displayedScore = mask(0, false);
        byte[] levels = GameState.levels;
        // Upgrade level 2 shortens the state 5 wait: 9000, 8200 or 7400 ms.
        if (levels[2] == 3) {
            customerWaitTime = 7400;
        } else if (levels[2] == 2) {
            customerWaitTime = 8200;
        } else {
            customerWaitTime = 9000;
        }
        unlockedSushi = new int[2];
        for (int index = 0; index < 2; index++) {
            unlockedSushi[index] = index;
        }
        char[] letters = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'z'};
        int[] prices = {20, 30, 20, 30, 30, 30, 25, 30, 35, 30, 30, 35};
        int[] available = new int[12];
        int count = 0;
        // Counts the run of recipes from index 0 up to the first one still locked; stage 0 stops
        // after the first, so it serves only sushi 1.
        for (int index = 0; index < 45; index++) {
            boolean all = this.unlockAll;
            if (!all && index != 0 && stageIndex < GameState.recipeUnlockStages[index]) {
                break;
            }
            count++;
            if (stageIndex == 0 && !all) {
                break;
            }
        }
        unlockedSushi = new int[count];
        sushiPool.clear();
        int filled = 0;
        int next;
        // Menu and pool hold 1-based sushi ids (index + 1). Shelf ingredient i is marked available
        // only while recipe i is in the unlocked run and ingredientUnlockStages[i + 1] has been
        // reached.
        for (int index = 0; index < 45
                && (this.unlockAll || index == 0 || stageIndex >= GameState.recipeUnlockStages[index]); index = next) {
            int[] menu = unlockedSushi;
            next = index + 1;
            menu[filled] = next;
            sushiPool.add(Integer.valueOf(next));
            filled++;
            if (index < 12 && stageIndex >= GameState.ingredientUnlockStages[next]) {
                available[index] = 1;
            }
            if (stageIndex == 0 && !this.unlockAll) {
                break;
            }
        }
        int currentStage = stageIndex;
        // Stages 40 to 198 put one extra copy of one of the last three pool ids into the pool,
        // making that dish more likely.
        if (currentStage >= 40 && currentStage < 199) {
            ArrayList<Integer> list = sushiPool;
            list.add(list.get(MathUtils.random(list.size() - 3, sushiPool.size() - 1)));
        }
        // Packs the available ingredients into shelf positions 0 to 11 in order. When the
        // candidates run out, ingredient sticks at 12 and the remaining positions get type 0,
        // which the draw and touch code skip.
        int ingredient = -1;
        for (int index = 0; index < 12; index++) {
            for (int candidate = ingredient + 1; candidate <= 12; candidate++) {
                if (candidate == 12 || available[candidate] == 1) {
                    ingredient = candidate;
                    break;
                }
            }
            if (ingredient < 12) {
                int row;
                // Four per row, 134 px apart, each row 105 px lower and 12 px further left;
                // position 5 lands at x 212, y 560.
                ingredients[index] = new Customer(index % 4 * 134 + 90 - (row = index / 4) * 12, row * 105 + 455,
                        ingredient + 1, letters[ingredient], "", prices[ingredient]);
            } else {
                int row;
                ingredients[index] = new Customer(index % 4 * 134 + 90 - (row = index / 4) * 12, row * 105 + 455, 0,
                        letters[0], "", prices[0]);
            }
        }
        // On the final stage every shelf item is reset with the free flag.
        boolean free = stageIndex == 199;
        int itemIndex = 0;
        while (true) {
            Customer[] items = ingredients;
            if (itemIndex >= items.length) {
                break;
            }
            if (items[itemIndex] != null) {
                items[itemIndex].reset(free);
            }
            itemIndex++;
        }
        for (int slot = 0; slot < slotCount; slot++) {
            mixSlots[slot][2] = -1;
        }
        mixDone = false;
        mixing = false;
        selectedIngredients.clear();
        lastSlot = -1;
        mixTotal = 0;
        seatCount = 3;
        byte[] seatUpgrades = GameState.levels;
        if (seatUpgrades[10] == 2) {
            seatCount = 4;
        } else if (seatUpgrades[10] == 3) {
            seatCount = 5;
        }
        // With the clock at 0 after the start delay, -7000 puts the first spawn at 1000 ms game
        // time, since spawnDelay is normally 8000.
        lastCustomerTime = -7000L;
        orderLimit = 12;
        int seats = seatCount;
        // Seats split 1280 px evenly; with three seats the width is 426 and the x values are 168,
        // 594 and 1020.
        int seatWidth = 1280 / seats;
        customers = new Conveyor[seats];
        for (int seat = 0; seat < seatCount; seat++) {
            int seatX;
            customers[seat] = new Conveyor(seatX = seatWidth / 2 - 45 + seatWidth * seat, 192, seatWidth, 300);
            // The fifth seat uses the constructor form with an extra argument of 20.
            if (seatCount == 5 && seat == 4) {
                customers[seat] = new Conveyor(seatX, 192, seatWidth, 300, 20);
            }
        }
        for (int seat = 0; seat < seatCount; seat++) {
            freeSeats.add(Integer.valueOf(seat));
            customers[seat].clear();
        }
        // Types 0, 1, 2 and 4 are always available; 3 joins with a fourth seat or from stage 24,
        // and 5 with a fifth seat or from stage 90.
        customerTypes.add(Integer.valueOf(0));
        customerTypes.add(Integer.valueOf(1));
        customerTypes.add(Integer.valueOf(2));
        customerTypes.add(Integer.valueOf(4));
        if (seatCount > 3 || stageIndex >= 24) {
            customerTypes.add(Integer.valueOf(3));
        }
        if (seatCount > 4 || stageIndex >= 90) {
            customerTypes.add(Integer.valueOf(5));
        }
        // The ending view: six characters and a one-off animation, with customers hidden by
        // render.
        if (allCompleted) {
            endingCharacters = new Mascot[6];
            for (int character = 0; character < 6; character++) {
                endingCharacters[character] = new Mascot();
            }
            animations.add(new SpriteEffect(640, 360, 0, 0, 100, 27));
        }
        // The final stage starts with a single special customer in the middle seat
        if (stageIndex == 199 && !endingUnlocked) {
            int sushi;
            if (!sushiPool.isEmpty()) {
                ArrayList<Integer> list = sushiPool;
                sushi = list.get(MathUtils.random(0, list.size() - 1)).intValue();
            } else {
                sushi = 0;
            }
            customers[freeSeats.get(2).intValue()].start(6, unlockedSushi, false, sushi, true);
            for (; poolIndex < sushiPool.size(); poolIndex++) {
                if (customers[freeSeats.get(2).intValue()].getLastItem() == sushiPool.get(poolIndex).intValue()) {
                    sushiPool.remove(poolIndex);
                    break;
                }
            }
            freeSeats.remove(2);
            customerWaitTime = 800;
            return;
        }
    }

    /**
     * Banks the coins, works out stars against the three goals, reports the result, and records
     * progress only on a pass that beats the stored best score. It always saves the game at the
     * end.
     */
    private void saveResults() {
        GameState.addCoins(mask(score, true));
        // Stars use goals 2, 1 and 0 in that order, so the highest reached goal wins; below goal 0
        // earnedStars stays 0.
        if (mask(score, true) >= GameState.getStageGoal(stageIndex, 2)) {
            earnedStars = 3;
        } else if (mask(score, true) >= GameState.getStageGoal(stageIndex, 1)) {
            earnedStars = 2;
        } else if (mask(score, true) >= GameState.getStageGoal(stageIndex, 0)) {
            earnedStars = 1;
        }
        // Event 1 reports a pass and event 2 a failure, both with score parts, previous best,
        // served count, pool size, videos watched and upgrade arrays.
        if (game.platform != null) {
            if (mask(score, true) >= targetScore) {
                game.platform.reportEvent(1, stageIndex,
                        "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:" + mask(bonusTotal, true)
                        + " h:" + GameState.scores[stageIndex] + " ss:" + servedCount + " p:" + sushiPool.size()
                        + " r:" + GameState.videosWatched + " U" + Arrays.toString(GameState.levels).replace(" ", "")
                        + " I" + Arrays.toString(GameState.ingredientLevels).replace(" ", ""));
            } else {
                game.platform.reportEvent(2, stageIndex,
                        "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:" + mask(bonusTotal, true)
                        + " h:" + GameState.scores[stageIndex] + " ss:" + servedCount + " p:" + sushiPool.size()
                        + " r:" + GameState.videosWatched + " U" + Arrays.toString(GameState.levels).replace(" ", "")
                        + " I" + Arrays.toString(GameState.ingredientLevels).replace(" ", ""));
            }
        }
        if (mask(score, true) >= targetScore) {
            int finalScore = mask(score, true);
            int[] highScores = GameState.scores;
            int stage = stageIndex;
            if (finalScore > highScores[stage]) {
                // Clearing the final stage for the first time unlocks the ending; a best score
                // that replaces a nonzero one marks a new record.
                if (stage == 199 && highScores[stage] == 0) {
                    endingUnlocked = true;
                }
                if (highScores[stage] != 0) {
                    newHighScore = true;
                }
                // Passing the highest unlocked stage unlocks the next one.
                int unlocked = GameState.stage;
                if (unlocked <= stage) {
                    GameState.stage = unlocked + 1;
                }
                GameState.scores[stage] = mask(score, true);
                // The first three-star result on a stage grants one diamond and sets a notice
                // flag.
                if (GameState.stageStars[stageIndex] != 3 && earnedStars == 3) {
                    GameState.addFreeDiamonds(1);
                    GameState.perfectNotice = 1;
                }
                byte[] stars = GameState.stageStars;
                int current = stageIndex;
                stars[current] = (byte) earnedStars;
                rankGain = stars[current] - initialRank;
            }
        }
        PlatformBridge platform = game.platform;
        if (platform != null) {
            GameState.saveGame(platform.getNativeInfo());
        } else {
            GameState.saveGame(null);
        }
    }

    /**
     * Delivers the dragged dish to a state 3 customer. A dish matching the customer's last item
     * takes the payout path: state 4, combo and stack labels, price with upgrade bonuses, tip and
     * bonus. Any other dish puts the customer in state 8 and breaks the combo. Either way the dish
     * is handed over with onTap and used up.
     */
    private void serve(int seat) {
        SoundManager.playSound(14);
        // Breaking out of matched means the dish was right; falling through means it was wrong.
        matched: {
            if (dragType == 1) {
                int order = customers[seat].getLastItem();
                List<Button> list = preparedSushi;
                if (order == list.get(list.size() - 1).level) {
                    break matched;
                }
            }
            // A wrong dish: state 8, which render turns into leaving, plus the combo break effect
            // when the combo was above 1.
            if (dragType != 3 || customers[seat].getLastItem() != tools[4].level) {
                customers[seat].flipped = false;
                if (mask(comboCount, true) > 1) {
                    effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                    SoundManager.playSound(5);
                }
                comboCount = mask(0, false);
                customers[seat].setState(8, true);
                customers[seat].resetTimer();
                customers[seat].setCategory(1);
                if (dragType == 1) {
                    Conveyor customer = customers[seat];
                    List<Button> list = preparedSushi;
                    customer.onTap(list.get(list.size() - 1).level);
                    list.remove(list.size() - 1);
                } else {
                    customers[seat].onTap(tools[4].level);
                    tools[4].level = 0;
                }
                mixDone = false;
                return;
            }
        }
        // A correct dish puts the customer in state 4, which render turns into state 5 after 500
        // ms.
        customers[seat].setState(4, true);
        Conveyor[] seats = customers;
        seats[seat].flipped = false;
        seats[seat].setCategory(1);
        if (dragType == 1) {
            Conveyor customer = customers[seat];
            List<Button> list = preparedSushi;
            customer.onTap(list.get(list.size() - 1).level);
            list.remove(list.size() - 1);
        } else {
            customers[seat].onTap(tools[4].level);
            tools[4].level = 0;
        }
        customers[seat].resetTimer();
        // The combo counts consecutive correct dishes. The label shows combo - 1, so the second
        // correct dish in a row shows "c x1". GameState.combo stores the same minus-one value.
        if (mask(comboCount = mask(mask(comboCount, true) + 1, false), true) > 1) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 280, "c x" + (mask(comboCount, true) - 1), 4,
                    1.0F, 1.0F, 1.0F, 1.0F));
            if (mask(comboCount, true) - 1 > GameState.combo) {
                GameState.combo = mask(comboCount, true) - 1;
            }
        }
        // The stack label appears once a customer holds more than one plate and shows servedCount -
        // 1.
        if (seats[seat].servedCount > 1) {
            floatingLabels.add(new FloatingLabel(seats[seat].getX(), 250, "c x" + (customers[seat].servedCount - 1), 5,
                    1.0F, 1.0F, 1.0F, 1.0F));
            if (seats[seat].servedCount - 1 > GameState.bestStack) {
                GameState.bestStack = seats[seat].servedCount - 1;
            }
        }
        // Price is looked up by 0-based sushi index. Upgrade 1 at level 2 or 3 adds 4% per level
        // above 1 and upgrade 5 adds 5% per level, so levels 3 and 2 give 1.13, and price 30 pays
        // round(33.9) = 34.
        float price = GameState.getSushiPrice(customers[seat].getLastItem() - 1);
        float priceBonus = 1.0F;
        byte[] upgrades = GameState.levels;
        if (upgrades[1] > 1 && upgrades[1] < 4) {
            priceBonus = 1.0F + (upgrades[1] - 1) * 0.04F;
        }
        if (upgrades[5] > 1 && upgrades[5] < 4) {
            priceBonus += (upgrades[5] - 1) * 0.05F;
        }
        int combo = mask(comboCount, true);
        float tipRate = 0.0F;
        // Combo bonus uses integer division: combo 2 to 6 gives 1, 7 to 11 gives 2, 12 to 16 gives
        // 3, and anything above 16 gives 4. Each plate already held adds 1 more.
        float comboBonus = combo > 16 ? 4.0F
                : mask(comboCount, true) > 1 ? (mask(comboCount, true) - 2) / 5 + 1 + 0.0F : 0.0F;
        float bonus = comboBonus + (seats[seat].servedCount - 1);
        int tip;
        // Only customers with a rating above 0 tip. With upgrade 0 at level 1, upgrade 9 at 0 and
        // rating 2, the rate is 0.13, so a 34-coin payment tips round(4.42) = 4.
        if (seats[seat].rating > 0) {
            byte[] levels = GameState.levels;
            if (levels[0] > 0 && levels[0] < 4) {
                tipRate = 0.0F + levels[0] * 0.03F;
            }
            if (levels[9] > 0 && levels[9] < 4) {
                tipRate += levels[9] * 0.05F;
            }
            if (seats[seat].getType() == 5) {
                tipRate += 0.03F;
            }
            if (seats[seat].rating == 2) {
                tipRate += 0.1F;
            } else if (seats[seat].rating == 1) {
                tipRate += 0.05F;
            }
            tip = Math.round(Math.round(price * priceBonus) * tipRate);
        } else {
            tip = 0;
        }
        customers[seat].addTip(tip);
        customers[seat].addBonus(Math.round(bonus));
        Conveyor customer = customers[seat];
        // The coins are only credited to the customer here; score grows when collectPayment runs,
        // while salesTotal counts the payment at once.
        float payment = price * priceBonus;
        customer.addCoins(Math.round(payment));
        salesTotal = mask(mask(salesTotal, true) + Math.round(payment), false);
        servedCount++;
        mixDone = false;
        SoundManager.playSound(7);
    }

    /**
     * Marks an ad as showing, which freezes touches and the fade-in until the flag is cleared.
     */
    private void showInterstitial() {
        PlatformBridge platform = game.platform;
        if (platform != null && !GameState.adsRemoved) {
            GameState.adShowing = true;
            platform.tryShowInterstitial(true);
        }
    }

    // Plays the stage automatically by simulating touches
    private void updateAutoPlay(float delta) {
        // After time is up, if the simulated player is on and fewer than 19 rounds have run, the
        // stage restarts once aiTimer has run 30 s below 0.
        if (timeUp && autoRounds < 19 && aiEnabled && (this.aiTimer -= delta) < -30.0F) {
            this.aiTimer = 5.0F;
            resetStage();
        }
        // aiTimer counts down at most once per frame, and only while some customer waits in state
        // 3.
        for (int seat = 0; seat < seatCount; seat++) {
            if (customers[seat].getState() == 3) {
                float timer = this.aiTimer;
                if (timer > 0.0F) {
                    this.aiTimer = timer - delta;
                    break;
                }
            }
        }
        for (int seat = 0; seat < seatCount; seat++) {
            long elapsed = Assets.elapsedTime - customers[seat].getStartTime();
            // A customer waiting more than 800 ms in state 1 gets a simulated order-pad drop.
            if (customers[seat].getState() == 1 && elapsed > 800L) {
                dragType = 2;
                dragValue = 1;
                touchUp(customers[seat].getX(), customers[seat].getY(), 0, 999);
            } else if (customers[seat].getState() == 3) {
                // When the timer expires, the customer waiting longest in state 3 is served, and
                // the timer resets to 3.5 s or 4 s depending on upgrade level 8.
                if (this.aiTimer <= 0.0F) {
                    long longest = -1L;
                    int selected = 0;
                    for (int other = 0; other < seatCount; other++) {
                        long waited = Assets.elapsedTime - customers[other].getStartTime();
                        if (customers[other].getState() == 3 && waited > longest) {
                            selected = other;
                            longest = waited;
                        }
                    }
                    if (GameState.levels[8] == 2) {
                        this.aiTimer = 3.5F;
                    } else {
                        this.aiTimer = 4.0F;
                    }
                    // Per-dish ingredient cost indexed by sushi id minus 1; it is taken from score
                    // and sales because the simulated player skips the shelf.
                    int[] costs = {4, 6, 8, 6, 10, 6, 10, 9, 16, 6, 14, 11, 12, 21, 6, 18, 11, 12, 10, 13, 16, 17, 22, 11,
                            22, 16, 17, 18, 19, 17, 17, 27, 18, 23, 29, 29, 28, 27, 27, 25, 30, 28, 31, 26, 28};
                    score = mask(mask(score, true) - costs[customers[selected].getLastItem() - 1], false);
                    salesTotal = mask(mask(salesTotal, true) - costs[customers[selected].getLastItem() - 1], false);
                    Button sushi = new Button(690, 585);
                    sushi.level = customers[selected].getLastItem();
                    sushi.state = -1;
                    Gdx.app.log("AI", "l:" + seat + " status:" + customers[seat].getState() + " select:" + selected);
                    Gdx.app.log("AI", "create sushi:" + sushi.level);
                    preparedSushi.add(sushi);
                    dragType = 1;
                    touchUp(customers[selected].getX(), customers[selected].getY(), 0, 999);
                }
            } else if (customers[seat].getState() > 8) {
                touchUp(customers[seat].getX(), customers[seat].getY(), 0, 999);
            }
        }
    }

    // Scores are kept masked in memory; decode restores the real value
    private int mask(int value, boolean decode) {
        if (decode) {
            // Subtraction binds tighter than XOR, so this is (value - offset) ^ key. With key 555
            // and offset 100, 0 encodes to 655 and 655 decodes back to 0.
            return value - scoreOffset ^ scoreKey;
        }
        return (value ^ scoreKey) + scoreOffset;
    }

    /**
     * Touch down. The screen point is mapped through the camera and viewport, then scrollOffset
     * is subtracted to match the shifted drawing. Only pointer 0 is handled. Nothing reacts while
     * an ad shows, while fade alpha is above 0.5, or during the ending. Always returns false.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector3 point = new Vector3();
        point.set(screenX, screenY, 0.0F);
        Assets.camera.unproject(point, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int x = (int) point.x;
        int y = (int) point.y - (int) Assets.scrollOffset;
        // Only the first finger counts; the point is mapped before this check but is not used for
        // other pointers.
        if (pointer != 0) {
            return false;
        }
        if (!GameState.adShowing && !(this.fadeAlpha > 0.5F) && !allCompleted) {
            int step = tutorialStep;
            // During the tutorial only the drag the current step asks for can start: the order pad
            // in step 2, the new sushi in step 5.
            if (step > 0) {
                if (step == 2 && hintVisible) {
                    if (tools[1].contains(x, y)) {
                        SoundManager.playSound(1);
                        dragType = 2;
                        dragValue = 1;
                        Vector2 position = dragPosition;
                        position.x = x;
                        position.y = y;
                    }
                } else if (step == 5 && hintVisible && !preparedSushi.isEmpty() && !mixing) {
                    int last = preparedSushi.size() - 1;
                    if (preparedSushi.get(last).state != 2) {
                        // The hit box is the sushi sprite's own size centred on the dish position.
                        int halfWidth = Assets.sushi[preparedSushi.get(last).level].getRegionWidth() / 2;
                        int halfHeight = Assets.sushi[preparedSushi.get(last).level].getRegionHeight() / 2;
                        if (x > preparedSushi.get(last).x - halfWidth && x < preparedSushi.get(last).x + halfWidth
                                && y > preparedSushi.get(last).y - halfHeight
                                && y < preparedSushi.get(last).y + halfHeight) {
                            dragType = 1;
                            dragValue = preparedSushi.get(last).level;
                            Vector2 position = dragPosition;
                            position.x = x;
                            position.y = y;
                        }
                    }
                }
                return false;
            }
            // A pending resume, an open recipe card or the pause menu take the whole touch;
            // touchUp handles them.
            if (waitingResume) {
                return false;
            }
            if (recipeSushi > 0) {
                return false;
            }
            if (paused) {
                return false;
            }
            if (pauseButton.onTouch(x, y)) {
                return false;
            }
            // In restock mode only a press on the phone does anything here, and it leaves restock
            // mode.
            int mode = this.toolMode;
            if (mode == 2) {
                if (tools[2].contains(x, y)) {
                    this.toolMode = -1;
                    tools[2].pressed = false;
                    return false;
                }
            } else if (mode == -1) {
                // Normal mode checks in priority order: the ready sushi, then the mix button, then
                // the tools.
                if (!preparedSushi.isEmpty() && !mixing) {
                    int last = preparedSushi.size() - 1;
                    if (preparedSushi.get(last).state != 2) {
                        int halfWidth = Assets.sushi[preparedSushi.get(last).level].getRegionWidth() / 2;
                        int halfHeight = Assets.sushi[preparedSushi.get(last).level].getRegionHeight() / 2;
                        if (x > preparedSushi.get(last).x - halfWidth && x < preparedSushi.get(last).x + halfWidth
                                && y > preparedSushi.get(last).y - halfHeight
                                && y < preparedSushi.get(last).y + halfHeight) {
                            dragType = 1;
                            dragValue = preparedSushi.get(last).level;
                            Vector2 position = dragPosition;
                            position.x = x;
                            position.y = y;
                            return false;
                        }
                    }
                }
                // A press on the mix button with at least one ingredient and nothing else dragged
                // becomes type 4; touchDragged turns it into an ingredient drag after 35 px of
                // movement, and touchUp mixes if it is released on the button.
                if (!mixing && lastSlot >= 0 && dragType <= 0 && mixButton.contains(x, y)) {
                    dragType = 4;
                    dragValue = mixSlots[lastSlot][2];
                    Vector2 position = dragPosition;
                    position.x = x;
                    position.y = y;
                    return false;
                }
                for (int tool = 0; tool < 5; tool++) {
                    if (tools[tool].contains(x, y)) {
                        if (tool == 0) {
                            // The time tool can only be picked up after its cooldown has finished.
                            if (powerUp.remainingSeconds() <= 0) {
                                dragType = 2;
                                dragValue = tool;
                                Vector2 position = dragPosition;
                                position.x = x;
                                position.y = y;
                                SoundManager.playSound(15);
                                return false;
                            }
                        } else {
                            if (tool == 1) {
                                SoundManager.playSound(1);
                                dragType = 2;
                                dragValue = tool;
                                Vector2 position = dragPosition;
                                position.x = x;
                                position.y = y;
                                return false;
                            }
                            if (tool == 2) {
                                SoundManager.playSound(8);
                                this.toolMode = 2;
                                tools[2].pressed = true;
                                return false;
                            }
                            // The tray only starts a drag when it holds a sushi.
                            if (tool == 4) {
                                Button[] items = tools;
                                if (items[4].level > 0) {
                                    dragType = 3;
                                    dragValue = items[4].level;
                                    Vector2 position = dragPosition;
                                    position.x = x;
                                    position.y = y;
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles releases, which drive most of the game: the ending pages, the pause menu, the
     * tutorial script, the results buttons, recipe cards, drops of dragged items, and taps on the
     * pause button, shelf and seats, checked in that order. Each branch returns as soon as it has
     * acted, and the method always returns false.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 point = new Vector3();
        point.set(screenX, screenY, 0.0F);
        Assets.camera.unproject(point, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int x = (int) point.x;
        int y = (int) point.y - (int) Assets.scrollOffset;
        if (pointer != 0) {
            return false;
        }
        // Button 999 marks a simulated touch in world coordinates
        if (button == 999) {
            x = screenX;
            y = screenY;
        } else if (timeUp && autoPlay) {
            // A real touch after time is up in auto-play toggles the simulated player on and off.
            aiEnabled ^= true;
        }
        // The ending view swallows every release: two advance the text pages, the next starts the
        // fade and exit.
        if (allCompleted) {
            int page = endingPage;
            if (page <= 1) {
                endingPage = page + 1;
            } else if (exitMode != 2) {
                exitTime = TimeUtils.millis() + 600L;
                exitMode = 2;
                this.fadeOut = true;
            }
            return false;
        }
        if (!GameState.adShowing && !(this.fadeAlpha > 0.5F)) {
            boolean wasPaused = paused;
            // Pause menu: resume, restart (which resumes and fades out with exitMode 0 so drawFade
            // rebuilds the stage), quit, and the sound toggles.
            if (wasPaused && !stageOver) {
                if (resumeButton.contains(x, y)) {
                    resume();
                } else if (restartButton.contains(x, y)) {
                    // A mid-stage restart is reported as event 3 only when something was earned
                    // and time remained.
                    if (game.platform != null && mask(score, true) != 0 && mask(timeLeft, true) > 0) {
                        game.platform.reportEvent(3, stageIndex,
                                "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:"
                                + mask(bonusTotal, true) + " d:" + mask(timeLeft, true) / 1000 + " ss:"
                                + servedCount + " c:" + mask(comboCount, true));
                    }
                    resume();
                    restartCount++;
                    this.fadeOut = true;
                } else if (quitButton.contains(x, y)) {
                    PlatformBridge platform = game.platform;
                    if (platform != null) {
                        platform.setAdsEnabled(false);
                    }
                    exitTime = TimeUtils.millis() + 600L;
                    exitMode = 2;
                    this.fadeOut = true;
                } else {
                    // The toggle is rebuilt with the icon matching the new setting.
                    if (musicToggle.contains(x, y)) {
                        SoundManager.toggleMusic(1);
                        if (SoundManager.musicEnabled) {
                            musicToggle = new ShopItem(180, 60, true, Assets.musicOnIcon, true);
                        } else {
                            musicToggle = new ShopItem(180, 60, true, Assets.musicOffIcon, true);
                        }
                        musicToggle.setScale(0.8F);
                        return false;
                    }
                    if (sfxToggle.contains(x, y)) {
                        SoundManager.toggleSound();
                        if (SoundManager.soundEnabled) {
                            sfxToggle = new ShopItem(80, 60, true, Assets.soundOnIcon, true);
                        } else {
                            sfxToggle = new ShopItem(80, 60, true, Assets.soundOffIcon, true);
                        }
                        sfxToggle.setScale(0.8F);
                    }
                }
                return false;
            }
            // Tutorial script: each step first shows a hint on one tap, then waits for the action
            // the hint points at. The pause button still works.
            if (tutorialStep > 0) {
                if (pauseButton.contains(x, y)) {
                    pauseRequested = true;
                    pause();
                    return false;
                }
                int step = tutorialStep;
                // Step 1: any tap seats a customer. At this point freeSeats index 1 is seat 1,
                // which the rest of the script uses.
                if (step == 1) {
                    tutorialStep = 2;
                    spawnCustomer(1, true);
                } else if (step == 2) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Button[] items;
                        hintPosition = new Vector2((items = tools)[1].x + 20, items[1].y + 10);
                    } else if (customers[1].contains(x, y)) {
                        // Dropping the order pad on the waiting customer moves it to state 2 and
                        // straight on to 3, skipping the 2000 ms wait render applies in normal
                        // play.
                        if (dragType == 2 && dragValue == 1 && customers[1].getState() == 1) {
                            SoundManager.playSound(1);
                            customers[1].setState(2, true);
                            customers[1].resetTimer();
                            Conveyor[] seats = customers;
                            seats[1].flipped = false;
                            dragType = -1;
                            tutorialStep = 3;
                            hintVisible = false;
                            seats[1].setState(3, true);
                            customers[1].resetTimer();
                        }
                    } else {
                        dragType = -1;
                    }
                } else if (step == 3) {
                    if (!hintVisible) {
                        hintVisible = true;
                        hintPosition = new Vector2(customers[1].getX() + 150, customers[1].getY());
                    } else if (recipeSushi > 0) {
                        recipeSushi = 0;
                        hintVisible = false;
                        tutorialStep = 4;
                    } else if (customers[1].contains(x, y) && customers[1].getState() == 3
                            && customers[1].inPanel(x, y)) {
                        recipeSushi = customers[1].getLastItem();
                        SoundManager.playSound(1);
                        hintPosition = new Vector2(900.0F, 650.0F);
                    }
                } else if (step == 4) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Customer[] items;
                        hintPosition = new Vector2((items = ingredients)[0].x + 15, items[1].y + 10);
                    } else {
                        // Step 4 accepts only a fixed order: shelf item 0 into slot 0, then item
                        // 12 into slot 1, then a tap on the mix button. The hint follows each
                        // move, and render moves on to step 5 once the sushi is ready.
                        int slot = this.lastSlot;
                        if (slot == -1) {
                            if (ingredients[0].contains(x, y) && ingredients[0].getValue() > 0 && this.lastSlot < 8) {
                                SoundManager.playSound(2);
                                int nextSlot = this.lastSlot + 1;
                                this.lastSlot = nextSlot;
                                int[][] slots = mixSlots;
                                int[] slotData = slots[nextSlot];
                                Customer[] items = ingredients;
                                slotData[2] = items[0].type - 1;
                                slots[nextSlot][3] = 0;
                                slotScales[nextSlot] = 0.5F;
                                this.mixTotal += items[0].type;
                                selectedIngredients.add("" + ingredients[0].symbol);
                                ingredients[0].decrement();
                                hintPosition = new Vector2(items[12].x, items[12].y);
                            }
                        } else if (slot == 0) {
                            if (ingredients[12].contains(x, y)) {
                                SoundManager.playSound(2);
                                int nextSlot = this.lastSlot + 1;
                                this.lastSlot = nextSlot;
                                int[][] slots = mixSlots;
                                int[] slotData = slots[nextSlot];
                                Customer[] items = ingredients;
                                slotData[2] = items[12].type - 1;
                                slots[nextSlot][3] = 0;
                                slotScales[nextSlot] = 0.5F;
                                this.mixTotal += items[12].type;
                                selectedIngredients.add("" + ingredients[12].symbol);
                                if (this.lastSlot == 1) {
                                    hintPosition = new Vector2(750.0F, 650.0F);
                                }
                            }
                        } else if (mixButton.contains(x, y)) {
                            mixIngredients();
                            hintPosition = new Vector2(-100.0F, 650.0F);
                            hintTimer = 0.0F;
                        }
                    }
                } else if (step == 5) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Button item;
                        hintPosition = new Vector2((item = mixButton).x + 10, item.y);
                    } else {
                        // Step 5: dropping the sushi on the customer serves it; a drop elsewhere
                        // only cancels the drag.
                        if (dragType == 1 && customers[1].contains(x, y)) {
                            serve(1);
                            hintVisible = false;
                            tutorialStep = 6;
                        }
                        dragType = -1;
                    }
                } else if (step == 6) {
                    if (!hintVisible) {
                        // Step 6 puts the customer straight into state 9 so it can be paid at
                        // once.
                        customers[1].setState(9, true);
                        hintVisible = true;
                        hintPosition = new Vector2(customers[1].getX() + 15, customers[1].getY() + 170);
                    } else if (customers[1].contains(x, y)) {
                        collectPayment(1);
                        tutorialStep = 7;
                        hintVisible = false;
                    }
                } else if (step == 7) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Button[] items;
                        hintPosition = new Vector2((items = tools)[2].x, items[2].y);
                    } else if (toolMode != 2) {
                        if (tools[2].contains(x, y)) {
                            SoundManager.playSound(8);
                            toolMode = 2;
                            tools[2].pressed = true;
                            Customer[] items;
                            hintPosition = new Vector2((items = ingredients)[0].x + 15, items[0].y + 10);
                        }
                    } else {
                        // Step 7: first tap the phone, then a shelf item not yet restocking to buy
                        // stock at its price, then the phone again to finish.
                        Customer[] items = ingredients;
                        if (items[0].state != 1) {
                            if (items[0].contains(x, y)) {
                                SoundManager.playSound(4);
                                ingredients[0].startTimer();
                                salesTotal = mask(mask(salesTotal, true) - ingredients[0].getPrice(), false);
                                score = mask(mask(score, true) - ingredients[0].getPrice(), false);
                                floatingLabels.add(new FloatingLabel(items[0].x, items[0].y,
                                        "-" + ingredients[0].getPrice(), Assets.costIcon, 1.0F, 1.0F, 0.36F, 0.44F));
                                Button[] toolItems;
                                hintPosition = new Vector2((toolItems = tools)[2].x, toolItems[2].y);
                            }
                        } else if (tools[2].contains(x, y)) {
                            tools[2].pressed = false;
                            toolMode = -1;
                            tutorialStep = 8;
                            hintVisible = false;
                        }
                    }
                } else if (step == 8) {
                    tutorialStep = 0;
                    // Render has not advanced game time during the tutorial, because it holds time
                    // while tutorialStep > 0. With elapsedTime still 0, the first regular customer
                    // comes at 3000 ms, since 0 - (-5000) is 3000 short of the usual 8000 ms
                    // delay.
                    lastCustomerTime = -5000L;
                    hintVisible = false;
                }
                return false;
            }
            // After an outside resume request, the first touch only resumes.
            if (waitingResume) {
                waitingResume = false;
                resume();
                return false;
            }
            // Results screen. When the final stage has just been cleared, exit leaves exitMode at
            // 0, so the fade resets the stage and resetStage turns endingUnlocked into the ending
            // view.
            if (stageOver && wasPaused) {
                if (!endingUnlocked && retryButton.contains(x, y)) {
                    restartCount++;
                    this.fadeOut = true;
                } else if (exitButton.contains(x, y)) {
                    if (!endingUnlocked) {
                        exitTime = TimeUtils.millis() + 600L;
                        exitMode = 2;
                    }
                    this.fadeOut = true;
                } else if (rewardButton.contains(x, y) && rewardAvailable && game.platform != null) {
                    // The current score is stored for the reward, and rewardPending keeps drawFade
                    // from adding an interstitial.
                    rewardAvailable = false;
                    rewardPending = true;
                    GameState.pendingDoubleReward = mask(score, true);
                    game.platform.requestRewardedAd(true, 1);
                }
                return false;
            }
            // Any tap closes an open recipe card.
            if (recipeSushi > 0) {
                recipeSushi = 0;
                SoundManager.playSound(1);
                return false;
            }
            // Drops are handled only in normal mode. Unless a sushi lands on the bin, the code
            // tries in turn an ingredient on the bin, a sushi on the tray and a release on the mix
            // button, then the seats.
            int drag = dragType;
            if (drag > 0 && toolMode == -1) {
                if (drag != 1 && drag != 3 || !tools[3].contains(x, y)) {
                    // Dropping the last ingredient on the bin empties its slot and takes its type
                    // back out of mixTotal, since the slot holds type minus 1. The shelf count is
                    // not raised again. It also breaks the combo.
                    if (dragType == 5 && tools[3].contains(x, y)) {
                        tools[3].pressed = false;
                        int total = this.mixTotal;
                        int[][] slots = mixSlots;
                        int slot = this.lastSlot;
                        this.mixTotal = total - (slots[slot][2] + 1);
                        slots[slot][2] = -1;
                        List<String> list = selectedIngredients;
                        list.remove(list.size() - 1);
                        this.lastSlot--;
                        if (mask(comboCount, true) > 1) {
                            effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                            SoundManager.playSound(5);
                        }
                        comboCount = mask(0, false);
                        dragType = -1;
                        SoundManager.playSound(13);
                        return false;
                    }
                    int current = dragType;
                    // The tray takes a sushi only when upgrade 7 is exactly 1. Dropping the tray's
                    // own sushi back cancels; otherwise it stores a finished, non-failed sushi
                    // when the tray is empty.
                    if (current != 1 && current != 3 || !tools[4].contains(x, y) || GameState.levels[7] != 1) {
                        if (dragType == 4 && toolMode == -1 && this.mixTotal > 0 && mixButton.contains(x, y)) {
                            mixIngredients();
                            dragType = -1;
                            return false;
                        }
                    } else {
                        Button[] items = tools;
                        items[4].pressed = false;
                        if (dragType == 3) {
                            dragType = -1;
                            return false;
                        }
                        if (items[4].level <= 0 && !preparedSushi.isEmpty()) {
                            List<Button> list = preparedSushi;
                            if (list.get(list.size() - 1).level > 0) {
                                if (list.get(list.size() - 1).state == 0) {
                                    Button tray = tools[4];
                                    tray.level = list.get(list.size() - 1).level;
                                    list.remove(list.size() - 1);
                                    mixDone = false;
                                }
                            }
                        }
                        dragType = -1;
                    }
                    // Seat drops: the time tool on a state 1 or 3 customer starts a 15 s cooldown
                    // when upgrade 4 is 3 or less and extends that customer's time; the order pad
                    // on state 1 takes the order; a sushi on a state 3 customer is served.
                    for (int seat = 0; seat < seatCount; seat++) {
                        if (customers[seat].contains(x, y)) {
                            int type = dragType;
                            if (type == 2 && dragValue == 0) {
                                if (customers[seat].getState() == 1 || customers[seat].getState() == 3) {
                                    if (GameState.levels[4] <= 3) {
                                        powerUp = new CountdownTimer(15);
                                    }
                                    powerUp.start();
                                    customers[seat].extendTime();
                                }
                                customers[seat].flipped = false;
                                dragType = -1;
                                return false;
                            }
                            if (type == 2 && dragValue == 1 && customers[seat].getState() == 1) {
                                customers[seat].setState(2, true);
                                customers[seat].resetTimer();
                                customers[seat].flipped = false;
                                dragType = -1;
                                SoundManager.playSound(1);
                            } else {
                                int kind = dragType;
                                if ((kind == 1 || kind == 3) && customers[seat].getState() == 3) {
                                    serve(seat);
                                }
                            }
                        }
                    }
                    // 0 also means no drag, like -1; render and touchDragged only act on values
                    // above 0.
                    dragType = 0;
                    return false;
                }
                // A sushi dropped on the bin is thrown away. A failed dish does not show the break
                // effect, but the combo still resets.
                tools[3].pressed = false;
                if (dragType == 1 && !preparedSushi.isEmpty()) {
                    List<Button> list = preparedSushi;
                    if (list.get(list.size() - 1).level != 0 && mask(comboCount, true) > 1) {
                        effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                        SoundManager.playSound(5);
                    }
                    if (list.get(list.size() - 1).state == 0) {
                        list.remove(list.size() - 1);
                        mixDone = false;
                    }
                    SoundManager.playSound(13);
                    comboCount = mask(0, false);
                } else if (dragType == 3 && tools[4].level > 0) {
                    if (mask(comboCount, true) > 1) {
                        effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                        SoundManager.playSound(5);
                    }
                    tools[4].level = 0;
                    comboCount = mask(0, false);
                }
                dragType = -1;
                return false;
            }
            if (pauseButton.contains(x, y)) {
                pauseRequested = true;
                pause();
                return false;
            }
            // Tapping item 12 adds its letter to the next slot when a slot is free, no dish is
            // waiting and no mix is finished; it is never decremented.
            if (toolMode == -1 && this.lastSlot < slotCount && ingredients[12].contains(x, y)) {
                if (this.lastSlot < slotCount - 1 && preparedSushi.isEmpty() && !mixDone) {
                    SoundManager.playSound(2);
                    int nextSlot = this.lastSlot + 1;
                    this.lastSlot = nextSlot;
                    int[][] slots = mixSlots;
                    int[] slotData = slots[nextSlot];
                    Customer[] items = ingredients;
                    slotData[2] = items[12].type - 1;
                    slots[nextSlot][3] = 0;
                    slotScales[nextSlot] = 0.5F;
                    this.mixTotal += items[12].type;
                    selectedIngredients.add("" + ingredients[12].symbol);
                }
                toolMode = -1;
                return false;
            }
            // Shelf taps: in restock mode they buy stock when it is under 100 and affordable,
            // otherwise they add the ingredient to the next free slot.
            for (int index = 0; index < 12; index++) {
                Customer[] items = ingredients;
                if (items[index].type > 0 && items[index].contains(x, y)) {
                    if (toolMode == 2 && index < 12 && ingredients[index].getValue() < 100 && index < 18) {
                        if (mask(score, true) >= ingredients[index].getPrice()) {
                            if (items[index].state == 1) {
                                floatingLabels.add(new FloatingLabel(items[index].x, items[index].y,
                                        Assets.languageBundle.get("ordered"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            } else {
                                SoundManager.playSound(4);
                                ingredients[index].startTimer();
                                salesTotal = mask(mask(salesTotal, true) - ingredients[index].getPrice(), false);
                                score = mask(mask(score, true) - ingredients[index].getPrice(), false);
                                floatingLabels.add(new FloatingLabel(items[index].x,
                                        items[index].y - 20, "-" + ingredients[index].getPrice(), Assets.costIcon,
                                        0.9F, 1.0F, 0.4F, 0.48F));
                            }
                        } else {
                            // Items in the leftmost column show the warning 60 px to the right, so
                            // it is not cut off by the screen edge.
                            if (items[index].x < 150) {
                                floatingLabels.add(new FloatingLabel(items[index].x + 60, items[index].y - 40,
                                        Assets.languageBundle.get("notenough"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            } else {
                                floatingLabels.add(new FloatingLabel(items[index].x, items[index].y - 40,
                                        Assets.languageBundle.get("notenough"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            }
                        }
                    } else if (preparedSushi.isEmpty() && !mixDone && this.lastSlot < 9
                            && (index < 12 && ingredients[index].getValue() > 0 && this.lastSlot < slotCount - 1
                            || index >= 12)) {
                        SoundManager.playSound(2);
                        int nextSlot = this.lastSlot + 1;
                        this.lastSlot = nextSlot;
                        int[][] slots = mixSlots;
                        int[] slotData = slots[nextSlot];
                        slotData[2] = items[index].type - 1;
                        slots[nextSlot][3] = 0;
                        slotScales[nextSlot] = 0.5F;
                        this.mixTotal += items[index].type;
                        selectedIngredients.add("" + ingredients[index].symbol);
                        if (index < 12) {
                            ingredients[index].decrement();
                        }
                    }
                    return false;
                }
                // Reached only when no shelf position was hit; a tap anywhere but the phone leaves
                // restock mode.
                if (index == 11 && toolMode == 2 && !tools[2].contains(x, y)) {
                    toolMode = -1;
                    tools[2].pressed = false;
                    return false;
                }
            }
            // Tapping a waiting customer's order panel opens its recipe card; tapping a customer
            // past state 8 collects payment.
            for (int seat = 0; seat < seatCount; seat++) {
                if (customers[seat].getState() == 3 && customers[seat].inPanel(x, y)) {
                    recipeSushi = customers[seat].getLastItem();
                    SoundManager.playSound(1);
                    return false;
                }
                if (customers[seat].contains(x, y) && customers[seat].getState() > 8) {
                    collectPayment(seat);
                }
            }
        }
        return false;
    }

    /**
     * Runs one frame: checks for a pending exit, advances game time, steps and spawns customers,
     * draws the scene, dragged item, HUD and overlays, advances the tutorial hint, runs the
     * closing sequence, and finally draws the fade. frameDelta is 0 while paused, so scene
     * animations freeze, but the fade and results screen keep using delta.
     */
    @Override
    public void render(float delta) {
        Assets.camera.update();
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClearDepthf(1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Rectangle viewport = Assets.viewportRect;
        Gdx.gl.glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
        batch.setProjectionMatrix(Assets.camera.combined);
        // Switching screens waits until the fade-out has fully covered the scene.
        if (exitTime != 0L && this.fadeAlpha == 1.0F) {
            checkExit();
        }
        int speed;
        // Auto-play runs everything at five times speed, both frame time and game clock.
        if (autoPlay) {
            delta = 5.0F * delta;
            updateAutoPlay(delta);
            speed = 5;
        } else {
            speed = 1;
        }
        boolean wasPaused = paused;
        long now = Assets.elapsedTime;
        // First frame of this screen: only records the time, since lastFrameTime is never zero
        // again afterwards.
        if (now == 0L && lastFrameTime == 0L) {
            lastFrameTime = TimeUtils.millis();
        } else {
            // Time passes in one place at a time: first the start delay, held while a recipe card
            // is open; the tutorial and ending only resync lastFrameTime so game time stays
            // frozen; otherwise, unless paused, the clock and the masked timeLeft advance.
            int delay = startDelay;
            if (delay > 0) {
                if (recipeSushi <= 0) {
                    startDelay = (int) (delay - (TimeUtils.millis() - lastFrameTime) * speed);
                }
                lastFrameTime = TimeUtils.millis();
            } else if (tutorialStep > 0) {
                lastFrameTime = TimeUtils.millis();
            } else if (allCompleted) {
                lastFrameTime = TimeUtils.millis();
            } else if (!wasPaused) {
                Assets.elapsedTime = now + (TimeUtils.millis() - lastFrameTime) * speed;
                // timeLeft is decoded, reduced by the elapsed milliseconds times speed and encoded
                // again; at zero it is held at encoded 0 and the closing sequence starts, with the
                // times-up effect and sound only the first time.
                if (mask(timeLeft = mask(mask(timeLeft, true) - (int) (TimeUtils.millis() - lastFrameTime) * speed, false),
                        true) <= 0) {
                    timeLeft = mask(0, false);
                    if (!timeUp) {
                        this.closingState = 1;
                        effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.timesUp));
                        SoundManager.playSound(11);
                    }
                    timeUp = true;
                }
                lastFrameTime = TimeUtils.millis();
            }
        }
        float frameDelta;
        if (paused) {
            frameDelta = 0.0F;
        } else {
            frameDelta = delta;
        }
        // Checked every frame so a resume request coming from outside this screen is seen
        // promptly.
        checkResumeRequest();
        batch.begin();
        Matrix4 matrix = new Matrix4();
        // The whole scene is translated by scrollOffset on y. The touch handlers subtract the
        // same amount, so hit tests stay in scene coordinates.
        matrix.setToTranslation(0.0F, Assets.scrollOffset, 0.0F);
        batch.setTransformMatrix(matrix);
        // The background covers the whole scene, so blending is off for it.
        batch.disableBlending();
        drawRegion(Assets.gameBg, 640, 94, 1.25F, 0);
        batch.enableBlending();
        if (GameState.levels[11] >= 1) {
            drawRegion(Assets.decorations[0], 820, 130, 1.0F, 0);
        }
        if (GameState.levels[11] >= 2) {
            drawRegion(Assets.decorations[1], 70, 110, 1.0F, 0);
        }
        if (GameState.levels[11] >= 3) {
            drawRegion(Assets.decorations[2], 1215, 115, 1.0F, 0);
        }
        int plant = GameState.levels[12] - 1;
        drawRegion(Assets.sideDecorRegions[plant], 70, 260, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 430, 250, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 230, 300, 1.0F, 0);
        // The shared region is mirrored for the right-hand copies and flipped back so later users
        // get it unflipped.
        Assets.sideDecorRegions[plant].flip(true, false);
        drawRegion(Assets.sideDecorRegions[plant], 1210, 260, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 850, 250, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 1050, 300, 1.0F, 0);
        Assets.sideDecorRegions[plant].flip(true, false);
        if (GameState.levels[11] >= 4) {
            drawRegion(Assets.posterRegion, 525, 185, 1.0F, -90);
        }
        if (allCompleted) {
            for (int character = 0; character < 6; character++) {
                endingCharacters[character].drawFrame(batch, character * 210 + 100, 315, frameDelta, character, 1);
            }
        }
        int seat = 0;
        int seats;
        while (true) {
            seats = seatCount;
            if (seat >= seats) {
                break;
            }
            long elapsed = Assets.elapsedTime - customers[seat].getStartTime();
            // A state 5 customer past its wait, or a state 8 customer after 2000 ms, is ready to
            // move on.
            if (customers[seat].getState() == 5
                    && (customers[seat].getType() != 1 && elapsed > customerWaitTime
                    || customers[seat].getType() == 1 && elapsed > customerWaitTime - 500)
                    || customers[seat].getState() == 8 && elapsed > 2000L) {
                customers[seat].getCategory();
                orderHandled: {
                    if (customers[seat].getState() == 5) {
                        // While the stage runs, a customer orders again if missedCount is above 2
                        // or it holds fewer than 2 plates; otherwise, or once closing, the miss
                        // count rises and it does not reorder, except on the final stage, which
                        // always tries.
                        tryReorder: {
                            if (this.closingState <= 0) {
                                int missed = this.missedCount;
                                if (missed <= 2 && customers[seat].servedCount < 2 || missed > 2) {
                                    break tryReorder;
                                }
                            }
                            if (stageIndex != 199) {
                                this.missedCount++;
                                break orderHandled;
                            }
                        }
                        int sushi;
                        if (!sushiPool.isEmpty()) {
                            ArrayList<Integer> list = sushiPool;
                            sushi = list.get(MathUtils.random(0, list.size() - 1)).intValue();
                        } else {
                            sushi = 0;
                        }
                        // The reorder takes a random pool dish and removes the matching id from
                        // the pool; if serve returns false the count of missed reorders rises
                        // instead.
                        if (customers[seat].serve(false, stageIndex, sushi)) {
                            for (int poolIndex = 0; poolIndex < sushiPool.size(); poolIndex++) {
                                if (customers[seat].getLastItem() == sushiPool.get(poolIndex).intValue()) {
                                    sushiPool.remove(poolIndex);
                                    break;
                                }
                            }
                        } else {
                            this.missedCount++;
                        }
                    } else {
                        customers[seat].getState();
                    }
                }
                // A leaving customer that was not served, with at most one plate, frees its seat
                // without paying; any other leaving customer goes to state 10 and a finished state
                // 5 customer to state 9, both waiting for payment. On the final stage any of these
                // ends the stage.
                if (customers[seat].getState() == 8 && customers[seat].getCategory() == -1
                        && customers[seat].servedCount <= 1) {
                    freeSeats.add(Integer.valueOf(seat));
                    customerTypes.add(Integer.valueOf(customers[seat].getType()));
                    customers[seat].clear();
                    if (stageIndex == 199) {
                        if (!timeUp) {
                            this.closingState = 1;
                        }
                        timeUp = true;
                    }
                } else if (customers[seat].getState() == 8) {
                    customers[seat].setState(10, true);
                    if (stageIndex == 199) {
                        if (!timeUp) {
                            this.closingState = 1;
                        }
                        timeUp = true;
                    }
                } else if (customers[seat].getState() == 5) {
                    customers[seat].setState(9, true);
                    if (stageIndex == 199) {
                        if (!timeUp) {
                            this.closingState = 1;
                        }
                        timeUp = true;
                    }
                }
            } else if (this.closingState > 0 && customers[seat].getState() > 0 && customers[seat].getState() < 4) {
                customers[seat].setState(8, false);
                customers[seat].resetTimer();
            } else if (customers[seat].getState() == 4 && elapsed > 500L) {
                customers[seat].setState(5, true);
            } else if (customers[seat].getState() == 2 && elapsed > 2000L) {
                customers[seat].setState(3, true);
                customers[seat].resetTimer();
            }
            // When a customer's update returns true the combo is reset, with the break effect if
            // it was above 0.
            if (customers[seat].update(batch, frameDelta)) {
                if (mask(comboCount, true) > 0) {
                    effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                    SoundManager.playSound(5);
                }
                comboCount = mask(0, false);
            }
            seat++;
        }
        // Spawns normally come 8000 ms apart; with four or more seats and one left free the gap is
        // 9300 ms before stage 55 and 8800 ms from then on.
        int spawnDelay = 8000;
        if (seats >= 4 && freeSeats.size() == 1) {
            int stage = stageIndex;
            if (stage < 200) {
                if (stage < 55) {
                    spawnDelay = 9300;
                } else if (stage < 200) {
                    spawnDelay = 8800;
                }
            }
        }
        if (!timeUp) {
            long time = Assets.elapsedTime;
            // No spawns before the clock starts, while paused, after time is up, or on the final
            // stage.
            if (time > 0L && !paused && time - lastCustomerTime >= spawnDelay && stageIndex != 199) {
                spawnCustomer(-1, true);
            }
        }
        drawRegion(Assets.table, 640, 573, 1.25F, 0);
        if (!allCompleted) {
            for (int index = 0; index < seatCount; index++) {
                customers[index].drawFrame(batch, frameDelta);
                if (customers[index].getState() == 2) {
                    drawRegion(Assets.orderBubbleRegion, customers[index].getX(), 338, 1.0F, 0);
                }
            }
        }
        if (GameState.levels[9] >= 1) {
            drawRegion(Assets.luckyCharms[0], 1235, 317, 1.0F, 0);
        }
        if (GameState.levels[9] >= 2) {
            drawRegion(Assets.luckyCharms[1], 1250, 345, 1.0F, 0);
        }
        for (int tool = 0; tool < 2; tool++) {
            if (tool == 0) {
                Button[] items = tools;
                drawRegion(items[tool].frames[0], items[tool].x, items[tool].y, 1.0F, 0);
            } else {
                Button[] items = tools;
                drawRegion(items[tool].frames[0], items[tool].x, items[tool].y, 1.0F, 0);
            }
            if (toolMode == tool) {
                batch.setColor(1.0F, 1.0F, 1.0F, 0.8F);
            }
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        drawRegion(Assets.signRegions[GameState.levels[1] - 1], 844, 615, 1.0F, -12);
        ingredients[12].draw(batch, frameDelta, false);
        // Tools 4 and 3 are drawn first, from the back. The tray shows only when upgrade 7 is not
        // 0, its cover hides while something hovers over it, and its stored sushi hides while it
        // is being dragged.
        for (int tool = tools.length - 1; tool >= 2; tool--) {
            if (tool != 2) {
                if (tool == 4) {
                    if (GameState.levels[7] == 0) {
                        continue;
                    }
                    Button[] items = tools;
                    if (!items[tool].pressed) {
                        drawRegion(Assets.coverPlate, items[tool].x, items[tool].y + 16, 1.0F, 1);
                    }
                    if (items[tool].level > 0 && dragType != 3) {
                        drawRegion(Assets.sushi[items[tool].level], items[tool].x, items[tool].y + 5,
                                0.6F, 1);
                    }
                }
                tools[tool].draw(batch);
            }
        }
        // In restock mode the phone is drawn later, above the dimming layer.
        if (toolMode != 2) {
            tools[2].draw(batch);
        }
        if (powerUp.remainingSeconds() > 0) {
            Assets.drawSpinner(batch, tools[0].x, tools[0].y, 1.0F, 0);
        }
        // mixing ends when the animation's drawAndAdvance returns 0.
        if (mixAnimation.drawAndAdvance(batch, 688, 605, frameDelta, false) == 0) {
            mixing = false;
        }
        // Draws filled slots up to the first empty one, leaving out the last slot while its
        // ingredient is dragged. Each pop grows at 4 per second from 0.5 to 1.2, taking 0.175 s,
        // then shrinks at 2 per second to 1.0, taking 0.1 s.
        for (int slot = 0; slot < slotCount && (slot != lastSlot || dragType != 5); slot++) {
            int[][] slots = mixSlots;
            if (slots[slot][2] == -1) {
                break;
            }
            float[] scales;
            if (slots[slot][3] == 0 && (scales = slotScales)[slot] < 1.2F) {
                scales[slot] += 4.0F * frameDelta;
                if (scales[slot] >= 1.2F) {
                    scales[slot] = 1.2F;
                    slots[slot][3] = 1;
                }
            } else if (slots[slot][3] == 1) {
                if (slotScales[slot] > 1.0F) {
                    slotScales[slot] -= 2.0F * frameDelta;
                    if (slotScales[slot] <= 1.0F) {
                        slotScales[slot] = 1.0F;
                        slots[slot][3] = 2;
                    }
                }
            }
            // Lower rows draw slightly larger: 0.9, 0.95 and 1.0 times the pop scale.
            if (slot < 3) {
                drawRegion(Assets.ingredientIcons[slots[slot][2]], slots[slot][0], slots[slot][1],
                        0.9F * slotScales[slot], 0);
            } else if (slot < 6) {
                drawRegion(Assets.ingredientIcons[slots[slot][2]], slots[slot][0], slots[slot][1],
                        0.95F * slotScales[slot], 0);
            } else {
                drawRegion(Assets.ingredientIcons[slots[slot][2]], slots[slot][0], slots[slot][1],
                        slotScales[slot] * 1.0F, 0);
            }
        }
        // Plate stacks at each seat. Plates stack 5 px higher each; the special type 6 customer
        // keeps its earlier plates 125 px to the left. The first branch also covers a dish just
        // handed over and skips the second.
        seatLoop:
        for (int index = 0; index < seatCount; index++) {
            if (customers[index].getState() != 2) {
                if (customers[index].getState() == 4 || customers[index].getPending() != -1
                        && customers[index].getState() > 4
                        && customers[index].getLastItem() != customers[index].getPending()) {
                    int plate = 0;
                    while (true) {
                        Conveyor[] list = customers;
                        if (plate >= list[index].servedCount) {
                            continue seatLoop;
                        }
                        if (list[index].getType() == 6) {
                            if (plate == list[index].servedCount - 1) {
                                drawRegion(Assets.plates[plateStyle], list[index].getX(), 340, 0.5F, 0);
                            } else {
                                drawRegion(Assets.plates[plateStyle], list[index].getX() - 125,
                                        340 - plate * 5, 0.5F, 0);
                            }
                        } else {
                            drawRegion(Assets.plates[plateStyle], customers[index].getX(), 340 - plate * 5,
                                    0.5F, 0);
                        }
                        plate++;
                    }
                }
                if (customers[index].getState() > 4 && customers[index].getPending() != -1
                        || customers[index].servedCount > 0) {
                    int plate = 0;
                    while (true) {
                        Conveyor[] list = customers;
                        if (plate >= list[index].servedCount) {
                            break;
                        }
                        if (list[index].getType() == 6) {
                            drawRegion(Assets.plates[plateStyle], customers[index].getX() - 125,
                                    340 - plate * 5, 0.5F, 0);
                        } else {
                            drawRegion(Assets.plates[plateStyle], customers[index].getX(), 340 - plate * 5,
                                    0.5F, 0);
                        }
                        plate++;
                    }
                }
            }
        }
        // Only the top of the preparedSushi stack is drawn, and only after the mix animation ends.
        // A fresh sushi plays the ready sound once, and a failed one breaks the combo when it
        // appears.
        if (!preparedSushi.isEmpty()) {
            for (int index = 0; index < preparedSushi.size(); index++) {
                if (index == preparedSushi.size() - 1 && preparedSushi.get(index).state != 2 && !mixing) {
                    if (preparedSushi.get(index).state < 0) {
                        SoundManager.playSound(14);
                    }
                    if (preparedSushi.get(index).level != 0) {
                        preparedSushi.get(index).state = 0;
                    } else if (preparedSushi.get(index).state < 0) {
                        if (mask(comboCount, true) > 1) {
                            effects.add(new AnimatedSprite(640, 360, 0, 0, 22, 0, Assets.breakSprite));
                            SoundManager.playSound(5);
                        }
                        comboCount = mask(0, false);
                        preparedSushi.get(index).state = 0;
                    }
                    // Ready pop: sushiScale grows from 0.5 at 4 per second to 1.1, then settles to
                    // 1.0 at 1 per second. The sushi is not drawn here while dragged.
                    if (dragType != 1) {
                        if (sushiGrowing) {
                            if ((sushiScale += 4.0F * frameDelta) > 1.1F) {
                                sushiScale = 1.1F;
                                sushiGrowing = false;
                            }
                        } else if ((sushiScale -= frameDelta * 1.0F) < 1.0F) {
                            sushiScale = 1.0F;
                        }
                        sushiRenderer.draw(batch, preparedSushi.get(index).x, preparedSushi.get(index).y,
                                preparedSushi.get(index).level, plateStyle, sushiScale);
                    }
                }
            }
        }
        // The dish just handed over sits on the top plate: with 3 plates it is drawn at y 340 - 2
        // * 5 = 330, the same height as the third plate.
        for (int index = 0; index < seatCount; index++) {
            customers[index].drawTimer(batch, frameDelta);
            if (customers[index].getState() != 2 && (customers[index].getState() == 4
                    || customers[index].getPending() != -1 && customers[index].getState() > 4
                    && customers[index].getLastItem() != customers[index].getPending())) {
                if (customers[index].getType() == 6) {
                    sushiRenderer.draw(batch, customers[index].getX(), 340, customers[index].getPending(), -1, 0.5F);
                } else {
                    sushiRenderer.draw(batch, customers[index].getX(), 340 - (customers[index].servedCount - 1) * 5,
                            customers[index].getPending(), -1, 0.5F);
                }
            }
        }
        // Restock mode dims the scene at 30% before the shelf is drawn on top, so the shelf stands
        // out.
        if (toolMode == 2) {
            batch.setColor(1.0F, 1.0F, 1.0F, 0.3F);
            drawCentered(Assets.blankTexture, 640, 360);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        // All shelf bodies are drawn first and the items after them, so no body covers a
        // neighbouring item.
        for (int index = 0; index < 12; index++) {
            Customer[] items = ingredients;
            if (items[index].type > 0) {
                items[index].drawBody(batch, frameDelta);
            }
        }
        for (int index = 0; index < 12; index++) {
            Customer[] items = ingredients;
            if (items[index].type > 0) {
                if (toolMode == 2) {
                    items[index].draw(batch, frameDelta, true);
                } else {
                    items[index].draw(batch, frameDelta, false);
                }
            }
        }
        // The ending shows sushi 35 to 44 on ten plates and sushi 45 at the mixing spot.
        if (allCompleted) {
            for (int index = 0; index < 10; index++) {
                drawRegion(Assets.plates[plateStyle], index * 118 + 70, 340, 0.5F, 0);
            }
            sushiRenderer.draw(batch, 690, 595, 45, plateStyle, 1.0F);
            for (int index = 0; index < 10; index++) {
                sushiRenderer.draw(batch, index * 118 + 70, 340, index + 35, -1, 0.5F);
            }
        } else {
            for (int index = 0; index < 12; index++) {
                Customer[] items = ingredients;
                if (items[index].type > 0) {
                    if (toolMode == 2) {
                        items[index].drawLabels(batch, frameDelta, true);
                    } else {
                        items[index].drawLabels(batch, frameDelta, false);
                    }
                }
            }
        }
        Assets.mainFont.getData().setScale(1.0F);
        if (toolMode == 2) {
            tools[2].draw(batch);
        }
        // The dragged item grows as it moves down: scale y / 600 * 0.5 + 0.5, so y 300 gives 0.75
        // and y 600 or more gives 1.
        int drag = dragType;
        if (drag > 0) {
            Vector2 position = dragPosition;
            float dragY = position.y;
            float scale = dragY / 600.0F * 0.5F + 0.5F;
            if (scale > 1.0F) {
                scale = 1.0F;
            }
            if (drag != 1 && drag != 3) {
                if (drag == 2) {
                    if (dragValue == 1) {
                        drawRegion(Assets.orderPadDragRegion, (int) position.x, (int) dragY, scale, 45);
                    }
                    if (dragValue == 0) {
                        TextureRegion region = Assets.toolDragRegions[GameState.levels[4] - 1];
                        drawRegion(region, (int) position.x, (int) position.y, scale, 0);
                    }
                } else if (drag == 5) {
                    drawRegion(Assets.ingredientIcons[dragValue], (int) position.x, (int) dragY, scale * 1.2F, 0);
                }
            } else {
                sushiRenderer.draw(batch, (int) position.x, (int) dragY, dragValue, plateStyle, scale);
            }
        }
        // Effects and labels are skipped only while the start delay runs with a recipe card open.
        // Both lists are walked backwards so entries can be removed during the loop.
        if (startDelay <= 0 || recipeSushi <= 0) {
            if (!effects.isEmpty()) {
                for (int index = effects.size() - 1; index >= 0; index--) {
                    if (effects.get(index).animate(batch, null, frameDelta)) {
                        effects.remove(index);
                    }
                }
            }
            if (!floatingLabels.isEmpty()) {
                for (int index = floatingLabels.size() - 1; index >= 0; index--) {
                    if (floatingLabels.get(index).render(batch, frameDelta)) {
                        floatingLabels.remove(index);
                    }
                }
            }
        }
        float offset = Assets.scrollOffset;
        // The HUD shift is 80% of scrollOffset capped at 120, so offset 50 gives 40 and offset
        // 200 gives 96.
        int hudShift = (int) ((offset > 120.0F ? 120 : (int) offset) * 0.8F);
        if (allCompleted) {
            int top = (int) offset;
            if (top > 120) {
                top = 120;
            }
            if (endingPage < 2) {
                drawRegion(Assets.tutorialBorder, 740, top + 600, 1.25F, 0);
                this.text = Assets.languageBundle.get("completed" + endingPage);
                Assets.font2.getData().setScale(0.95F);
                Assets.font2.setColor(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.font2.draw(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            }
            this.text = Assets.languageBundle.get("congratulations");
            if (GameState.language.equals("zh")) {
                Assets.font1.getData().setScale(1.2F);
            } else {
                Assets.font1.getData().setScale(1.1F);
            }
            GlyphLayout glyphs = layout = new GlyphLayout(
                    Assets.font1, this.text);
            Assets.font1.draw(batch, this.text, 640.0F - glyphs.width / 2.0F, 35 - hudShift);
            Assets.font1.getData().setScale(1.0F);
            mascot.draw(batch, 200, top + 720, 1.0F, 0, delta);
        } else {
            pauseButton.drawAt(batch, 1215, 45 - hudShift, frameDelta);
            Assets.mainFont.getData().setScale(0.85F);
            // The counter moves 100 points per second, or 300 once closing, truncated each frame:
            // at 60 fps 100 * 0.0167 gives 1 point per frame. It snaps to score when it would
            // overshoot.
            float scoreSpeed = 100.0F;
            if (this.closingState > 0) {
                scoreSpeed = 300.0F;
            }
            if (mask(displayedScore, true) < mask(score, true)) {
                if (mask(displayedScore = mask(mask(displayedScore, true) + (int) (scoreSpeed * frameDelta), false),
                        true) > mask(score, true)) {
                    displayedScore = score;
                }
            } else if (mask(displayedScore, true) > mask(score, true)
                    && mask(displayedScore = mask(mask(displayedScore, true) - (int) (scoreSpeed * frameDelta), false),
                    true) < mask(score, true)) {
                displayedScore = score;
            }
            // Stars on the score bar follow the displayed value, so they light up as the counter
            // reaches each goal.
            int stars = mask(displayedScore, true) >= maxScore ? 3
                    : mask(displayedScore, true) >= GameState.getStageGoal(stageIndex, 1) ? 2
                    : mask(displayedScore, true) >= targetScore ? 1 : 0;
            scoreBar.drawProgressBar(batch, frameDelta, 220, 48 - hudShift, (float) mask(displayedScore, true) / maxScore, stars);
            drawRegion(Assets.clockIcon, 510, 52 - hudShift, 1.0F, 0);
            String scoreText = this.text = "" + mask(displayedScore, true);
            GlyphLayout glyphs = layout = new GlyphLayout(
                    Assets.mainFont, scoreText);
            float shift = hudShift;
            Assets.mainFont.draw(batch, this.text, 125.0F, 55.0F - glyphs.height / 2.0F - shift);
            // Seconds round up, so 1 ms left shows 0:01, 61500 ms shows 1:02, and only exactly 0
            // shows the closed text.
            int seconds = (mask(timeLeft, true) + 999) / 1000;
            String timeText = this.text = seconds / 60 + ":" + timeFormat.format(seconds % 60);
            if (seconds == 0) {
                Assets.mainFont.getData().setScale(0.7F);
                String closedText = this.text = Assets.languageBundle.get("closed");
                GlyphLayout closedLayout = new GlyphLayout(
                        Assets.mainFont, closedText);
                layout = closedLayout;
                Assets.mainFont.draw(batch, this.text, 527.0F - closedLayout.width / 2.0F,
                        57.0F - closedLayout.height / 2.0F - shift);
                Assets.mainFont.getData().setScale(1.0F);
            } else {
                GlyphLayout timeLayout = layout = new GlyphLayout(
                        Assets.mainFont, timeText);
                Assets.mainFont.draw(batch, this.text, 495.0F, 53.0F - timeLayout.height / 2.0F - shift);
            }
            Assets.mainFont.getData().setScale(1.0F);
        }
        // Recipe card: dims the scene and shows the recipe, price, picture and name for
        // recipeSushi, with a hint arrow before the clock has started outside the tutorial.
        if (recipeSushi > 0) {
            batch.setColor(1.0F, 1.0F, 1.0F, 0.6F);
            drawCentered(Assets.blankTexture, 640, 360);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            drawRegion(Assets.recipeBoard, 640, 360, 1.1F, 0);
            this.closeButton.draw(batch, frameDelta);
            if (Assets.elapsedTime <= 0L && tutorialStep == 0) {
                drawRegion(Assets.recipeHintRegion, 390, 130, 1.0F, -25);
            }
            recipeView.draw(batch, 440, 475, recipeSushi - 1);
            Assets.mainFont.setColor(0.9F, 1.0F, 0.95F, 1.0F);
            this.text = Assets.languageBundle.get("recipe");
            Assets.mainFont.getData().setScale(0.9F);
            GlyphLayout titleLayout = layout = new GlyphLayout(
                    Assets.mainFont, this.text);
            Assets.mainFont.draw(batch, this.text, 640.0F - titleLayout.width / 2.0F, 65.0F);
            Assets.mainFont.getData().setScale(0.8F);
            Assets.mainFont.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            String priceText = this.text = "" + GameState.getSushiPrice(recipeSushi - 1);
            GlyphLayout priceLayout = new GlyphLayout(Assets.mainFont,
                    priceText);
            layout = priceLayout;
            Assets.mainFont.draw(batch, this.text, 870.0F - priceLayout.width, 361.0F - priceLayout.height / 2.0F);
            Assets.mainFont.getData().setScale(1.0F);
            drawRegion(Assets.sushi[recipeSushi], 640, 240, 1.3F, 0);
            this.text = Assets.languageBundle.get("S" + (recipeSushi - 1));
            Assets.font1.getData().setScale(0.85F);
            GlyphLayout nameLayout = layout = new GlyphLayout(
                    Assets.font1, this.text);
            Assets.font1.draw(batch, this.text, 640.0F - nameLayout.width / 2.0F, 285.0F);
            Assets.font1.getData().setScale(1.0F);
            Assets.font2.getData().setScale(0.7F);
            Assets.font2.setColor(0.45F, 0.3F, 0.2F, 1.0F);
            String priceLabel = this.text = Assets.languageBundle.get("price") + ": ";
            Assets.font2.draw(batch, priceLabel, 692.0F, 355.0F);
            this.text = Assets.languageBundle.get("ingredients");
            Assets.font2.getData().setScale(0.8F);
            Assets.font2.draw(batch, this.text, 400.0F, 405.0F);
        }
        // Tutorial hand animation. Steps 3, 4, 6 and 7 show a one-second tap cycle at a fixed
        // point; steps 2 and 5 use a 3.5 s drag cycle.
        if (hintVisible) {
            float timer = hintTimer + frameDelta;
            hintTimer = timer;
            if (stageIndex == 0) {
                int step = tutorialStep;
                if (step != 2 && step != 5) {
                    if (step == 3 || step == 4 || step == 6 || step == 7) {
                        // Step 4 ends here, once the first prepared sushi reaches state 0 after
                        // mixing.
                        if (step == 4 && preparedSushi.size() > 0 && preparedSushi.get(0).state == 0) {
                            tutorialStep = 5;
                            hintVisible = false;
                        }
                        float elapsed = hintTimer;
                        if (elapsed < 0.5F) {
                            drawRegion(Assets.touchUp, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                        } else if (elapsed < 1.0F) {
                            drawRegion(Assets.touchDown, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                        } else {
                            drawRegion(Assets.touchDown, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                            hintTimer = 0.0F;
                        }
                    }
                } else if (timer < 0.5F) {
                    drawRegion(Assets.touchUp, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                } else if (timer < 1.0F) {
                    drawRegion(Assets.touchDown, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                } else if (timer < 2.5F) {
                    drawRegion(Assets.touchDown, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                    // Slide the hand from the tool towards the customer
                    if (tutorialStep == 2) {
                        hintPosition.x += (customers[1].getX() + 20 - (tools[1].x + 20)) / 1.4F * frameDelta;
                        hintPosition.y += (customers[1].getY() + 60 - (tools[1].y + 10)) / 1.4F * frameDelta;
                    } else {
                        hintPosition.x += (customers[1].getX() + 20 - (mixButton.x + 10)) / 1.4F * frameDelta;
                        hintPosition.y += (customers[1].getY() + 60 - mixButton.y) / 1.4F * frameDelta;
                    }
                    if (hintPosition.x < customers[1].getX() + 20) {
                        hintPosition.x = customers[1].getX() + 20;
                    }
                    if (hintPosition.y < customers[1].getY() + 60) {
                        hintPosition.y = customers[1].getY() + 60;
                    }
                } else if (timer < 3.0F) {
                    drawRegion(Assets.touchUp, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                } else if (timer < 3.5F) {
                    drawRegion(Assets.touchUp, (int) hintPosition.x, (int) hintPosition.y, 1.1F, 0);
                    hintTimer = 0.0F;
                    // At the end of a cycle the hand jumps back to its start, the order pad in
                    // step 2 or the mix button in step 5.
                    if (tutorialStep == 2) {
                        Vector2 position = hintPosition;
                        Button[] items = tools;
                        position.x = items[1].x + 20;
                        position.y = items[1].y + 10;
                    } else {
                        Vector2 position = hintPosition;
                        Button item = mixButton;
                        position.x = item.x + 10;
                        position.y = item.y;
                    }
                }
            }
        } else if (tutorialStep > 0 && stageIndex == 0) {
            int top = (int) Assets.scrollOffset;
            if (top > 120) {
                top = 120;
            }
            drawRegion(Assets.tutorialBorder, 740, top + 600, 1.25F, 0);
            this.text = Assets.tutorialBundle.get("T" + tutorialStep);
            if (GameState.language.equals("zh")) {
                Assets.tutorialFont.getData().setScale(0.95F);
                Assets.tutorialFont.setColor(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.tutorialFont.draw(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            } else {
                Assets.font2.getData().setScale(0.95F);
                Assets.font2.setColor(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.font2.draw(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            }
            mascot.draw(batch, 200, top + 720, 1.0F, 0, delta);
        }
        // Pause menu over a dimmed scene; it is not drawn on the results screen or while waiting
        // for a resume tap.
        if (paused && !stageOver && !waitingResume) {
            batch.setColor(1.0F, 1.0F, 1.0F, 0.7F);
            drawCentered(Assets.blankTexture, 640, 360);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            int buttonY = 60 - hudShift;
            musicToggle.drawAt(batch, 180, buttonY, delta);
            sfxToggle.drawAt(batch, 80, buttonY, delta);
            resumeButton.drawWithLabel(batch, Assets.languageBundle.get("resume"), delta);
            restartButton.drawWithLabel(batch, Assets.languageBundle.get("restart"), delta);
            quitButton.drawWithLabel(batch, Assets.languageBundle.get("quit"), delta);
            Assets.mainFont.getData().setScale(1.2F);
            String stageText = this.text = Assets.languageBundle.get("stage") + " " + (stageIndex + 1);
            GlyphLayout stageLayout = layout = new GlyphLayout(
                    Assets.mainFont, stageText);
            Assets.mainFont.draw(batch, this.text, 640.0F - stageLayout.width / 2.0F, 80.0F);
            Assets.mainFont.getData().setScale(1.0F);
        }
        if (timeUp) {
            int state = this.closingState;
            // Closing step 1 waits until no seat is in states 1 to 8, then collects every customer
            // waiting past state 8. It moves to step 2 when the scan reaches the last seat, finds
            // it empty and found no active seat before it.
            if (state == 1) {
                int index = 0;
                boolean allServed;
                while (true) {
                    if (index >= seatCount) {
                        allServed = true;
                        break;
                    }
                    if (customers[index].getState() > 0) {
                        if (customers[index].getState() <= 8) {
                            allServed = false;
                            break;
                        }
                    } else if (index == seatCount - 1) {
                        this.closingState = 2;
                    }
                    index++;
                }
                if (allServed) {
                    for (int other = 0; other < seatCount; other++) {
                        if (customers[other].getState() > 8) {
                            collectPayment(other);
                        }
                    }
                }
            } else if (state == 2 && floatingLabels.isEmpty()) {
                finishStage();
                this.closingState = 3;
            } else if (this.closingState == 3) {
                batch.setColor(1.0F, 1.0F, 1.0F, 0.7F);
                drawCentered(Assets.blankTexture, 640, 360);
                batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                drawRegion(Assets.scoreBoard, 640, 380, 1.0F, 0);
                drawRegion(Assets.resultBoxRegion, 470, 387, 0.72F, 0);
                drawRegion(Assets.resultBoxRegion, 640, 387, 0.72F, 0);
                drawRegion(Assets.resultBoxRegion, 810, 387, 0.72F, 0);
                drawRegion(Assets.earnedBoxRegion, 640, 518, 1.0F, 0);
                drawRegion(Assets.largeCoin, 575, 520, 1.0F, 0);
                drawRegion(Assets.largeCoin, 425, 387, 0.7F, 0);
                drawRegion(Assets.tips, 595, 387, 1.0F, 0);
                drawRegion(Assets.bonus, 765, 387, 1.0F, 0);
                Assets.font1.getData().setScale(0.8F);
                if (mask(score, true) >= targetScore) {
                    drawRegion(Assets.successBanner, 640, 97, 1.0F, 90);
                } else {
                    drawRegion(Assets.failedBanner, 640, 97, 1.0F, 90);
                }
                if (newHighScore) {
                    drawRegion(Assets.newRecord, 392, 185, 1.0F, -27);
                }
                Assets.mainFont.getData().setScale(1.0F);
                // Stars shrink only on a pass, since starScales is only created then. A lit star
                // plays its sound once, using entries 3 to 5 as flags. The middle star sits 33 px
                // higher.
                for (int star = 0; star < 3; star++) {
                    if (mask(score, true) >= targetScore) {
                        float[] scales = starScales;
                        scales[star] -= 0.9F * delta;
                        if (scales[star] < 1.1F) {
                            scales[star] = 1.1F;
                        }
                    }
                    if (star < earnedStars) {
                        float[] scales = starScales;
                        if (scales[star] < 1.5F) {
                            // Entries 3..5 remember whether each star's sound has played
                            int soundFlag = star + 3;
                            if (scales[soundFlag] == 0.0F) {
                                SoundManager.playSound(12);
                                starScales[soundFlag] = 1.0F;
                            }
                            if (star == 1) {
                                drawRegion(Assets.starLit[star], star * 110 + 530, 235, starScales[star], 0);
                                continue;
                            }
                            drawRegion(Assets.starLit[star], star * 110 + 530, 268, starScales[star], 0);
                            continue;
                        }
                    }
                    if (star == 1) {
                        drawRegion(Assets.starEmpty[star], star * 110 + 530, 235, 1.1F, 0);
                    } else {
                        drawRegion(Assets.starEmpty[star], star * 110 + 530, 268, 1.1F, 0);
                    }
                }
                Assets.mainFont.setColor(1.0F, 0.85F, 0.65F, 1.0F);
                Assets.font2.setColor(0.45F, 0.3F, 0.2F, 1.0F);
                Assets.font2.getData().setScale(0.8F);
                String salesText = this.text = Assets.languageBundle.get("sales");
                GlyphLayout salesLayout = layout = new GlyphLayout(
                        Assets.font2, salesText);
                Assets.font2.draw(batch, this.text, 470.0F - salesLayout.width / 2.0F, 330.0F);
                String tipsText = this.text = Assets.languageBundle.get("tips");
                GlyphLayout tipsLayout = layout = new GlyphLayout(
                        Assets.font2, tipsText);
                Assets.font2.draw(batch, this.text, 640.0F - tipsLayout.width / 2.0F, 330.0F);
                String bonusText = this.text = Assets.languageBundle.get("bonus");
                GlyphLayout bonusLayout = layout = new GlyphLayout(
                        Assets.font2, bonusText);
                Assets.font2.draw(batch, this.text, 810.0F - bonusLayout.width / 2.0F, 330.0F);
                Assets.font2.getData().setScale(0.9F);
                String earnedText = this.text = Assets.languageBundle.get("earned");
                GlyphLayout earnedLayout = layout = new GlyphLayout(
                        Assets.font2, earnedText);
                Assets.font2.draw(batch, this.text, 640.0F - earnedLayout.width / 2.0F, 450.0F);
                Assets.mainFont.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                Assets.mainFont.getData().setScale(0.8F);
                // Results use grouped digits, so 12345 shows as 12,345.
                String salesValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(salesTotal, true)));
                GlyphLayout salesValueLayout = new GlyphLayout(
                        Assets.mainFont, salesValue);
                layout = salesValueLayout;
                Assets.mainFont.draw(batch, this.text, 490.0F - salesValueLayout.width / 2.0F,
                        384.0F - salesValueLayout.height / 2.0F);
                String tipsValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(tipsTotal, true)));
                GlyphLayout tipsValueLayout = new GlyphLayout(
                        Assets.mainFont, tipsValue);
                layout = tipsValueLayout;
                Assets.mainFont.draw(batch, this.text, 660.0F - tipsValueLayout.width / 2.0F,
                        384.0F - tipsValueLayout.height / 2.0F);
                String bonusValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(bonusTotal, true)));
                GlyphLayout bonusValueLayout = new GlyphLayout(
                        Assets.mainFont, bonusValue);
                layout = bonusValueLayout;
                Assets.mainFont.draw(batch, this.text, 830.0F - bonusValueLayout.width / 2.0F,
                        384.0F - bonusValueLayout.height / 2.0F);
                Assets.mainFont.getData().setScale(1.0F);
                // After a reward video, earnings show doubled.
                if (GameState.doubleScore) {
                    this.text = "" + String.format("%,d", Integer.valueOf(mask(score, true) * 2));
                } else {
                    this.text = "" + String.format("%,d", Integer.valueOf(mask(score, true)));
                }
                GlyphLayout earnedValueLayout = new GlyphLayout(
                        Assets.mainFont, this.text);
                layout = earnedValueLayout;
                Assets.mainFont.draw(batch, this.text, 650.0F - earnedValueLayout.width / 2.0F,
                        514.0F - earnedValueLayout.height / 2.0F);
                int top = (int) Assets.scrollOffset;
                if (top > 120) {
                    top = 120;
                }
                // On a pass retry is on the left and the next button on the right; on a fail they
                // swap, and after the final clear only the exit button shows.
                if (mask(score, true) >= targetScore) {
                    if (!endingUnlocked) {
                        retryButton.drawAt(batch, 510, 610, delta);
                        exitButton.drawAt(batch, 770, 610, delta);
                    } else {
                        exitButton.drawAt(batch, 650, 610, delta);
                    }
                    if (rewardAvailable) {
                        rewardButton.draw(batch, delta);
                    }
                    mascot.draw(batch, 200, top + 720, 1.0F, 0, delta);
                } else {
                    retryButton.drawAt(batch, 770, 610, delta);
                    exitButton.drawAt(batch, 510, 610, delta);
                    mascot.draw(batch, 200, top + 720, 1.0F, 2, delta);
                }
                if (debugMode) {
                    Assets.mainFont.draw(batch, "Stage:" + (stageIndex + 1), 550.0F, 10.0F);
                    Assets.mainFont.draw(batch, "Combos:" + mask(comboCount, true), 550.0F, 30.0F);
                    Assets.mainFont.getData().setScale(0.6F);
                }
            }
            // Animations keep using delta after time is up, because frameDelta is 0 on the paused
            // results screen.
            if (!animations.isEmpty()) {
                for (int index = animations.size() - 1; index >= 0; index--) {
                    animations.get(index).draw(batch, delta);
                }
            }
        } else if (!animations.isEmpty()) {
            for (int index = animations.size() - 1; index >= 0; index--) {
                animations.get(index).draw(batch, frameDelta);
            }
        }
        // The fade keeps moving while paused by falling back to delta.
        if (fadeIn || this.fadeOut) {
            if (frameDelta == 0.0F) {
                drawFade(delta);
            } else {
                drawFade(frameDelta);
            }
        }
        batch.end();
    }

    /**
     * Updates a drag in progress. A type 4 press becomes an ingredient drag after moving 35 px.
     * Other drags follow the finger, flag the seat under it, and highlight the bin or tray when
     * they would accept the item.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 point = new Vector3();
        point.set(screenX, screenY, 0.0F);
        Assets.camera.unproject(point, Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
        int x = (int) point.x;
        int y = (int) point.y - (int) Assets.scrollOffset;
        float pointX = x;
        point.x = pointX;
        float pointY = y;
        point.y = pointY;
        if (pointer != 0) {
            return false;
        }
        int drag = dragType;
        if (drag == 4) {
            // Dragging far enough from the mix button starts dragging the last ingredient
            if (Math.abs(dragPosition.x - pointX) > 35.0F || Math.abs(dragPosition.y - pointY) > 35.0F) {
                dragType = 5;
            }
        } else if (drag > 0) {
            Vector2 position = dragPosition;
            position.x = pointX;
            position.y = pointY;
            // Every seat's flipped flag is rewritten, so only the seat under the finger shows it.
            for (int seat = 0; seat < seatCount; seat++) {
                if (customers[seat].contains(x, y)) {
                    customers[seat].flipped = true;
                } else {
                    customers[seat].flipped = false;
                }
            }
            // The bin lights up for sushi, tray sushi and ingredients. The tray lights up for a
            // sushi when it is empty, or for its own sushi, and is ignored when upgrade 7 is 0.
            for (int tool = 3; tool < 5; tool++) {
                if (tool != 4 || GameState.levels[7] != 0) {
                    if (tools[tool].contains(x, y)) {
                        if (tool == 3) {
                            int kind = dragType;
                            if (kind == 1 || kind == 3 || kind == 5) {
                                tools[tool].pressed = true;
                            }
                        } else if (tool == 4) {
                            int kind = dragType;
                            if (kind == 1 && tools[4].level <= 0 || kind == 3) {
                                tools[tool].pressed = true;
                            }
                        } else {
                            tools[tool].pressed = true;
                        }
                    } else {
                        tools[tool].pressed = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The back key pages through the ending, or toggles pause before the stage is over. Nothing
     * happens while an ad shows.
     */
    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK && !GameState.adShowing) {
            if (allCompleted) {
                int page = endingPage;
                if (page <= 1) {
                    endingPage = page + 1;
                } else if (exitMode != 2) {
                    exitTime = TimeUtils.millis() + 600L;
                    exitMode = 2;
                    fadeOut = true;
                }
                return false;
            }
            // Before the stage ends, BACK toggles the pause menu; on the results screen it does
            // nothing.
            if (!stageOver) {
                if (paused) {
                    resume();
                } else {
                    pauseRequested = true;
                    pause();
                }
            }
        }
        return false;
    }

    /**
     * Shows the pause menu. It runs only when the stage is not over, not already paused and the
     * fade has fully cleared, and on desktop only outside auto-play. It enables ads unless removed
     * and rebuilds the menu buttons with sound icons matching the current settings.
     */
    @Override
    public void pause() {
        if ((Gdx.app.getType() == Application.ApplicationType.Android || !autoPlay) && !paused && !stageOver
                && fadeAlpha == 0.0F) {
            PlatformBridge platform = game.platform;
            if (platform != null && !GameState.adsRemoved) {
                platform.setAdsEnabled(true);
            }
            pauseRequested = false;
            paused = true;
            (resumeButton = new ShopItem(640, 230, true, Assets.buttons[0], true)).setScale(0.9F);
            (quitButton = new ShopItem(640, 470, true, Assets.buttons[0], true)).setScale(0.9F);
            (restartButton = new ShopItem(640, 350, true, Assets.buttons[0], true)).setScale(0.9F);
            if (SoundManager.musicEnabled) {
                musicToggle = new ShopItem(180, 60, true, Assets.musicOnIcon, true);
            } else {
                musicToggle = new ShopItem(180, 60, true, Assets.musicOffIcon, true);
            }
            musicToggle.setScale(0.8F);
            if (SoundManager.soundEnabled) {
                sfxToggle = new ShopItem(80, 60, true, Assets.soundOnIcon, true);
            } else {
                sfxToggle = new ShopItem(80, 60, true, Assets.soundOffIcon, true);
            }
            sfxToggle.setScale(0.8F);
        }
    }

    /**
     * Hides ads again and unpauses unless the stage is over. Resetting lastFrameTime keeps time
     * spent paused out of the clock and timeLeft.
     */
    @Override
    public void resume() {
        PlatformBridge platform = game.platform;
        if (platform != null) {
            platform.setAdsEnabled(false);
        }
        if (!stageOver) {
            paused = false;
        }
        lastFrameTime = TimeUtils.millis();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void hide() {
        // The frame that switched screens still draws with these, so they are freed after that frame.
        Gdx.app.postRunnable(batch::dispose);
        Gdx.app.postRunnable(shapeRenderer::dispose);
    }

    @Override
    public void dispose() {}

    @Override
    public void show() {}
}
