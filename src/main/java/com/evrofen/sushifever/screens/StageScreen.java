package com.evrofen.sushifever.screens;

import com.badlogic.gdx.graphics.glutils.p;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.k;
import com.badlogic.gdx.utils.l0;
import com.evrofen.sushifever.AnimatedSprite;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.Button;
import com.evrofen.sushifever.CountdownTimer;
import com.evrofen.sushifever.Customer;
import com.evrofen.sushifever.FloatingLabel;
import com.evrofen.sushifever.FrameAnimation;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.Item;
import com.evrofen.sushifever.Mascot;
import com.evrofen.sushifever.PlatformBridge;
import com.evrofen.sushifever.ProgressBar;
import com.evrofen.sushifever.RecipeBook;
import com.evrofen.sushifever.ShopItem;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.SpriteEffect;
import com.evrofen.sushifever.SushiRenderer;
import com.evrofen.sushifever.ViewProvider;

import d.a.a.j;
import d.a.a.n;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Play screen for one stage. It seats customers and runs the mix-and-serve loop, ingredient
 * ordering, the stage-0 tutorial, the special stage index 199 with its ending sequence, and the
 * results panel. Score-related fields are masked; see mask().
 */
public class StageScreen implements n, j {
    private boolean hintVisible;
    private com.badlogic.gdx.math.j hintPosition;
    private boolean rewardAvailable;
    private float hintTimer;
    private boolean rewardPending;
    private int timeLeft;
    private long lastFrameTime;
    private Mascot[] stamps;
    private Customer[] customers;
    private int[] unlockedSushi;
    private int earnedStars;
    /**
     * Entries 0 to 2 are the result stars' draw scales and entries 3 to 5 their sound-played
     * flags. The array is set only when the stage is cleared. It is read only when the score
     * reaches targetScore or earnedStars is above 0, and both need the same score.
     */
    private float[] starScales;
    private int startDelay;
    private int customerWaitTime;
    private int seatCount;
    private int maxScore;
    private int score;
    private int displayedScore;
    private int tipsTotal;
    private int bonusTotal;
    private Button retryButton;
    private int salesTotal;
    private Button restartButton;
    private float labelScale;
    private Button exitButton;
    private boolean labelGrowing;
    private Button pauseButton;
    private Button closeButton;
    private Button resumeButton;
    private Button quitButton;
    private Button rewardButton;
    private Button musicToggle;
    private long lastCustomerTime;
    private Button sfxToggle;
    private boolean timeUp;
    private String text;
    /**
     * The closing sequence runs 0 open, 1 time is up and the shop waits for seated customers, 2
     * all paid and waiting for labels to clear, 3 results panel shown.
     */
    private int closingState;
    private com.badlogic.gdx.graphics.g2d.d_2 layout;
    private int recipeSushi;
    private boolean fadeIn = true;
    private boolean fadeOut = false;
    private float fadeAlpha = 1.0F;
    /**
     * scoreKey and scoreOffset are set once when the screen is built, and mask() uses them for
     * every masked field. If either changed after a field was encoded, that field would decode to
     * a wrong value.
     */
    private final int scoreKey = com.badlogic.gdx.math.d_2.g(551, 559);
    private final int scoreOffset = com.badlogic.gdx.math.d_2.g(100, 999);
    private boolean paused = false;
    private boolean pauseRequested = false;
    /**
     * With 0, a completed fade-out restarts the stage. With 2, the fade-out leads to checkExit and
     * the map screen.
     */
    private int exitMode = 0;
    private long exitTime = 0L;
    private int restartCount = 0;
    k touchPoint = new k();
    com.badlogic.gdx.math.j dragPosition = new com.badlogic.gdx.math.j();
    /**
     * tutorialStep is non-zero only on stage 0 while the tutorial runs (steps 1 to 8). While it is
     * set, game time and the countdown stay frozen, and touches go through the step branches.
     */
    private int tutorialStep = 0;
    private ArrayList<AnimatedSprite> animations = new ArrayList<>();
    private ArrayList<FloatingLabel> floatingLabels = new ArrayList<>();
    private ArrayList<SpriteEffect> effects = new ArrayList<>();
    private List<Item> preparedSushi = new ArrayList<>();
    private List<Integer> freeSeats = new ArrayList<>();
    private List<Integer> customerTypes = new ArrayList<>();
    private List<String> selectedIngredients = new ArrayList<>();
    private ArrayList<Integer> sushiPool = new ArrayList<>();
    private ShopItem[] ingredients = new ShopItem[13];
    private Item[] tools = new Item[5];
    private ProgressBar scoreBar = new ProgressBar(276);
    private SushiRenderer sushiRenderer = new SushiRenderer();
    /**
     * Each row is one mixing slot: [0] x, [1] y, [2] ingredient region index or -1 when empty, [3]
     * pop phase (0 growing, 1 shrinking, 2 settled). Slots are filled by stepping lastSlot up and
     * cleared from the end or all at once, so the filled slots always form a prefix ending at
     * lastSlot. Only rows 0 to 6 get coordinates.
     */
    private int[][] mixSlots = (int[][]) Array.newInstance(int.class, 10, 4);
    private float[] slotScales = new float[9];
    /**
     * Drag kinds in this class are: 1 the newest prepared sushi, 2 a tool (dragValue 0 for
     * tools[0], 1 for the order pad), 3 the sushi on the hold tray, 4 a press on the mix button
     * that has not moved yet, and 5 the last ingredient being pulled out of the mix. Both 0 and -1
     * mean no drag, because every check tests dragType > 0.
     */
    private int dragType = -1;
    private int dragValue = -1;
    private short orderLimit = 3;
    private int comboCount = 0;
    private int targetScore = 500;
    private int lastSlot = -1;
    private int mixTotal = 0;
    private int plateStyle = 0;
    private int missedCount = 0;
    private int servedCount = 0;
    /**
     * toolMode 2 is the ingredient ordering mode entered through tools[2]; -1 is normal play. In
     * mode 2, no drag can start, shelf taps buy stock, and a release anywhere else except tools[2]
     * leaves the mode.
     */
    private int toolMode = -1;
    private int knownRecipes = 30;
    private boolean mixing = false;
    private boolean unlockAll = false;
    private boolean mixDone = false;
    private int slotCount = 6;
    private int initialRank = 0;
    private int rankGain = 0;
    private boolean newHighScore = false;
    private CountdownTimer powerUp = new CountdownTimer(10);
    private RecipeBook recipeView = new RecipeBook();
    private NumberFormat timeFormat = NumberFormat.getInstance();
    private Mascot mascot = new Mascot(true);
    private boolean allCompleted = false;
    private boolean endingUnlocked = false;
    private int endingPage = 0;
    private int stageIndex = 0;
    private boolean stageEnded = false;
    private boolean stageOver = false;
    private boolean waitingResume = false;
    boolean autoPlay = false;
    boolean debugMode = false;
    boolean aiEnabled = true;
    float aiTimer = 5.0F;
    int autoRounds = 0;
    ViewProvider game;
    private com.badlogic.gdx.graphics.g2d.k batch;
    p shapeRenderer;
    private FrameAnimation mixAnimation;
    private Item mixButton;

    /**
     * Reads the stage's star count once. initialRank is the baseline for rankGain, so retries on
     * this screen keep measuring against the stars held when the screen opened.
     */
    public StageScreen(ViewProvider game, int stageIndex) {
        this.game = game;
        this.stageIndex = stageIndex;
        initialRank = GameState.stageStars[stageIndex];
        // On Android, autoPlay is forced off.
        if (d.a.a.g_2.a.getType() == d.a.a.a.a_2.Android) {
            autoPlay = false;
        }
        if (this.stageIndex == 0) {
            Assets.loadTutorial(1);
        }
        batch = new com.badlogic.gdx.graphics.g2d.k();
        shapeRenderer = new p();
        d.a.a.g_2.d.b(this);
        d.a.a.g_2.d.a(true);
        timeFormat.setMinimumIntegerDigits(2);
        byte[] upgrades = GameState.upgrades;
        // upgrades[8] picks the mixing animation's frames and length: level 3 runs 5.25 s, level 2
        // runs 3.33 s, and anything else 2.5 s. No new sushi can be picked up until it ends.
        if (upgrades[8] == 3) {
            (mixAnimation = new FrameAnimation(Assets.mixFramesLevel3, 1.05F, 0.0F, false)).setDuration(5.25F);
        } else if (upgrades[8] == 2) {
            (mixAnimation = new FrameAnimation(Assets.mixFramesLevel2, 1.05F, 0.0F, false)).setDuration(3.33F);
        } else {
            (mixAnimation = new FrameAnimation(Assets.mixFramesLevel1, 1.05F, 0.0F, false)).setDuration(2.5F);
        }
        mixButton = new Item(700, 615, 280, 220);
        // Tools are 0 the timed tool used on customers, 1 the order pad, 2 the ordering button, 3
        // the bin, and 4 the hold tray. Upgrade bytes used as asset indexes here and in render are
        // 1-based, so those levels must be at least 1.
        tools[0] = new Item(1000, 449, Assets.toolRegions[GameState.upgrades[4] - 1]);
        tools[1] = new Item(840, 440, Assets.orderPadRegion.c() + 40, Assets.orderPadRegion.b(),
                Assets.orderPadRegion);
        tools[1].setStyle(1);
        byte[] levels = GameState.upgrades;
        if (levels[3] == 3) {
            com.badlogic.gdx.graphics.g2d.m[] regions;
            tools[2] = new Item(1180, 630, (regions = Assets.orderButtonRegions)[4], regions[5]);
        } else if (levels[3] == 2) {
            com.badlogic.gdx.graphics.g2d.m[] regions;
            tools[2] = new Item(1180, 630, (regions = Assets.orderButtonRegions)[2], regions[3]);
        } else {
            com.badlogic.gdx.graphics.g2d.m[] regions;
            tools[2] = new Item(1200, 630, (regions = Assets.orderButtonRegions)[0], regions[1]);
        }
        tools[2].setStyle(1);
        com.badlogic.gdx.graphics.g2d.m[] trash;
        tools[3] = new Item(1190, 470, (trash = Assets.trashRegions)[0], trash[1]);
        tools[4] = new Item(675, 440, Assets.holdTrayRegion, Assets.holdTrayActiveRegion);
        // The base item sits outside the 12 shelf places. Its id 13 maps to ingredient region 12
        // in a slot, its letter 'z' ends every recipe key, and tapping it never uses stock.
        ingredients[12] = new ShopItem(980, 615, 13, 'z', null, 0);
        // Lay out the mixing slots in rows of three
        int slotX = 0;
        int slotY = 0;
        // Worked positions: row 0 is x 617, 688, 759 at y 552. Row 1 is 607, 688, 769 at y 627.
        // Slot 6 is 597 at y 702. rowShift times the column offset (-1, 0, +1) pushes each lower
        // row 10 px further out on both sides, while the middle column stays put.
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
            int rowShift = slot / 3 * 10;
            column--;
            slotData[0] = slotX + 617 + rowShift * column;
            slots[slot][1] = slotY + 477;
            slots[slot][2] = -1;
        }
        // resetStage touches tools[2] and tools[4], so the tools must exist before it runs.
        resetStage();
    }

    /**
     * Seats a customer in a free seat. seatIndex indexes freeSeats, not the seat array, and -1
     * picks one. Nothing happens when no seat is free. Seat and type are taken out of their lists
     * here and handed back when the customer leaves.
     */
    private void spawnCustomer(int seatIndex, boolean resetTimer) {
        if (!freeSeats.isEmpty()) {
            int size = customerTypes.size();
            int poolIndex = 0;
            int typeIndex;
            // With all seats free, customerTypes holds at least seatCount + 1 entries (resetStage
            // adds 4, 5 or 6 types for 3, 4 or 5 seats). Each seated customer takes one type and
            // leaving gives it back, so the list is never empty while a seat is free.
            if (size == 1) {
                typeIndex = 0;
            } else {
                // When more than one type is queued, the upper bound passed is size - 2. The seat
                // and sushi picks use size - 1.
                typeIndex = com.badlogic.gdx.math.d_2.g(0, customerTypes.size() - 2);
            }
            int randomSeat = com.badlogic.gdx.math.d_2.g(0, freeSeats.size() - 1);
            if (seatIndex < 0) {
                seatIndex = randomSeat;
            }
            int sushi;
            if (!sushiPool.isEmpty()) {
                ArrayList<Integer> list = sushiPool;
                sushi = list.get(com.badlogic.gdx.math.d_2.g(0, list.size() - 1)).intValue();
            } else {
                sushi = 0;
            }
            customers[freeSeats.get(seatIndex).intValue()].arrive(customerTypes.get(typeIndex).intValue(),
                    unlockedSushi, false, sushi, false);
            // Only the first pool entry equal to the order actually placed is removed. If the
            // order is not in the pool, the pool stays as it was.
            for (; poolIndex < sushiPool.size(); poolIndex++) {
                if (customers[freeSeats.get(seatIndex).intValue()].getOrder() == sushiPool.get(poolIndex).intValue()) {
                    sushiPool.remove(poolIndex);
                    break;
                }
            }
            // The removal by index must come after the last freeSeats.get(seatIndex) lookup above.
            freeSeats.remove(seatIndex);
            customerTypes.remove(typeIndex);
            if (resetTimer) {
                lastCustomerTime = Assets.gameTime;
            } else {
                // Without a timer reset, the next spawn moves 8000 ms earlier, which equals the
                // usual spawn delay, so another customer can follow at once.
                lastCustomerTime -= 8000L;
            }
            SoundManager.playSound(6);
            return;
        }
    }

    /**
     * Runs from render once exitTime is set and the fade is fully dark, and waits while an ad
     * shows. On stage 0 the tutorial assets are unloaded before the map screen replaces this one.
     */
    private void checkExit() {
        if (exitMode == 2 && !GameState.adShowing) {
            PlatformBridge platform = this.game.platform;
            if (platform != null) {
                platform.showBanner(false);
            }
            if (stageIndex == 0) {
                tutorialStep = 0;
                hintVisible = false;
                Assets.unloadTutorial(1);
            }
            ViewProvider game = this.game;
            game.setScreen(new MapScreen(game, rankGain, true));
        }
    }

    /**
     * Converts an outside resume request into waitingResume, so the next tap resumes play. The
     * shared flag is consumed, so one request gives one wait.
     */
    private void checkResumeRequest() {
        if (GameState.resumeRequested) {
            waitingResume = true;
            GameState.resumeRequested = false;
        }
    }

    /**
     * Adds payment, tip and bonus to score, keeps the running tip and bonus totals, shows the
     * amount, and frees the seat. Label colour is index 3 when both tip and bonus are positive, 1
     * for tip only, 2 for bonus only, and 0 for neither.
     */
    private void collectPayment(int seat) {
        SoundManager.playSound(3);
        int tip = customers[seat].getTip();
        int bonus = customers[seat].getBonus();
        tipsTotal = mask(mask(tipsTotal, true) + tip, false);
        bonusTotal = mask(mask(bonusTotal, true) + bonus, false);
        score = mask(mask(score, true) + customers[seat].getPayment() + tip + bonus, false);
        if (tip > 0 && bonus > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getPayment() + tip + customers[seat].getBonus()), Assets.labelColors[3],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else if (tip > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getPayment() + tip + customers[seat].getBonus()), Assets.labelColors[1],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else if (bonus > 0) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getPayment() + tip + customers[seat].getBonus()), Assets.labelColors[2],
                    0.9F, 1.0F, 1.0F, 0.5F));
        } else {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 250,
                    "+" + (customers[seat].getPayment() + tip + customers[seat].getBonus()), Assets.labelColors[0],
                    0.9F, 1.0F, 1.0F, 0.5F));
        }
        // The type is read and returned to the list before leave() runs.
        freeSeats.add(Integer.valueOf(seat));
        customerTypes.add(Integer.valueOf(customers[seat].getType()));
        customers[seat].leave();
    }

    /**
     * Called once from render when closing reaches state 2. Play stays frozen with paused and
     * stageOver both set. Results are saved before any results button is built.
     */
    private void finishStage() {
        SoundManager.playMusic(-1);
        // The masked score is copied straight across. The ticker then shows the final score at
        // once.
        displayedScore = score;
        paused = true;
        // saveResults sets earnedStars, which the star drawing reads, so it must run before
        // closingState becomes 3.
        saveResults();
        if (debugMode && ++this.autoRounds >= 20) {
            this.autoRounds = 0;
        }
        dragType = -1;
        stageOver = true;
        stageEnded = true;
        // The reward offer needs a cleared stage, double score not yet active, rewards not
        // blocked, and a platform that reports an ad ready.
        if (mask(score, true) >= targetScore) {
            PlatformBridge platform;
            if (!GameState.doubleScore && !GameState.rewardBlocked && (platform = game.platform) != null
                    && platform.isRewardReady()) {
                rewardAvailable = true;
            } else {
                rewardAvailable = false;
            }
            // The stars start oversized and shrink at 0.9 per second down to 1.1. A star is drawn
            // filled only once its scale is below 1.5. So star 0 appears on the next frame, star 1
            // after about (2.0 - 1.5) / 0.9 = 0.56 s, and star 2 after about 1.11 s. The three
            // trailing zeros are the per-star sound flags.
            starScales = new float[]{1.5F, 2.0F, 2.5F, 0.0F, 0.0F, 0.0F};
            animations.add(new AnimatedSprite(640, 360, 0, 0, 100, 27));
            (exitButton = new Button(680, 600, true, Assets.buttonRegions[0], Assets.nextLabel, true))
                    .setScale(0.9F);
            SoundManager.playSound(16);
        } else {
            (exitButton = new Button(680, 600, true, Assets.buttonRegions[0], Assets.menuLabel, true))
                    .setScale(0.9F);
        }
        (retryButton = new Button(580, 600, true, Assets.buttonRegions[0], Assets.retryLabel, true))
                .setScale(0.9F);
    }

    /**
     * Turns the filled slots into one prepared sushi and starts the mixing animation. The recipe
     * key is the selected letters, sorted and joined, so tap order does not matter: tapping c, z,
     * a gives "acz", which is sushi 3. A repeated letter such as "aaz" matches no key.
     */
    private void mixIngredients() {
        labelScale = 0.5F;
        labelGrowing = true;
        Collections.sort(selectedIngredients);
        int slot = 0;
        String recipe = "";
        for (int index = 0; index < selectedIngredients.size(); index++) {
            recipe = recipe + selectedIngredients.get(index);
        }
        Item sushi = new Item(690, 595);
        // The sorted ingredient letters identify the recipe; only recipes known at this stage count
        if (recipe.equals("az") && knownRecipes > 0) {
            sushi.sushiId = 1;
        } else if (recipe.equals("bz") && knownRecipes > 1) {
            sushi.sushiId = 2;
        } else if (recipe.equals("acz") && knownRecipes > 2) {
            sushi.sushiId = 3;
        } else if (recipe.equals("dz") && knownRecipes > 3) {
            sushi.sushiId = 4;
        } else if (recipe.equals("aez") && knownRecipes > 4) {
            sushi.sushiId = 5;
        } else if (recipe.equals("fz") && knownRecipes > 5) {
            sushi.sushiId = 6;
        } else if (recipe.equals("adz") && knownRecipes > 6) {
            sushi.sushiId = 7;
        } else if (recipe.equals("agz") && knownRecipes > 7) {
            sushi.sushiId = 8;
        } else if (recipe.equals("abfz") && knownRecipes > 8) {
            sushi.sushiId = 9;
        } else if (recipe.equals("hz") && knownRecipes > 9) {
            sushi.sushiId = 10;
        } else if (recipe.equals("acez") && knownRecipes > 10) {
            sushi.sushiId = 11;
        } else if (recipe.equals("aiz") && knownRecipes > 11) {
            sushi.sushiId = 12;
        } else if (recipe.equals("fhz") && knownRecipes > 12) {
            sushi.sushiId = 13;
        } else if (recipe.equals("abegz") && knownRecipes > 13) {
            sushi.sushiId = 14;
        } else if (recipe.equals("jz") && knownRecipes > 14) {
            sushi.sushiId = 15;
        } else if (recipe.equals("dgiz") && knownRecipes > 15) {
            sushi.sushiId = 16;
        } else if (recipe.equals("ciz") && knownRecipes > 16) {
            sushi.sushiId = 17;
        } else if (recipe.equals("bjz") && knownRecipes > 17) {
            sushi.sushiId = 18;
        } else if (recipe.equals("akz") && knownRecipes > 18) {
            sushi.sushiId = 19;
        } else if (recipe.equals("acgz") && knownRecipes > 19) {
            sushi.sushiId = 20;
        } else if (recipe.equals("afhz") && knownRecipes > 20) {
            sushi.sushiId = 21;
        } else if (recipe.equals("aikz") && knownRecipes > 21) {
            sushi.sushiId = 22;
        } else if (recipe.equals("abejz") && knownRecipes > 22) {
            sushi.sushiId = 23;
        } else if (recipe.equals("alz") && knownRecipes > 23) {
            sushi.sushiId = 24;
        } else if (recipe.equals("afgiz") && knownRecipes > 24) {
            sushi.sushiId = 25;
        } else if (recipe.equals("abez") && knownRecipes > 25) {
            sushi.sushiId = 26;
        } else if (recipe.equals("adlz") && knownRecipes > 26) {
            sushi.sushiId = 27;
        } else if (recipe.equals("fjkz") && knownRecipes > 27) {
            sushi.sushiId = 28;
        } else if (recipe.equals("gilz") && knownRecipes > 28) {
            sushi.sushiId = 29;
        } else if (recipe.equals("ahlz") && knownRecipes > 29) {
            sushi.sushiId = 30;
        } else if (recipe.equals("cdiz") && knownRecipes > 30) {
            sushi.sushiId = 31;
        } else if (recipe.equals("abfgjz") && knownRecipes > 31) {
            sushi.sushiId = 32;
        } else if (recipe.equals("ghlz") && knownRecipes > 32) {
            sushi.sushiId = 33;
        } else if (recipe.equals("ajklz") && knownRecipes > 33) {
            sushi.sushiId = 34;
        } else if (recipe.equals("adeklz") && knownRecipes > 34) {
            sushi.sushiId = 35;
        } else if (recipe.equals("aefhlz") && knownRecipes > 35) {
            sushi.sushiId = 36;
        } else if (recipe.equals("abcfgz") && knownRecipes > 36) {
            sushi.sushiId = 37;
        } else if (recipe.equals("aceklz") && knownRecipes > 37) {
            sushi.sushiId = 38;
        } else if (recipe.equals("acdijz") && knownRecipes > 38) {
            sushi.sushiId = 39;
        } else if (recipe.equals("acgjkz") && knownRecipes > 39) {
            sushi.sushiId = 40;
        } else if (recipe.equals("adhilz") && knownRecipes > 40) {
            sushi.sushiId = 41;
        } else if (recipe.equals("adhjkz") && knownRecipes > 41) {
            sushi.sushiId = 42;
        } else if (recipe.equals("behikz") && knownRecipes > 42) {
            sushi.sushiId = 43;
        } else if (recipe.equals("acdfhz") && knownRecipes > 43) {
            sushi.sushiId = 44;
        } else if (recipe.equals("abejkz") && knownRecipes > 44) {
            // A key with no match, or one whose recipe is not yet counted in knownRecipes, gives
            // sushi 0, a failed dish. When mixDone is already set or nothing is selected, sushiId
            // keeps whatever the Item constructor set.
            sushi.sushiId = 45;
        } else if (!mixDone && selectedIngredients.size() > 0) {
            sushi.sushiId = 0;
        }
        // State -1 marks a new sushi. Render switches it to 0 and plays the ready sound once the
        // mixing animation ends. Only a state-0 sushi can be binned or moved to the tray.
        sushi.state = -1;
        preparedSushi.add(sushi);
        mixAnimation.restart();
        mixing = true;
        selectedIngredients.clear();
        lastSlot = -1;
        mixTotal = 0;
        // mixDone blocks further ingredient taps until the sushi is served, moved to the tray, or
        // binned from state 0. Each of those paths clears it.
        mixDone = true;
        for (; slot < slotCount; slot++) {
            mixSlots[slot][2] = -1;
        }
    }

    private void drawCentered(d.a.a.s.m texture, int x, int y) {
        batch.w(texture, x - texture.K() / 2, y - texture.H() / 2);
    }

    /**
     * Draws the region centred on (x, y), scaling and rotating about its centre.
     */
    private void drawRegion(com.badlogic.gdx.graphics.g2d.m region, int x, int y, float scale, int rotation) {
        batch.A(region, x - region.c() / 2, y - region.b() / 2, region.c() / 2, region.b() / 2, region.c(),
                region.b(), scale, scale, rotation);
    }

    /**
     * Fading in lowers alpha at 1 per second, but alpha is held at full while leaving (exitMode 2)
     * or while an ad shows. Fading out raises it at 2 per second, so a full fade-out takes 0.5 s.
     * On reaching 1 it restarts the stage when exitMode is 0, then fades back in.
     */
    private void drawFade(float delta) {
        batch.H(1.0F, 1.0F, 1.0F, this.fadeAlpha);
        drawCentered(Assets.dimTexture, 640, 360);
        if (fadeIn) {
            if (exitMode != 2 && !GameState.adShowing && (this.fadeAlpha -= delta * 1.0F) <= 0.0F) {
                fadeIn = false;
                this.fadeAlpha = 0.0F;
            }
        } else {
            float alpha = this.fadeAlpha;
            if (alpha != 1.0F && (this.fadeAlpha = alpha + delta * 2.0F) >= 1.0F) {
                this.fadeAlpha = 1.0F;
                if (exitMode == 0) {
                    resetStage();
                }
                fadeIn = true;
                fadeOut = false;
                // Interstitials appear only from stage index 6 on and before the ending is
                // unlocked. Leaving shows one if more than five dishes were served or the stage
                // ended. Restarts show one when restartCount is even. The count is raised before
                // the fade starts, so this is the 2nd, 4th and later restarts.
                if (stageIndex > 5 && !endingUnlocked) {
                    int mode = exitMode;
                    if ((mode != 0 && (servedCount > 5 || stageEnded) || mode == 0 && restartCount % 2 == 0)
                            && !rewardPending) {
                        showInterstitial();
                    }
                }
                // A requested reward ad skips only the first interstitial that would follow it.
                rewardPending = false;
            }
        }
        batch.H(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns every per-run field to its start value. Called from the constructor and when a
     * fade-out completes with exitMode 0. If the ending was just unlocked, this run becomes the
     * ending sequence instead of a new stage.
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
        GameState.doubleScore = false;
        // Star score 0 is the clear target and star score 2 fills the bar. Star score 1 is looked
        // up where needed.
        targetScore = GameState.getStarScore(stage, 0);
        maxScore = GameState.getStarScore(stageIndex, 2);
        // Time is kept in milliseconds and masked. upgrades[12] levels 2 and 3 add 5 s and 10 s,
        // so a 90 s stage at level 3 starts at 100000 ms.
        int time = mask(GameState.getStageTime(stageIndex) * 1000, false);
        timeLeft = time;
        byte[] upgrades = GameState.upgrades;
        if (upgrades[12] == 2) {
            timeLeft = mask(mask(time, true) + 5000, false);
        } else if (upgrades[12] == 3) {
            timeLeft = mask(mask(time, true) + 10000, false);
        }
        pauseButton = new Button(1210, 5, true, Assets.pauseRegion, true);
        closeButton = new Button(960, 100, true, Assets.closeRegion, true);
        rewardButton = new Button(860, 500, true, Assets.rewardRegion, true);
        waitingResume = false;
        stageOver = false;
        paused = false;
        // Game time stays frozen until these 1000 ms have run down, and the countdown pauses while
        // a recipe card is open.
        startDelay = 1000;
        earnedStars = 0;
        timeUp = false;
        newHighScore = false;
        missedCount = 0;
        closingState = 0;
        recipeSushi = 0;
        knownRecipes = 0;
        comboCount = mask(0, false);
        tipsTotal = mask(0, false);
        bonusTotal = mask(0, false);
        salesTotal = mask(0, false);
        dragType = -1;
        dragValue = -1;
        servedCount = 0;
        toolMode = -1;
        tools[2].highlighted = false;
        powerUp = new CountdownTimer(10);
        plateStyle = GameState.upgrades[5] - 1;
        Item[] toolItems = tools;
        if (toolItems[4] != null) {
            toolItems[4].sushiId = 0;
        }
        Assets.gameTime = 0L;
        effects.clear();
        animations.clear();
        floatingLabels.clear();
        freeSeats.clear();
        customerTypes.clear();
        preparedSushi.clear();
        // Counts recipes unlocked by this stage into knownRecipes, which gates mixIngredients. If
        // a recipe other than the first unlocks exactly here and the stage has no stars yet, its
        // card opens at start and counting stops, so any later entries are not counted.
        int recipe = 0;
        while (true) {
            short[] unlockStages = GameState.recipeUnlockStage;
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
        byte[] levels = GameState.upgrades;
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
        // Counts the unlocked run of recipes from index 0. Index 0 always counts, counting stops
        // at the first locked recipe, and stage 0 gets only the first unless unlockAll is set. The
        // loop below uses the same tests, so it fills unlockedSushi exactly.
        for (int index = 0; index < 45; index++) {
            boolean all = this.unlockAll;
            if (!all && index != 0 && stageIndex < GameState.recipeUnlockStage[index]) {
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
        // only while recipe i is in the unlocked run and ingredientUnlockStage[i + 1] has been
        // reached.
        for (int index = 0; index < 45
                && (this.unlockAll || index == 0 || stageIndex >= GameState.recipeUnlockStage[index]); index = next) {
            int[] menu = unlockedSushi;
            next = index + 1;
            menu[filled] = next;
            sushiPool.add(Integer.valueOf(next));
            filled++;
            if (index < 12 && stageIndex >= GameState.ingredientUnlockStage[next]) {
                available[index] = 1;
            }
            if (stageIndex == 0 && !this.unlockAll) {
                break;
            }
        }
        int currentStage = stageIndex;
        // Stage indexes 40 to 198 get one extra pool entry, picked with bounds size - 3 and size -
        // 1. The lower bound needs at least three entries.
        if (currentStage >= 40 && currentStage < 199) {
            ArrayList<Integer> list = sushiPool;
            list.add(list.get(com.badlogic.gdx.math.d_2.g(list.size() - 3, sushiPool.size() - 1)));
        }
        // Packs the available ingredients onto the 12 shelf places in order. Candidate 12 is the
        // end marker: once reached, ingredient stays 12, and each remaining place gets an id-0
        // placeholder that drawing and touch code skip by testing id > 0.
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
                // Shelf layout is four columns 134 px apart and rows 105 px apart, each row
                // shifted 12 px left. Place 5 (row 1, column 1) lands at x 134 + 90 - 12 = 212, y
                // 560. Ids are ingredient + 1, so a slot stores id - 1.
                ingredients[index] = new ShopItem(index % 4 * 134 + 90 - (row = index / 4) * 12, row * 105 + 455,
                        ingredient + 1, letters[ingredient], "", prices[ingredient]);
            } else {
                int row;
                ingredients[index] = new ShopItem(index % 4 * 134 + 90 - (row = index / 4) * 12, row * 105 + 455, 0,
                        letters[0], "", prices[0]);
            }
        }
        // On stage index 199 every shelf item is free.
        boolean free = stageIndex == 199;
        int itemIndex = 0;
        while (true) {
            ShopItem[] items = ingredients;
            if (itemIndex >= items.length) {
                break;
            }
            if (items[itemIndex] != null) {
                items[itemIndex].setFree(free);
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
        // upgrades[10] levels 2 and 3 give 4 and 5 seats; any other level gives 3.
        seatCount = 3;
        byte[] seatUpgrades = GameState.upgrades;
        if (seatUpgrades[10] == 2) {
            seatCount = 4;
        } else if (seatUpgrades[10] == 3) {
            seatCount = 5;
        }
        // With the usual 8000 ms delay, the first customer arrives when game time reaches 1000 ms,
        // because 1000 - (-7000) = 8000.
        lastCustomerTime = -7000L;
        orderLimit = 12;
        int seats = seatCount;
        // Seats split the 1280 px width evenly, and the customer x is the seat centre less 45.
        // With 4 seats the width is 320, so seat 2 sits at 160 - 45 + 640 = 755.
        int seatWidth = 1280 / seats;
        customers = new Customer[seats];
        for (int seat = 0; seat < seatCount; seat++) {
            int seatX;
            customers[seat] = new Customer(seatX = seatWidth / 2 - 45 + seatWidth * seat, 192, seatWidth, 300);
            if (seatCount == 5 && seat == 4) {
                customers[seat] = new Customer(seatX, 192, seatWidth, 300, 20);
            }
        }
        // All seats start free and are listed in order, so freeSeats index n is seat n until the
        // first customer arrives.
        for (int seat = 0; seat < seatCount; seat++) {
            freeSeats.add(Integer.valueOf(seat));
            customers[seat].leave();
        }
        // Types 0, 1, 2 and 4 are always available. Type 3 joins with more than 3 seats or from
        // stage index 24, and type 5 with more than 4 seats or from stage index 90.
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
        if (allCompleted) {
            stamps = new Mascot[6];
            for (int stamp = 0; stamp < 6; stamp++) {
                stamps[stamp] = new Mascot();
            }
            animations.add(new AnimatedSprite(640, 360, 0, 0, 100, 27));
        }
        // The final stage starts with a single special customer in the middle seat
        if (stageIndex == 199 && !endingUnlocked) {
            int sushi;
            if (!sushiPool.isEmpty()) {
                ArrayList<Integer> list = sushiPool;
                sushi = list.get(com.badlogic.gdx.math.d_2.g(0, list.size() - 1)).intValue();
            } else {
                sushi = 0;
            }
            customers[freeSeats.get(2).intValue()].arrive(6, unlockedSushi, false, sushi, true);
            for (; poolIndex < sushiPool.size(); poolIndex++) {
                if (customers[freeSeats.get(2).intValue()].getOrder() == sushiPool.get(poolIndex).intValue()) {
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
     * Banks the score as money, works out stars, reports the run, records a new best, and saves.
     */
    private void saveResults() {
        GameState.addMoney(mask(score, true));
        // Stars are checked highest threshold first. earnedStars stays 0 below threshold 0, which
        // equals targetScore.
        if (mask(score, true) >= GameState.getStarScore(stageIndex, 2)) {
            earnedStars = 3;
        } else if (mask(score, true) >= GameState.getStarScore(stageIndex, 1)) {
            earnedStars = 2;
        } else if (mask(score, true) >= GameState.getStarScore(stageIndex, 0)) {
            earnedStars = 1;
        }
        if (game.platform != null) {
            if (mask(score, true) >= targetScore) {
                game.platform.logEvent(1, stageIndex,
                        "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:" + mask(bonusTotal, true)
                        + " h:" + GameState.highScores[stageIndex] + " ss:" + servedCount + " p:" + sushiPool.size()
                        + " r:" + GameState.rating + " U" + Arrays.toString(GameState.upgrades).replace(" ", "")
                        + " I" + Arrays.toString(GameState.items).replace(" ", ""));
            } else {
                game.platform.logEvent(2, stageIndex,
                        "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:" + mask(bonusTotal, true)
                        + " h:" + GameState.highScores[stageIndex] + " ss:" + servedCount + " p:" + sushiPool.size()
                        + " r:" + GameState.rating + " U" + Arrays.toString(GameState.upgrades).replace(" ", "")
                        + " I" + Arrays.toString(GameState.items).replace(" ", ""));
            }
        }
        // Progress changes only when the stage is cleared and beats the stored best. A first clear
        // (stored best 0) unlocks the next stage but does not count as a new record. The first
        // clear of stage index 199 unlocks the ending.
        if (mask(score, true) >= targetScore) {
            int finalScore = mask(score, true);
            int[] highScores = GameState.highScores;
            int stage = stageIndex;
            if (finalScore > highScores[stage]) {
                if (stage == 199 && highScores[stage] == 0) {
                    endingUnlocked = true;
                }
                if (highScores[stage] != 0) {
                    newHighScore = true;
                }
                int unlocked = GameState.unlockedStages;
                if (unlocked <= stage) {
                    GameState.unlockedStages = unlocked + 1;
                }
                GameState.highScores[stage] = mask(score, true);
                // The perfect-stage count rises only the first time the stage reaches three stars.
                if (GameState.stageStars[stageIndex] != 3 && earnedStars == 3) {
                    GameState.addPerfectStages(1);
                    GameState.perfectNotice = 1;
                }
                byte[] stars = GameState.stageStars;
                int current = stageIndex;
                stars[current] = (byte) earnedStars;
                // Stars are written only together with a new best. rankGain is measured against
                // the stars held when this screen opened, so a better retry replaces it rather
                // than adding to it.
                rankGain = stars[current] - initialRank;
            }
        }
        // Progress is saved after every finish, cleared or not. The account is passed when a
        // platform exists, and null otherwise.
        PlatformBridge platform = game.platform;
        if (platform != null) {
            GameState.saveProgress(platform.getAccount());
        } else {
            GameState.saveProgress(null);
        }
    }

    /**
     * Hands the held sushi to the customer at seat: the newest prepared sushi for dragType 1,
     * otherwise the tray's. With dragType 1, preparedSushi must not be empty. A match sets this
     * dish's payment, tip and bonus. A mismatch breaks the combo and sends the customer to state 8
     * with no payment set for it.
     */
    private void serve(int seat) {
        SoundManager.playSound(14);
        // A match leaves this block early; anything that falls through is a wrong dish.
        matched: {
            if (dragType == 1) {
                int order = customers[seat].getOrder();
                List<Item> list = preparedSushi;
                if (order == list.get(list.size() - 1).sushiId) {
                    break matched;
                }
            }
            if (dragType != 3 || customers[seat].getOrder() != tools[4].sushiId) {
                customers[seat].highlighted = false;
                if (mask(comboCount, true) > 1) {
                    effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                    SoundManager.playSound(5);
                }
                comboCount = mask(0, false);
                customers[seat].setState(8, true);
                customers[seat].resetTimer();
                customers[seat].setPlates(1);
                if (dragType == 1) {
                    Customer customer = customers[seat];
                    List<Item> list = preparedSushi;
                    customer.setServedSushi(list.get(list.size() - 1).sushiId);
                    List<Item> list1 = preparedSushi;
                    list1.remove(list1.size() - 1);
                } else {
                    customers[seat].setServedSushi(tools[4].sushiId);
                    tools[4].sushiId = 0;
                }
                mixDone = false;
                return;
            }
        }
        customers[seat].setState(4, true);
        Customer[] seats = customers;
        seats[seat].highlighted = false;
        seats[seat].setPlates(1);
        if (dragType == 1) {
            Customer customer = customers[seat];
            List<Item> list = preparedSushi;
            customer.setServedSushi(list.get(list.size() - 1).sushiId);
            List<Item> list1 = preparedSushi;
            list1.remove(list1.size() - 1);
        } else {
            customers[seat].setServedSushi(tools[4].sushiId);
            tools[4].sushiId = 0;
        }
        customers[seat].resetTimer();
        // The combo counts consecutive correct dishes. The label shows combo - 1, so the second
        // correct dish in a row shows "c x1". bestCombo stores the same minus-one value.
        if (mask(comboCount = mask(mask(comboCount, true) + 1, false), true) > 1) {
            floatingLabels.add(new FloatingLabel(customers[seat].getX(), 280, "c x" + (mask(comboCount, true) - 1), 4,
                    1.0F, 1.0F, 1.0F, 1.0F));
            if (mask(comboCount, true) - 1 > GameState.bestCombo) {
                GameState.bestCombo = mask(comboCount, true) - 1;
            }
        }
        Customer[] seats1 = customers;
        // The stack label appears once a customer holds more than one plate and shows plateCount -
        // 1.
        if (seats1[seat].plateCount > 1) {
            floatingLabels.add(new FloatingLabel(seats1[seat].getX(), 250, "c x" + (customers[seat].plateCount - 1), 5,
                    1.0F, 1.0F, 1.0F, 1.0F));
            Customer[] seats2 = customers;
            if (seats2[seat].plateCount - 1 > GameState.bestStack) {
                GameState.bestStack = seats2[seat].plateCount - 1;
            }
        }
        float price = GameState.getSushiPrice(customers[seat].getOrder() - 1);
        float priceBonus = 1.0F;
        byte[] upgrades = GameState.upgrades;
        // Price multiplier: upgrades[1] levels 2 and 3 add 4% per step, and upgrades[5] levels 2
        // and 3 add 5% per step. With both at 3 the multiplier is 1 + 0.08 + 0.10 = 1.18, so a
        // price of 100 pays 118.
        if (upgrades[1] > 1 && upgrades[1] < 4) {
            priceBonus = 1.0F + (upgrades[1] - 1) * 0.04F;
        }
        if (upgrades[5] > 1 && upgrades[5] < 4) {
            priceBonus += (upgrades[5] - 1) * 0.05F;
        }
        int combo = mask(comboCount, true);
        float tipRate = 0.0F;
        // The combo bonus uses integer division: combo 2 to 6 gives 1, 7 to 11 gives 2, 12 to 16
        // gives 3, and above 16 a flat 4. Combo 0 or 1 gives 0. Each plate beyond the first adds 1
        // more.
        float comboBonus = combo > 16 ? 4.0F
                : mask(comboCount, true) > 1 ? (mask(comboCount, true) - 2) / 5 + 1 + 0.0F : 0.0F;
        Customer[] seats3 = customers;
        float bonus = comboBonus + (seats3[seat].plateCount - 1);
        int tip;
        // Tips come only from customers with mood above 0. The rate is the upgrades[0] level times
        // 3% plus the upgrades[9] level times 5% (each counted for levels 1 to 3). Type 5 adds 3%,
        // and mood 2 or 1 adds 10% or 5%. Example: upgrades[0] at 2, upgrades[9] at 0, mood 2,
        // price 100, multiplier 1 gives 0.06 + 0.10 = 0.16, so the tip is 16.
        if (seats3[seat].mood > 0) {
            byte[] levels = GameState.upgrades;
            if (levels[0] > 0 && levels[0] < 4) {
                tipRate = 0.0F + levels[0] * 0.03F;
            }
            if (levels[9] > 0 && levels[9] < 4) {
                tipRate += levels[9] * 0.05F;
            }
            if (seats3[seat].getType() == 5) {
                tipRate += 0.03F;
            }
            Customer[] seats4 = customers;
            if (seats4[seat].mood == 2) {
                tipRate += 0.1F;
            } else if (seats4[seat].mood == 1) {
                tipRate += 0.05F;
            }
            tip = Math.round(Math.round(price * priceBonus) * tipRate);
        } else {
            tip = 0;
        }
        customers[seat].setTip(tip);
        customers[seat].setBonus(Math.round(bonus));
        Customer customer = customers[seat];
        float payment = price * priceBonus;
        customer.setPayment(Math.round(payment));
        // Sales count only the base payment. Tips and bonus are tracked separately, and score
        // itself is credited later in collectPayment.
        salesTotal = mask(mask(salesTotal, true) + Math.round(payment), false);
        servedCount++;
        mixDone = false;
        SoundManager.playSound(7);
    }

    private void showInterstitial() {
        PlatformBridge platform = game.platform;
        if (platform != null && !GameState.adsDisabled) {
            GameState.adShowing = true;
            platform.showInterstitial(true);
        }
    }

    // Plays the stage automatically by simulating touches
    private void updateAutoPlay(float delta) {
        // autoPlay only, and delta arrives already multiplied by 5. Once time is up, the timer
        // keeps running down past zero, and below -30 the stage restarts while autoRounds is under
        // 19 and aiEnabled is set.
        if (timeUp && autoRounds < 19 && aiEnabled && (this.aiTimer -= delta) < -30.0F) {
            this.aiTimer = 5.0F;
            resetStage();
        }
        // aiTimer counts down only while some customer waits in state 3, at most once per frame. A
        // sushi is made only after it reaches zero.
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
            long elapsed = Assets.gameTime - customers[seat].getStateTime();
            // A customer that has been in state 1 for over 800 ms gets the order pad dropped on it
            // through a simulated release with button 999.
            if (customers[seat].getState() == 1 && elapsed > 800L) {
                dragType = 2;
                dragValue = 1;
                d(customers[seat].getX(), customers[seat].getY(), 0, 999);
            } else if (customers[seat].getState() == 3) {
                // Serves the customer that has waited longest in state 3, then rearms the timer:
                // 3.5 s with upgrades[8] at level 2, otherwise 4 s.
                if (this.aiTimer <= 0.0F) {
                    long longest = -1L;
                    int selected = 0;
                    for (int other = 0; other < seatCount; other++) {
                        long waited = Assets.gameTime - customers[other].getStateTime();
                        if (customers[other].getState() == 3 && waited > longest) {
                            selected = other;
                            longest = waited;
                        }
                    }
                    if (GameState.upgrades[8] == 2) {
                        this.aiTimer = 3.5F;
                    } else {
                        this.aiTimer = 4.0F;
                    }
                    // One cost per sushi id, indexed by order - 1, with 45 entries for the 45
                    // recipes. The cost comes out of score and sales in place of buying
                    // ingredients. The finished sushi is then placed directly and released over
                    // the customer.
                    int[] costs = {4, 6, 8, 6, 10, 6, 10, 9, 16, 6, 14, 11, 12, 21, 6, 18, 11, 12, 10, 13, 16, 17, 22, 11,
                            22, 16, 17, 18, 19, 17, 17, 27, 18, 23, 29, 29, 28, 27, 27, 25, 30, 28, 31, 26, 28};
                    score = mask(mask(score, true) - costs[customers[selected].getOrder() - 1], false);
                    salesTotal = mask(mask(salesTotal, true) - costs[customers[selected].getOrder() - 1], false);
                    Item sushi = new Item(690, 585);
                    sushi.sushiId = customers[selected].getOrder();
                    sushi.state = -1;
                    d.a.a.g_2.a.b("AI", "l:" + seat + " status:" + customers[seat].getState() + " select:" + selected);
                    d.a.a.g_2.a.b("AI", "create sushi:" + sushi.sushiId);
                    preparedSushi.add(sushi);
                    dragType = 1;
                    d(customers[selected].getX(), customers[selected].getY(), 0, 999);
                }
            } else if (customers[seat].getState() > 8) {
                d(customers[seat].getX(), customers[seat].getY(), 0, 999);
            }
        }
    }

    // Scores are kept masked in memory; decode restores the real value
    private int mask(int value, boolean decode) {
        // Masked fields (score, displayedScore, tipsTotal, bonusTotal, salesTotal, comboCount,
        // timeLeft) are stored as (value ^ scoreKey) + scoreOffset. Decode them before any
        // arithmetic or comparison, then encode the result again. In this branch the subtraction
        // binds tighter than the XOR, so the steps are undone in reverse order. With key 553 and
        // offset 200: 0 encodes to (0 ^ 553) + 200 = 753, and 753 - 200 = 553, 553 ^ 553 = 0.
        if (decode) {
            return value - scoreOffset ^ scoreKey;
        }
        // This is the inverse of the branch above. Key and offset are fixed for the instance, so a
        // masked field can be copied into another masked field unchanged, as displayedScore =
        // score does. It must never be added to a plain number while still masked.
        return (value ^ scoreKey) + scoreOffset;
    }

    /**
     * Touch down. The screen point is mapped through the camera and viewport, then verticalOffset
     * is subtracted to match the shifted drawing. Only pointer 0 is handled. Nothing reacts while
     * an ad shows, while fade alpha is above 0.5, or during the ending. Always returns false.
     */
    @Override
    public boolean a(int screenX, int screenY, int pointer, int button) {
        k point = new k();
        point.m(screenX, screenY, 0.0F);
        d.a.a.s.a camera = Assets.camera;
        com.badlogic.gdx.math.j offset = Assets.viewportOffset;
        float offsetX = offset.e;
        float offsetY = offset.f;
        com.badlogic.gdx.math.j size = Assets.viewportSize;
        camera.a(point, offsetX, offsetY, size.e, size.f);
        int x = (int) point.g;
        int y = (int) point.h - (int) Assets.verticalOffset;
        if (pointer != 0) {
            return false;
        }
        if (!GameState.adShowing && !(this.fadeAlpha > 0.5F) && !allCompleted) {
            int step = tutorialStep;
            // During the tutorial only two pickups are allowed once the hint shows: the order pad
            // at step 2 and the prepared sushi at step 5.
            if (step > 0) {
                if (step == 2 && hintVisible) {
                    if (tools[1].contains(x, y)) {
                        SoundManager.playSound(1);
                        dragType = 2;
                        dragValue = 1;
                        com.badlogic.gdx.math.j position = dragPosition;
                        position.e = x;
                        position.f = y;
                    }
                } else if (step == 5 && hintVisible && !preparedSushi.isEmpty() && !mixing) {
                    int last = preparedSushi.size() - 1;
                    if (preparedSushi.get(last).state != 2) {
                        int halfWidth = Assets.sushiRegions[preparedSushi.get(last).sushiId].c() / 2;
                        int halfHeight = Assets.sushiRegions[preparedSushi.get(last).sushiId].b() / 2;
                        if (x > preparedSushi.get(last).x - halfWidth && x < preparedSushi.get(last).x + halfWidth
                                && y > preparedSushi.get(last).y - halfHeight
                                && y < preparedSushi.get(last).y + halfHeight) {
                            dragType = 1;
                            dragValue = preparedSushi.get(last).sushiId;
                            com.badlogic.gdx.math.j position = dragPosition;
                            position.e = x;
                            position.f = y;
                        }
                    }
                }
                return false;
            }
            // Presses are ignored while waiting to resume, while a recipe card is open, and while
            // paused.
            if (waitingResume) {
                return false;
            }
            if (recipeSushi > 0) {
                return false;
            }
            if (paused) {
                return false;
            }
            // A press on the pause button is used up here; pausing itself happens on release.
            if (pauseButton.press(x, y)) {
                return false;
            }
            int mode = this.toolMode;
            // In ordering mode the only press handled is on tools[2], which leaves the mode.
            if (mode == 2) {
                if (tools[2].contains(x, y)) {
                    this.toolMode = -1;
                    tools[2].highlighted = false;
                    return false;
                }
            } else if (mode == -1) {
                // Only the newest prepared sushi can be picked up, and not while mixing or in
                // state 2. Its hit box is its region size centred on it, with edges excluded.
                if (!preparedSushi.isEmpty() && !mixing) {
                    int last = preparedSushi.size() - 1;
                    if (preparedSushi.get(last).state != 2) {
                        int halfWidth = Assets.sushiRegions[preparedSushi.get(last).sushiId].c() / 2;
                        int halfHeight = Assets.sushiRegions[preparedSushi.get(last).sushiId].b() / 2;
                        if (x > preparedSushi.get(last).x - halfWidth && x < preparedSushi.get(last).x + halfWidth
                                && y > preparedSushi.get(last).y - halfHeight
                                && y < preparedSushi.get(last).y + halfHeight) {
                            dragType = 1;
                            dragValue = preparedSushi.get(last).sushiId;
                            com.badlogic.gdx.math.j position = dragPosition;
                            position.e = x;
                            position.f = y;
                            return false;
                        }
                    }
                }
                // A press on the mix button with at least one slot filled starts dragType 4,
                // holding the last slot's ingredient. Releasing in place mixes. Moving 35 px turns
                // it into dragType 5, which pulls that ingredient out.
                if (!mixing && lastSlot >= 0 && dragType <= 0 && mixButton.contains(x, y)) {
                    dragType = 4;
                    dragValue = mixSlots[lastSlot][2];
                    com.badlogic.gdx.math.j position = dragPosition;
                    position.e = x;
                    position.f = y;
                    return false;
                }
                for (int tool = 0; tool < 5; tool++) {
                    if (tools[tool].contains(x, y)) {
                        if (tool == 0) {
                            // tools[0] can be picked up only after its cooldown has run out.
                            if (powerUp.remaining() <= 0) {
                                dragType = 2;
                                dragValue = tool;
                                com.badlogic.gdx.math.j position = dragPosition;
                                position.e = x;
                                position.f = y;
                                SoundManager.playSound(15);
                                return false;
                            }
                        } else {
                            if (tool == 1) {
                                SoundManager.playSound(1);
                                dragType = 2;
                                dragValue = tool;
                                com.badlogic.gdx.math.j position = dragPosition;
                                position.e = x;
                                position.f = y;
                                return false;
                            }
                            if (tool == 2) {
                                SoundManager.playSound(8);
                                this.toolMode = 2;
                                tools[2].highlighted = true;
                                return false;
                            }
                            // The tray can be dragged only while it holds a sushi. tools[3] never
                            // starts a drag.
                            if (tool == 4) {
                                Item[] items = tools;
                                if (items[4].sushiId > 0) {
                                    dragType = 3;
                                    dragValue = items[4].sushiId;
                                    com.badlogic.gdx.math.j position = dragPosition;
                                    position.e = x;
                                    position.f = y;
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
     * Touch up, which completes drags and handles taps. updateAutoPlay also calls it with button
     * 999, and in that case the coordinates are already in scene space. Always returns false.
     */
    @Override
    public boolean d(int screenX, int screenY, int pointer, int button) {
        k point = new k();
        point.m(screenX, screenY, 0.0F);
        d.a.a.s.a camera = Assets.camera;
        com.badlogic.gdx.math.j offset = Assets.viewportOffset;
        float offsetX = offset.e;
        float offsetY = offset.f;
        com.badlogic.gdx.math.j size = Assets.viewportSize;
        camera.a(point, offsetX, offsetY, size.e, size.f);
        int x = (int) point.g;
        int y = (int) point.h - (int) Assets.verticalOffset;
        if (pointer != 0) {
            return false;
        }
        // Button 999 marks a simulated touch in world coordinates
        if (button == 999) {
            x = screenX;
            y = screenY;
        } else if (timeUp && autoPlay) {
            // A real tap after time is up in autoPlay toggles the automatic restart.
            aiEnabled ^= true;
        }
        // The ending shows two text pages. The first two taps move endingPage from 0 to 2, and the
        // next starts the exit. Render only checks exitTime for being non-zero, and the exit
        // happens once the fade is fully dark.
        if (allCompleted) {
            int page = endingPage;
            if (page <= 1) {
                endingPage = page + 1;
            } else if (exitMode != 2) {
                exitTime = l0.a() + 600L;
                exitMode = 2;
                this.fadeOut = true;
            }
            return false;
        }
        if (!GameState.adShowing && !(this.fadeAlpha > 0.5F)) {
            boolean wasPaused = paused;
            // The pause menu is live only before the stage is over. pause() builds its buttons,
            // and paused can only be true with stageOver false after pause() has run.
            if (wasPaused && !stageOver) {
                if (resumeButton.contains(x, y)) {
                    resume();
                } else if (restartButton.contains(x, y)) {
                    // A mid-run restart is reported only when something was earned and time
                    // remains. The countdown is sent in whole seconds.
                    if (game.platform != null && mask(score, true) != 0 && mask(timeLeft, true) > 0) {
                        game.platform.logEvent(3, stageIndex,
                                "s:" + mask(score, true) + " t:" + mask(tipsTotal, true) + " b:"
                                + mask(bonusTotal, true) + " d:" + mask(timeLeft, true) / 1000 + " ss:"
                                + servedCount + " c:" + mask(comboCount, true));
                    }
                    resume();
                    // With exitMode 0, the completed fade-out calls resetStage.
                    restartCount++;
                    this.fadeOut = true;
                } else if (quitButton.contains(x, y)) {
                    PlatformBridge platform = game.platform;
                    if (platform != null) {
                        platform.showBanner(false);
                    }
                    exitTime = l0.a() + 600L;
                    exitMode = 2;
                    this.fadeOut = true;
                } else {
                    // The button is rebuilt after toggling so it shows the new icon.
                    if (musicToggle.contains(x, y)) {
                        SoundManager.toggleMusic(1);
                        if (SoundManager.musicOn) {
                            musicToggle = new Button(180, 60, true, Assets.musicOnRegion, true);
                        } else {
                            musicToggle = new Button(180, 60, true, Assets.musicOffRegion, true);
                        }
                        musicToggle.setScale(0.8F);
                        return false;
                    }
                    if (sfxToggle.contains(x, y)) {
                        SoundManager.toggleSound();
                        if (SoundManager.soundOn) {
                            sfxToggle = new Button(80, 60, true, Assets.soundOnRegion, true);
                        } else {
                            sfxToggle = new Button(80, 60, true, Assets.soundOffRegion, true);
                        }
                        sfxToggle.setScale(0.8F);
                    }
                }
                return false;
            }
            // Tutorial flow on release. The first tap of each step only shows the hint hand; the
            // matching action then advances the step. The pause button still works.
            if (tutorialStep > 0) {
                if (pauseButton.contains(x, y)) {
                    pauseRequested = true;
                    pause();
                    return false;
                }
                int step = tutorialStep;
                if (step == 1) {
                    tutorialStep = 2;
                    // Step 1 seats the first customer at freeSeats index 1, which is seat 1
                    // because all seats are free. Every later step addresses customers[1].
                    spawnCustomer(1, true);
                } else if (step == 2) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Item[] items;
                        hintPosition = new com.badlogic.gdx.math.j((items = tools)[1].x + 20, items[1].y + 10);
                    } else if (customers[1].contains(x, y)) {
                        // Dropping the pad here skips the usual 2000 ms in state 2 and sets state
                        // 3 at once.
                        if (dragType == 2 && dragValue == 1 && customers[1].getState() == 1) {
                            SoundManager.playSound(1);
                            customers[1].setState(2, true);
                            customers[1].resetTimer();
                            Customer[] seats = customers;
                            seats[1].highlighted = false;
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
                        hintPosition = new com.badlogic.gdx.math.j(customers[1].getX() + 150, customers[1].getY());
                    } else if (recipeSushi > 0) {
                        recipeSushi = 0;
                        hintVisible = false;
                        tutorialStep = 4;
                    } else if (customers[1].contains(x, y) && customers[1].getState() == 3
                            && customers[1].orderContains(x, y)) {
                        recipeSushi = customers[1].getOrder();
                        SoundManager.playSound(1);
                        hintPosition = new com.badlogic.gdx.math.j(900.0F, 650.0F);
                    }
                } else if (step == 4) {
                    if (!hintVisible) {
                        hintVisible = true;
                        ShopItem[] items;
                        hintPosition = new com.badlogic.gdx.math.j((items = ingredients)[0].x + 15, items[1].y + 10);
                    } else {
                        int slot = this.lastSlot;
                        // Step 4 enforces the order: the shelf's first item, then the base item,
                        // then the mix button. The base item is not consumed. The step advances to
                        // 5 in render once the sushi is ready.
                        if (slot == -1) {
                            if (ingredients[0].contains(x, y) && ingredients[0].getStock() > 0 && this.lastSlot < 8) {
                                SoundManager.playSound(2);
                                int nextSlot = this.lastSlot + 1;
                                this.lastSlot = nextSlot;
                                int[][] slots = mixSlots;
                                int[] slotData = slots[nextSlot];
                                ShopItem[] items = ingredients;
                                slotData[2] = items[0].id - 1;
                                slots[nextSlot][3] = 0;
                                slotScales[nextSlot] = 0.5F;
                                this.mixTotal += items[0].id;
                                selectedIngredients.add("" + ingredients[0].letter);
                                ingredients[0].consume();
                                ShopItem[] items1;
                                hintPosition = new com.badlogic.gdx.math.j((items1 = ingredients)[12].x, items1[12].y);
                            }
                        } else if (slot == 0) {
                            if (ingredients[12].contains(x, y)) {
                                SoundManager.playSound(2);
                                int nextSlot = this.lastSlot + 1;
                                this.lastSlot = nextSlot;
                                int[][] slots = mixSlots;
                                int[] slotData = slots[nextSlot];
                                ShopItem[] items = ingredients;
                                slotData[2] = items[12].id - 1;
                                slots[nextSlot][3] = 0;
                                slotScales[nextSlot] = 0.5F;
                                this.mixTotal += items[12].id;
                                selectedIngredients.add("" + ingredients[12].letter);
                                if (this.lastSlot == 1) {
                                    hintPosition = new com.badlogic.gdx.math.j(750.0F, 650.0F);
                                }
                            }
                        } else if (mixButton.contains(x, y)) {
                            mixIngredients();
                            hintPosition = new com.badlogic.gdx.math.j(-100.0F, 650.0F);
                            hintTimer = 0.0F;
                        }
                    }
                } else if (step == 5) {
                    if (!hintVisible) {
                        hintVisible = true;
                        Item item;
                        hintPosition = new com.badlogic.gdx.math.j((item = mixButton).x + 10, item.y);
                    } else {
                        // Step 5 serves only when the sushi is released over customer 1. Any other
                        // release just drops the drag.
                        if (dragType == 1 && customers[1].contains(x, y)) {
                            serve(1);
                            hintVisible = false;
                            tutorialStep = 6;
                        }
                        dragType = -1;
                    }
                } else if (step == 6) {
                    if (!hintVisible) {
                        // Step 6 forces customer 1 straight to state 9 so it can be paid at once.
                        customers[1].setState(9, true);
                        hintVisible = true;
                        hintPosition = new com.badlogic.gdx.math.j(customers[1].getX() + 15, customers[1].getY() + 170);
                    } else if (customers[1].contains(x, y)) {
                        collectPayment(1);
                        tutorialStep = 7;
                        hintVisible = false;
                    }
                } else if (step == 7) {
                    // Step 7 walks through buying stock: open ordering mode, buy the first shelf
                    // item, then tap tools[2] again to close the mode.
                    if (!hintVisible) {
                        hintVisible = true;
                        Item[] items;
                        hintPosition = new com.badlogic.gdx.math.j((items = tools)[2].x, items[2].y);
                    } else if (toolMode != 2) {
                        if (tools[2].contains(x, y)) {
                            SoundManager.playSound(8);
                            toolMode = 2;
                            tools[2].highlighted = true;
                            ShopItem[] items;
                            hintPosition = new com.badlogic.gdx.math.j((items = ingredients)[0].x + 15, items[0].y + 10);
                        }
                    } else {
                        ShopItem[] items = ingredients;
                        if (items[0].orderState != 1) {
                            if (items[0].contains(x, y)) {
                                SoundManager.playSound(4);
                                ingredients[0].order();
                                salesTotal = mask(mask(salesTotal, true) - ingredients[0].getPrice(), false);
                                score = mask(mask(score, true) - ingredients[0].getPrice(), false);
                                ShopItem[] items1;
                                floatingLabels.add(new FloatingLabel((items1 = ingredients)[0].x, items1[0].y,
                                        "-" + ingredients[0].getPrice(), Assets.costColor, 1.0F, 1.0F, 0.36F, 0.44F));
                                Item[] toolItems;
                                hintPosition = new com.badlogic.gdx.math.j((toolItems = tools)[2].x, toolItems[2].y);
                            }
                        } else if (tools[2].contains(x, y)) {
                            tools[2].highlighted = false;
                            toolMode = -1;
                            tutorialStep = 8;
                            hintVisible = false;
                        }
                    }
                } else if (step == 8) {
                    tutorialStep = 0;
                    // Render has not advanced game time during the tutorial, because it holds time
                    // while tutorialStep > 0. With gameTime still 0, the first regular customer
                    // comes at 3000 ms, since 0 - (-5000) is 3000 short of the usual 8000 ms
                    // delay.
                    lastCustomerTime = -5000L;
                    hintVisible = false;
                }
                return false;
            }
            // After an outside resume request, the first tap resumes and does nothing else.
            if (waitingResume) {
                waitingResume = false;
                resume();
                return false;
            }
            // Results screen. Once the ending has just been unlocked there is no retry. The exit
            // button then keeps exitMode 0, so the fade-out's resetStage starts the ending
            // sequence instead of leaving.
            if (stageOver && wasPaused) {
                if (!endingUnlocked && retryButton.contains(x, y)) {
                    restartCount++;
                    this.fadeOut = true;
                } else if (exitButton.contains(x, y)) {
                    if (!endingUnlocked) {
                        exitTime = l0.a() + 600L;
                        exitMode = 2;
                    }
                    this.fadeOut = true;
                } else if (rewardButton.contains(x, y) && rewardAvailable && game.platform != null) {
                    // The score is stored for the reward before the ad opens. rewardPending stops
                    // the next fade from also showing an interstitial.
                    rewardAvailable = false;
                    rewardPending = true;
                    GameState.rewardScore = mask(score, true);
                    game.platform.showRewardAd(true, 1);
                }
                return false;
            }
            // While a recipe card is open, any tap only closes it.
            if (recipeSushi > 0) {
                recipeSushi = 0;
                SoundManager.playSound(1);
                return false;
            }
            int drag = dragType;
            // Releases of an active drag, handled only in normal mode. A sushi (kind 1 or 3)
            // dropped on the bin skips to the disposal code after this block.
            if (drag > 0 && toolMode == -1) {
                if (drag != 1 && drag != 3 || !tools[3].contains(x, y)) {
                    // An ingredient pulled onto the bin empties the last slot and leaves the key.
                    // Its stock is not given back, and the combo breaks.
                    if (dragType == 5 && tools[3].contains(x, y)) {
                        tools[3].highlighted = false;
                        int total = this.mixTotal;
                        int[][] slots = mixSlots;
                        int slot = this.lastSlot;
                        this.mixTotal = total - (slots[slot][2] + 1);
                        slots[slot][2] = -1;
                        List<String> list = selectedIngredients;
                        list.remove(list.size() - 1);
                        this.lastSlot--;
                        if (mask(comboCount, true) > 1) {
                            effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                            SoundManager.playSound(5);
                        }
                        comboCount = mask(0, false);
                        dragType = -1;
                        SoundManager.playSound(13);
                        return false;
                    }
                    int current = dragType;
                    // A sushi goes onto the hold tray only when upgrades[7] is exactly 1.
                    // Otherwise the release falls through to the customer checks.
                    if (current != 1 && current != 3 || !tools[4].contains(x, y) || GameState.upgrades[7] != 1) {
                        // A dragType 4 release still over the mix button, without having moved 35
                        // px, mixes the selection.
                        if (dragType == 4 && toolMode == -1 && this.mixTotal > 0 && mixButton.contains(x, y)) {
                            mixIngredients();
                            dragType = -1;
                            return false;
                        }
                    } else {
                        Item[] items = tools;
                        items[4].highlighted = false;
                        if (dragType == 3) {
                            dragType = -1;
                            return false;
                        }
                        // The tray takes the newest sushi only when the tray is empty, the sushi
                        // is not a failed one (id 0), and it has finished appearing (state 0).
                        // Dropping the tray's own sushi back on the tray just cancels.
                        if (items[4].sushiId <= 0 && !preparedSushi.isEmpty()) {
                            List<Item> list = preparedSushi;
                            if (list.get(list.size() - 1).sushiId > 0) {
                                List<Item> list1 = preparedSushi;
                                if (list1.get(list1.size() - 1).state == 0) {
                                    Item tray = tools[4];
                                    List<Item> list2 = preparedSushi;
                                    tray.sushiId = list2.get(list2.size() - 1).sushiId;
                                    List<Item> list3 = preparedSushi;
                                    list3.remove(list3.size() - 1);
                                    mixDone = false;
                                }
                            }
                        }
                        dragType = -1;
                    }
                    // Customer drops: tools[0] works on states 1 and 3 and starts its cooldown (15
                    // instead of 10 while upgrades[4] is 3 or less). The order pad moves state 1
                    // to 2. A sushi serves a customer in state 3. Released anywhere else, the
                    // sushi stays where it was and only the drag ends.
                    for (int seat = 0; seat < seatCount; seat++) {
                        if (customers[seat].contains(x, y)) {
                            int type = dragType;
                            if (type == 2 && dragValue == 0) {
                                if (customers[seat].getState() == 1 || customers[seat].getState() == 3) {
                                    if (GameState.upgrades[4] <= 3) {
                                        powerUp = new CountdownTimer(15);
                                    }
                                    powerUp.start();
                                    customers[seat].applyTool();
                                }
                                customers[seat].highlighted = false;
                                dragType = -1;
                                return false;
                            }
                            if (type == 2 && dragValue == 1 && customers[seat].getState() == 1) {
                                customers[seat].setState(2, true);
                                customers[seat].resetTimer();
                                customers[seat].highlighted = false;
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
                    // This is 0 rather than -1; both count as no drag.
                    dragType = 0;
                    return false;
                }
                // Sushi dropped on the bin. A prepared sushi is removed only once it is in state
                // 0, and the combo resets either way. The break effect shows only for a real dish
                // with a combo above 1. A tray sushi is cleared from the tray.
                tools[3].highlighted = false;
                if (dragType == 1 && !preparedSushi.isEmpty()) {
                    List<Item> list = preparedSushi;
                    if (list.get(list.size() - 1).sushiId != 0 && mask(comboCount, true) > 1) {
                        effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                        SoundManager.playSound(5);
                    }
                    List<Item> list1 = preparedSushi;
                    if (list1.get(list1.size() - 1).state == 0) {
                        List<Item> list2 = preparedSushi;
                        list2.remove(list2.size() - 1);
                        mixDone = false;
                    }
                    SoundManager.playSound(13);
                    comboCount = mask(0, false);
                } else if (dragType == 3 && tools[4].sushiId > 0) {
                    if (mask(comboCount, true) > 1) {
                        effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                        SoundManager.playSound(5);
                    }
                    tools[4].sushiId = 0;
                    comboCount = mask(0, false);
                }
                dragType = -1;
                return false;
            }
            // Pausing from the HUD button happens on release.
            if (pauseButton.contains(x, y)) {
                pauseRequested = true;
                pause();
                return false;
            }
            // The base item is added without using stock, and only while a slot is left, no sushi
            // is waiting, and the previous mix has been cleared.
            if (toolMode == -1 && this.lastSlot < slotCount && ingredients[12].contains(x, y)) {
                if (this.lastSlot < slotCount - 1 && preparedSushi.isEmpty() && !mixDone) {
                    SoundManager.playSound(2);
                    int nextSlot = this.lastSlot + 1;
                    this.lastSlot = nextSlot;
                    int[][] slots = mixSlots;
                    int[] slotData = slots[nextSlot];
                    ShopItem[] items = ingredients;
                    slotData[2] = items[12].id - 1;
                    slots[nextSlot][3] = 0;
                    slotScales[nextSlot] = 0.5F;
                    this.mixTotal += items[12].id;
                    selectedIngredients.add("" + ingredients[12].letter);
                }
                toolMode = -1;
                return false;
            }
            // Shelf taps. In ordering mode, a tap buys stock when stock is under 100 and the score
            // covers the price, and the price comes out of both score and sales. A second order
            // while one is pending only shows a notice. Outside ordering mode, the tap puts the
            // ingredient in the next slot and uses one from stock.
            for (int index = 0; index < 12; index++) {
                ShopItem[] items = ingredients;
                if (items[index].id > 0 && items[index].contains(x, y)) {
                    if (toolMode == 2 && index < 12 && ingredients[index].getStock() < 100 && index < 18) {
                        if (mask(score, true) >= ingredients[index].getPrice()) {
                            ShopItem[] items1 = ingredients;
                            if (items1[index].orderState == 1) {
                                floatingLabels.add(new FloatingLabel(items1[index].x, items1[index].y,
                                        Assets.strings.f("ordered"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            } else {
                                SoundManager.playSound(4);
                                ingredients[index].order();
                                salesTotal = mask(mask(salesTotal, true) - ingredients[index].getPrice(), false);
                                score = mask(mask(score, true) - ingredients[index].getPrice(), false);
                                ShopItem[] items2;
                                floatingLabels.add(new FloatingLabel((items2 = ingredients)[index].x,
                                        items2[index].y - 20, "-" + ingredients[index].getPrice(), Assets.costColor,
                                        0.9F, 1.0F, 0.4F, 0.48F));
                            }
                        } else {
                            ShopItem[] items1 = ingredients;
                            // For items in the left column (x < 150), the notice moves 60 px
                            // right.
                            if (items1[index].x < 150) {
                                floatingLabels.add(new FloatingLabel(items1[index].x + 60, items1[index].y - 40,
                                        Assets.strings.f("notenough"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            } else {
                                floatingLabels.add(new FloatingLabel(items1[index].x, items1[index].y - 40,
                                        Assets.strings.f("notenough"), 0, 0.7F, 1.0F, 0.4F, 0.48F));
                            }
                        }
                    } else if (preparedSushi.isEmpty() && !mixDone && this.lastSlot < 9
                            && (index < 12 && ingredients[index].getStock() > 0 && this.lastSlot < slotCount - 1
                            || index >= 12)) {
                        SoundManager.playSound(2);
                        int nextSlot = this.lastSlot + 1;
                        this.lastSlot = nextSlot;
                        int[][] slots = mixSlots;
                        int[] slotData = slots[nextSlot];
                        ShopItem[] items1 = ingredients;
                        slotData[2] = items1[index].id - 1;
                        slots[nextSlot][3] = 0;
                        slotScales[nextSlot] = 0.5F;
                        this.mixTotal += items1[index].id;
                        selectedIngredients.add("" + ingredients[index].letter);
                        if (index < 12) {
                            ingredients[index].consume();
                        }
                    }
                    return false;
                }
                // Reached only if no shelf item took the tap. In ordering mode, a tap anywhere
                // else except tools[2] leaves the mode.
                if (index == 11 && toolMode == 2 && !tools[2].contains(x, y)) {
                    toolMode = -1;
                    tools[2].highlighted = false;
                    return false;
                }
            }
            // Tapping a waiting customer's order bubble opens that recipe card. Tapping a paying
            // customer (state above 8) collects.
            for (int seat = 0; seat < seatCount; seat++) {
                if (customers[seat].getState() == 3 && customers[seat].orderContains(x, y)) {
                    recipeSushi = customers[seat].getOrder();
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
     * Per-frame update and draw. Advances time, drives the customer state machine and spawning,
     * then draws the scene, held items, HUD, overlays and results. While paused, frameDelta is 0,
     * so the scene freezes while overlays keep using delta.
     */
    @Override
    public void e(float delta) {
        Assets.camera.c();
        d.a.a.g_2.g.b(0.0F, 0.0F, 0.0F, 1.0F);
        d.a.a.g_2.g.i(1.0F);
        d.a.a.g_2.g.D(16384);
        d.a.a.g_2.g.D(256);
        d.a.a.s.f_2 gl = d.a.a.g_2.g;
        com.badlogic.gdx.math.i_2 viewport = Assets.viewport;
        gl.U((int) viewport.d, (int) viewport.e, (int) viewport.f, (int) viewport.g);
        batch.I(Assets.camera.f);
        if (exitTime != 0L && this.fadeAlpha == 1.0F) {
            checkExit();
        }
        int speed;
        // autoPlay runs five times faster: both delta and the clock step are scaled by 5.
        if (autoPlay) {
            delta = 5.0F * delta;
            updateAutoPlay(delta);
            speed = 5;
        } else {
            speed = 1;
        }
        boolean wasPaused = paused;
        long now = Assets.gameTime;
        // The very first frame only records lastFrameTime.
        if (now == 0L && lastFrameTime == 0L) {
            lastFrameTime = l0.a();
        } else {
            int delay = startDelay;
            // Holds are checked in order: start delay, tutorial, ending, then pause. Each of the
            // first three refreshes lastFrameTime so the held stretch is not added later. The
            // pause case relies on resume() to do the same.
            if (delay > 0) {
                if (recipeSushi <= 0) {
                    startDelay = (int) (delay - (l0.a() - lastFrameTime) * speed);
                }
                lastFrameTime = l0.a();
            } else if (tutorialStep > 0) {
                lastFrameTime = l0.a();
            } else if (allCompleted) {
                lastFrameTime = l0.a();
            } else if (!wasPaused) {
                Assets.gameTime = now + (l0.a() - lastFrameTime) * speed;
                // The countdown is decoded, reduced by the same step as game time, and re-encoded.
                // At 0 it is clamped, and the time-up effect and closingState 1 happen only on the
                // first such frame.
                if (mask(timeLeft = mask(mask(timeLeft, true) - (int) (l0.a() - lastFrameTime) * speed, false),
                        true) <= 0) {
                    timeLeft = mask(0, false);
                    if (!timeUp) {
                        this.closingState = 1;
                        SpriteEffect timeUpEffect = new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.timeUpRegion);
                        effects.add(timeUpEffect);
                        SoundManager.playSound(11);
                    }
                    timeUp = true;
                }
                lastFrameTime = l0.a();
            }
        }
        float frameDelta;
        if (paused) {
            frameDelta = 0.0F;
        } else {
            frameDelta = delta;
        }
        checkResumeRequest();
        batch.k();
        Matrix4 matrix = new Matrix4();
        // The whole scene is translated by verticalOffset on y. The touch handlers subtract the
        // same amount, so hit tests stay in scene coordinates.
        matrix.o(0.0F, Assets.verticalOffset, 0.0F);
        batch.J(matrix);
        batch.v();
        drawRegion(Assets.backgroundRegion, 640, 94, 1.25F, 0);
        batch.B();
        if (GameState.upgrades[11] >= 1) {
            drawRegion(Assets.decorRegions[0], 820, 130, 1.0F, 0);
        }
        if (GameState.upgrades[11] >= 2) {
            drawRegion(Assets.decorRegions[1], 70, 110, 1.0F, 0);
        }
        if (GameState.upgrades[11] >= 3) {
            drawRegion(Assets.decorRegions[2], 1215, 115, 1.0F, 0);
        }
        int plant = GameState.upgrades[12] - 1;
        drawRegion(Assets.sideDecorRegions[plant], 70, 260, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 430, 250, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 230, 300, 1.0F, 0);
        Assets.sideDecorRegions[plant].a(true, false);
        drawRegion(Assets.sideDecorRegions[plant], 1210, 260, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 850, 250, 0.75F, 0);
        drawRegion(Assets.sideDecorRegions[plant], 1050, 300, 1.0F, 0);
        Assets.sideDecorRegions[plant].a(true, false);
        if (GameState.upgrades[11] >= 4) {
            drawRegion(Assets.posterRegion, 525, 185, 1.0F, -90);
        }
        if (allCompleted) {
            for (int stamp = 0; stamp < 6; stamp++) {
                stamps[stamp].drawStamp(batch, stamp * 210 + 100, 315, frameDelta, stamp, 1);
            }
        }
        int seat = 0;
        int seats;
        while (true) {
            seats = seatCount;
            if (seat >= seats) {
                break;
            }
            long elapsed = Assets.gameTime - customers[seat].getStateTime();
            // State 5 ends after customerWaitTime (500 ms sooner for type 1), and state 8 ends
            // after 2000 ms.
            if (customers[seat].getState() == 5
                    && (customers[seat].getType() != 1 && elapsed > customerWaitTime
                    || customers[seat].getType() == 1 && elapsed > customerWaitTime - 500)
                    || customers[seat].getState() == 8 && elapsed > 2000L) {
                customers[seat].nextOrder();
                orderHandled: {
                    if (customers[seat].getState() == 5) {
                        tryReorder: {
                            // This decides whether a customer whose state-5 wait has ended tries a
                            // new order. On stage index 199 it always tries. Otherwise, while the
                            // shop is open, it tries when more than two orders have been missed,
                            // or when it holds fewer than two plates. Not trying, or a reorder
                            // that fails, counts as a miss, so once three misses pile up every
                            // customer tries again.
                            if (this.closingState <= 0) {
                                int missed = this.missedCount;
                                if (missed <= 2 && customers[seat].plateCount < 2 || missed > 2) {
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
                            sushi = list.get(com.badlogic.gdx.math.d_2.g(0, list.size() - 1)).intValue();
                        } else {
                            sushi = 0;
                        }
                        if (customers[seat].reorder(false, stageIndex, sushi)) {
                            for (int poolIndex = 0; poolIndex < sushiPool.size(); poolIndex++) {
                                if (customers[seat].getOrder() == sushiPool.get(poolIndex).intValue()) {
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
                // After the wait, a state-8 customer with no further order and at most one plate
                // leaves unpaid and returns its seat and type. Other state-8 customers go to state
                // 10 and a state-5 customer goes to 9; both can then be collected. On stage index
                // 199, any of these ends the stage.
                if (customers[seat].getState() == 8 && customers[seat].nextOrder() == -1
                        && customers[seat].plateCount <= 1) {
                    freeSeats.add(Integer.valueOf(seat));
                    customerTypes.add(Integer.valueOf(customers[seat].getType()));
                    customers[seat].leave();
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
                // Once closing, customers still ordering or waiting (states 1 to 3) are sent to
                // state 8.
                customers[seat].setState(8, false);
                customers[seat].resetTimer();
            } else if (customers[seat].getState() == 4 && elapsed > 500L) {
                // State 4 lasts 500 ms before becoming 5, and state 2 lasts 2000 ms before
                // becoming 3.
                customers[seat].setState(5, true);
            } else if (customers[seat].getState() == 2 && elapsed > 2000L) {
                customers[seat].setState(3, true);
                customers[seat].resetTimer();
            }
            // When update() returns true, the combo breaks. Here the effect shows for any combo
            // above 0.
            if (customers[seat].update(batch, frameDelta)) {
                if (mask(comboCount, true) > 0) {
                    effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                    SoundManager.playSound(5);
                }
                comboCount = mask(0, false);
            }
            seat++;
        }
        // The spawn delay is 8000 ms. It rises when there are at least four seats and exactly one
        // is free: 9300 ms below stage index 55, 8800 ms from 55 on.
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
            long time = Assets.gameTime;
            // No customer spawns before game time starts, while paused, after time is up, or on
            // stage index 199.
            if (time > 0L && !paused && time - lastCustomerTime >= spawnDelay && stageIndex != 199) {
                spawnCustomer(-1, true);
            }
        }
        drawRegion(Assets.counterRegion, 640, 573, 1.25F, 0);
        if (!allCompleted) {
            for (int index = 0; index < seatCount; index++) {
                customers[index].drawBody(batch, frameDelta);
                if (customers[index].getState() == 2) {
                    drawRegion(Assets.orderBubbleRegion, customers[index].getX(), 338, 1.0F, 0);
                }
            }
        }
        if (GameState.upgrades[9] >= 1) {
            drawRegion(Assets.shelfDecorRegions[0], 1235, 317, 1.0F, 0);
        }
        if (GameState.upgrades[9] >= 2) {
            drawRegion(Assets.shelfDecorRegions[1], 1250, 345, 1.0F, 0);
        }
        for (int tool = 0; tool < 2; tool++) {
            if (tool == 0) {
                Item[] items = tools;
                drawRegion(items[tool].regions[0], items[tool].x, items[tool].y, 1.0F, 0);
            } else {
                Item[] items = tools;
                drawRegion(items[tool].regions[0], items[tool].x, items[tool].y, 1.0F, 0);
            }
            if (toolMode == tool) {
                batch.H(1.0F, 1.0F, 1.0F, 0.8F);
            }
            batch.H(1.0F, 1.0F, 1.0F, 1.0F);
        }
        drawRegion(Assets.signRegions[GameState.upgrades[1] - 1], 844, 615, 1.0F, -12);
        ingredients[12].draw(batch, frameDelta, false);
        // Drawn from tools[4] down to tools[3]. tools[2] is drawn later, above the ordering dim
        // when that mode is on. The tray is skipped when upgrades[7] is 0, and its sushi is hidden
        // while being dragged.
        for (int tool = tools.length - 1; tool >= 2; tool--) {
            if (tool != 2) {
                if (tool == 4) {
                    if (GameState.upgrades[7] == 0) {
                        continue;
                    }
                    Item[] items = tools;
                    if (!items[tool].highlighted) {
                        drawRegion(Assets.holdTrayBaseRegion, items[tool].x, items[tool].y + 16, 1.0F, 1);
                    }
                    Item[] items1 = tools;
                    if (items1[tool].sushiId > 0 && dragType != 3) {
                        drawRegion(Assets.sushiRegions[items1[tool].sushiId], items1[tool].x, items1[tool].y + 5,
                                0.6F, 1);
                    }
                }
                tools[tool].draw(batch);
            }
        }
        if (toolMode != 2) {
            tools[2].draw(batch);
        }
        if (powerUp.remaining() > 0) {
            com.badlogic.gdx.graphics.g2d.k target = batch;
            Item[] items = tools;
            Assets.drawCooldown(target, items[0].x, items[0].y, 1.0F, 0);
        }
        // mixing ends when the animation's draw returns 0.
        if (mixAnimation.draw(batch, 688, 605, frameDelta, false) == 0) {
            mixing = false;
        }
        // Drawing stops at the first empty slot, since filled slots form a prefix. While the last
        // ingredient is being pulled (dragType 5), the loop stops at that slot, because it is
        // drawn at the pointer instead.
        for (int slot = 0; slot < slotCount && (slot != lastSlot || dragType != 5); slot++) {
            int[][] slots = mixSlots;
            if (slots[slot][2] == -1) {
                break;
            }
            float[] scales;
            // Pop animation: the scale grows from 0.5 at 4 per second to 1.2 (0.175 s), then
            // shrinks at 2 per second to 1.0 (0.1 s) and stays there.
            if (slots[slot][3] == 0 && (scales = slotScales)[slot] < 1.2F) {
                scales[slot] += 4.0F * frameDelta;
                if (scales[slot] >= 1.2F) {
                    scales[slot] = 1.2F;
                    slots[slot][3] = 1;
                }
            } else if (slots[slot][3] == 1) {
                float[] scales1 = slotScales;
                if (scales1[slot] > 1.0F) {
                    scales1[slot] -= 2.0F * frameDelta;
                    if (scales1[slot] <= 1.0F) {
                        scales1[slot] = 1.0F;
                        slots[slot][3] = 2;
                    }
                }
            }
            // Rows draw at 0.9, 0.95 and 1.0 times the slot scale.
            if (slot < 3) {
                drawRegion(Assets.ingredientRegions[slots[slot][2]], slots[slot][0], slots[slot][1],
                        0.9F * slotScales[slot], 0);
            } else if (slot < 6) {
                drawRegion(Assets.ingredientRegions[slots[slot][2]], slots[slot][0], slots[slot][1],
                        0.95F * slotScales[slot], 0);
            } else {
                drawRegion(Assets.ingredientRegions[slots[slot][2]], slots[slot][0], slots[slot][1],
                        slotScales[slot] * 1.0F, 0);
            }
        }
        // Plates stack in front of each customer, 5 px higher per plate. Type 6 draws its stack
        // 125 px to the left, and while a dish is on it only the newest plate sits at the
        // customer's own x.
        seatLoop:
        for (int index = 0; index < seatCount; index++) {
            if (customers[index].getState() != 2) {
                if (customers[index].getState() == 4 || customers[index].getServedSushi() != -1
                        && customers[index].getState() > 4
                        && customers[index].getOrder() != customers[index].getServedSushi()) {
                    int plate = 0;
                    while (true) {
                        Customer[] list = customers;
                        if (plate >= list[index].plateCount) {
                            continue seatLoop;
                        }
                        if (list[index].getType() == 6) {
                            Customer[] list1 = customers;
                            if (plate == list1[index].plateCount - 1) {
                                drawRegion(Assets.plateRegions[plateStyle], list1[index].getX(), 340, 0.5F, 0);
                            } else {
                                drawRegion(Assets.plateRegions[plateStyle], list1[index].getX() - 125,
                                        340 - plate * 5, 0.5F, 0);
                            }
                        } else {
                            drawRegion(Assets.plateRegions[plateStyle], customers[index].getX(), 340 - plate * 5,
                                    0.5F, 0);
                        }
                        plate++;
                    }
                }
                if (customers[index].getState() > 4 && customers[index].getServedSushi() != -1
                        || customers[index].plateCount > 0) {
                    int plate = 0;
                    while (true) {
                        Customer[] list = customers;
                        if (plate >= list[index].plateCount) {
                            break;
                        }
                        if (list[index].getType() == 6) {
                            drawRegion(Assets.plateRegions[plateStyle], customers[index].getX() - 125,
                                    340 - plate * 5, 0.5F, 0);
                        } else {
                            drawRegion(Assets.plateRegions[plateStyle], customers[index].getX(), 340 - plate * 5,
                                    0.5F, 0);
                        }
                        plate++;
                    }
                }
            }
        }
        // Only the newest prepared sushi is drawn, and only after mixing ends. On its first such
        // frame, a state -1 sushi plays the ready sound. A real dish becomes state 0, while a
        // failed one (id 0) breaks the combo once and then becomes state 0.
        if (!preparedSushi.isEmpty()) {
            for (int index = 0; index < preparedSushi.size(); index++) {
                if (index == preparedSushi.size() - 1 && preparedSushi.get(index).state != 2 && !mixing) {
                    if (preparedSushi.get(index).state < 0) {
                        SoundManager.playSound(14);
                    }
                    if (preparedSushi.get(index).sushiId != 0) {
                        preparedSushi.get(index).state = 0;
                    } else if (preparedSushi.get(index).state < 0) {
                        if (mask(comboCount, true) > 1) {
                            effects.add(new SpriteEffect(640, 360, 0, 0, 22, 0, Assets.comboBreakRegion));
                            SoundManager.playSound(5);
                        }
                        comboCount = mask(0, false);
                        preparedSushi.get(index).state = 0;
                    }
                    // Ready pop: labelScale grows from 0.5 at 4 per second to 1.1, then settles to
                    // 1.0 at 1 per second. The sushi is not drawn here while dragged.
                    if (dragType != 1) {
                        if (labelGrowing) {
                            if ((labelScale += 4.0F * frameDelta) > 1.1F) {
                                labelScale = 1.1F;
                                labelGrowing = false;
                            }
                        } else if ((labelScale -= frameDelta * 1.0F) < 1.0F) {
                            labelScale = 1.0F;
                        }
                        sushiRenderer.draw(batch, preparedSushi.get(index).x, preparedSushi.get(index).y,
                                preparedSushi.get(index).sushiId, plateStyle, labelScale);
                    }
                }
            }
        }
        for (int index = 0; index < seatCount; index++) {
            customers[index].drawFront(batch, frameDelta);
            if (customers[index].getState() != 2 && (customers[index].getState() == 4
                    || customers[index].getServedSushi() != -1 && customers[index].getState() > 4
                    && customers[index].getOrder() != customers[index].getServedSushi())) {
                if (customers[index].getType() == 6) {
                    sushiRenderer.draw(batch, customers[index].getX(), 340, customers[index].getServedSushi(), -1, 0.5F);
                } else {
                    SushiRenderer renderer = sushiRenderer;
                    com.badlogic.gdx.graphics.g2d.k target = batch;
                    int seatX = customers[index].getX();
                    Customer[] list = customers;
                    renderer.draw(target, seatX, 340 - (list[index].plateCount - 1) * 5, list[index].getServedSushi(),
                            -1, 0.5F);
                }
            }
        }
        // Ordering mode dims the scene at 30% before the shelf is drawn, so the shelf stays bright
        // above the dim.
        if (toolMode == 2) {
            batch.H(1.0F, 1.0F, 1.0F, 0.3F);
            drawCentered(Assets.dimTexture, 640, 360);
            batch.H(1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (int index = 0; index < 12; index++) {
            ShopItem[] items = ingredients;
            if (items[index].id > 0) {
                items[index].drawBase(batch, frameDelta);
            }
        }
        for (int index = 0; index < 12; index++) {
            ShopItem[] items = ingredients;
            if (items[index].id > 0) {
                if (toolMode == 2) {
                    items[index].draw(batch, frameDelta, true);
                } else {
                    items[index].draw(batch, frameDelta, false);
                }
            }
        }
        if (allCompleted) {
            for (int index = 0; index < 10; index++) {
                drawRegion(Assets.plateRegions[plateStyle], index * 118 + 70, 340, 0.5F, 0);
            }
            sushiRenderer.draw(batch, 690, 595, 45, plateStyle, 1.0F);
            for (int index = 0; index < 10; index++) {
                sushiRenderer.draw(batch, index * 118 + 70, 340, index + 35, -1, 0.5F);
            }
        } else {
            for (int index = 0; index < 12; index++) {
                ShopItem[] items = ingredients;
                if (items[index].id > 0) {
                    if (toolMode == 2) {
                        items[index].drawPrice(batch, frameDelta, true);
                    } else {
                        items[index].drawPrice(batch, frameDelta, false);
                    }
                }
            }
        }
        Assets.mainFont.x().l(1.0F);
        if (toolMode == 2) {
            tools[2].draw(batch);
        }
        int drag = dragType;
        if (drag > 0) {
            com.badlogic.gdx.math.j position = dragPosition;
            float dragY = position.f;
            // Dragged items grow with y: scale = y / 600 * 0.5 + 0.5, capped at 1. So y 0 gives
            // 0.5, y 300 gives 0.75, and y 600 or more gives 1.0.
            float scale = dragY / 600.0F * 0.5F + 0.5F;
            if (scale > 1.0F) {
                scale = 1.0F;
            }
            if (drag != 1 && drag != 3) {
                if (drag == 2) {
                    if (dragValue == 1) {
                        drawRegion(Assets.orderPadDragRegion, (int) position.e, (int) dragY, scale, 45);
                    }
                    if (dragValue == 0) {
                        com.badlogic.gdx.graphics.g2d.m region = Assets.toolDragRegions[GameState.upgrades[4] - 1];
                        com.badlogic.gdx.math.j position2 = dragPosition;
                        drawRegion(region, (int) position2.e, (int) position2.f, scale, 0);
                    }
                } else if (drag == 5) {
                    drawRegion(Assets.ingredientRegions[dragValue], (int) position.e, (int) dragY, scale * 1.2F, 0);
                }
            } else {
                sushiRenderer.draw(batch, (int) position.e, (int) dragY, dragValue, plateStyle, scale);
            }
        }
        // Effects and labels freeze only while the start delay runs with a recipe card open. Both
        // lists are walked backwards so removals do not skip entries.
        if (startDelay <= 0 || recipeSushi <= 0) {
            if (!effects.isEmpty()) {
                for (int index = effects.size() - 1; index >= 0; index--) {
                    if (effects.get(index).update(batch, null, frameDelta)) {
                        effects.remove(index);
                    }
                }
            }
            if (!floatingLabels.isEmpty()) {
                for (int index = floatingLabels.size() - 1; index >= 0; index--) {
                    if (floatingLabels.get(index).update(batch, frameDelta)) {
                        floatingLabels.remove(index);
                    }
                }
            }
        }
        float offset = Assets.verticalOffset;
        // The HUD shift is 80% of verticalOffset capped at 120, so offset 50 gives 40 and offset
        // 200 gives 96.
        int hudShift = (int) ((offset > 120.0F ? 120 : (int) offset) * 0.8F);
        if (allCompleted) {
            int top = (int) offset;
            if (top > 120) {
                top = 120;
            }
            if (endingPage < 2) {
                drawRegion(Assets.speechBubbleRegion, 740, top + 600, 1.25F, 0);
                this.text = Assets.strings.f("completed" + endingPage);
                Assets.textFont.x().l(0.95F);
                Assets.textFont.C(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.textFont.u(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            }
            this.text = Assets.strings.f("congratulations");
            if (GameState.language.equals("zh")) {
                Assets.titleFont.x().l(1.2F);
            } else {
                Assets.titleFont.x().l(1.1F);
            }
            com.badlogic.gdx.graphics.g2d.d_2 glyphs = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                    Assets.titleFont, this.text);
            Assets.titleFont.k(batch, this.text, 640.0F - glyphs.b / 2.0F, 35 - hudShift);
            Assets.titleFont.x().l(1.0F);
            mascot.draw(batch, 200, top + 720, 1.0F, 0, delta);
        } else {
            pauseButton.drawAt(batch, 1215, 45 - hudShift, frameDelta);
            Assets.mainFont.x().l(0.85F);
            float scoreSpeed = 100.0F;
            // The ticker moves toward the real score at 100 points per second, or 300 while
            // closing, and snaps to it instead of overshooting. Steps are truncated to whole
            // points, so at 60 fps, 100 * 0.0167 adds 1 point a frame.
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
            // Bar stars: 3 at maxScore, 2 at star score 1, and 1 at targetScore.
            int stars = mask(displayedScore, true) >= maxScore ? 3
                    : mask(displayedScore, true) >= GameState.getStarScore(stageIndex, 1) ? 2
                    : mask(displayedScore, true) >= targetScore ? 1 : 0;
            scoreBar.draw(batch, frameDelta, 220, 48 - hudShift, (float) mask(displayedScore, true) / maxScore, stars);
            drawRegion(Assets.clockRegion, 510, 52 - hudShift, 1.0F, 0);
            String scoreText = this.text = "" + mask(displayedScore, true);
            com.badlogic.gdx.graphics.g2d.d_2 glyphs = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                    Assets.mainFont, scoreText);
            com.badlogic.gdx.graphics.g2d.b_2 font = Assets.mainFont;
            com.badlogic.gdx.graphics.g2d.k target = batch;
            String label = this.text;
            float textY = 55.0F - glyphs.c / 2.0F;
            float shift = hudShift;
            font.k(target, label, 125.0F, textY - shift);
            // Seconds are rounded up, so 1 ms left still shows 0:01 and 61500 ms shows 1:02.
            // "closed" appears only at exactly 0.
            int seconds = (mask(timeLeft, true) + 999) / 1000;
            String timeText = this.text = seconds / 60 + ":" + timeFormat.format(seconds % 60);
            if (seconds == 0) {
                Assets.mainFont.x().l(0.7F);
                String closedText = this.text = Assets.strings.f("closed");
                com.badlogic.gdx.graphics.g2d.d_2 closedLayout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, closedText);
                layout = closedLayout;
                Assets.mainFont.k(batch, this.text, 527.0F - closedLayout.b / 2.0F,
                        57.0F - closedLayout.c / 2.0F - shift);
                Assets.mainFont.x().l(1.0F);
            } else {
                com.badlogic.gdx.graphics.g2d.d_2 timeLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, timeText);
                Assets.mainFont.k(batch, this.text, 495.0F, 53.0F - timeLayout.c / 2.0F - shift);
            }
            Assets.mainFont.x().l(1.0F);
        }
        if (recipeSushi > 0) {
            batch.H(1.0F, 1.0F, 1.0F, 0.6F);
            drawCentered(Assets.dimTexture, 640, 360);
            batch.H(1.0F, 1.0F, 1.0F, 1.0F);
            drawRegion(Assets.recipePanelRegion, 640, 360, 1.1F, 0);
            this.closeButton.draw(batch, frameDelta);
            // The recipe hint arrow shows only before game time has started and outside the
            // tutorial.
            if (Assets.gameTime <= 0L && tutorialStep == 0) {
                drawRegion(Assets.recipeHintRegion, 390, 130, 1.0F, -25);
            }
            recipeView.draw(batch, 440, 475, recipeSushi - 1);
            Assets.mainFont.C(0.9F, 1.0F, 0.95F, 1.0F);
            this.text = Assets.strings.f("recipe");
            Assets.mainFont.x().l(0.9F);
            com.badlogic.gdx.graphics.g2d.d_2 titleLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                    Assets.mainFont, this.text);
            Assets.mainFont.k(batch, this.text, 640.0F - titleLayout.b / 2.0F, 65.0F);
            Assets.mainFont.x().l(0.8F);
            Assets.mainFont.C(1.0F, 1.0F, 1.0F, 1.0F);
            String priceText = this.text = "" + GameState.getSushiPrice(recipeSushi - 1);
            com.badlogic.gdx.graphics.g2d.d_2 priceLayout = new com.badlogic.gdx.graphics.g2d.d_2(Assets.mainFont,
                    priceText);
            layout = priceLayout;
            Assets.mainFont.k(batch, this.text, 870.0F - priceLayout.b, 361.0F - priceLayout.c / 2.0F);
            Assets.mainFont.x().l(1.0F);
            drawRegion(Assets.sushiRegions[recipeSushi], 640, 240, 1.3F, 0);
            this.text = Assets.strings.f("S" + (recipeSushi - 1));
            Assets.titleFont.x().l(0.85F);
            com.badlogic.gdx.graphics.g2d.d_2 nameLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                    Assets.titleFont, this.text);
            Assets.titleFont.k(batch, this.text, 640.0F - nameLayout.b / 2.0F, 285.0F);
            Assets.titleFont.x().l(1.0F);
            Assets.textFont.x().l(0.7F);
            Assets.textFont.C(0.45F, 0.3F, 0.2F, 1.0F);
            String priceLabel = this.text = Assets.strings.f("price") + ": ";
            Assets.textFont.k(batch, priceLabel, 692.0F, 355.0F);
            this.text = Assets.strings.f("ingredients");
            Assets.textFont.x().l(0.8F);
            Assets.textFont.k(batch, this.text, 400.0F, 405.0F);
        }
        // The hand timer advances every frame. For steps 3, 4, 6 and 7 the hand cycles between
        // released and pressed once per second.
        if (hintVisible) {
            float timer = hintTimer + frameDelta;
            hintTimer = timer;
            if (stageIndex == 0) {
                int step = tutorialStep;
                if (step != 2 && step != 5) {
                    if (step == 3 || step == 4 || step == 6 || step == 7) {
                        // Step 4 ends here in render, when the first prepared sushi reaches state
                        // 0.
                        if (step == 4 && preparedSushi.size() > 0 && preparedSushi.get(0).state == 0) {
                            tutorialStep = 5;
                            hintVisible = false;
                        }
                        float elapsed = hintTimer;
                        if (elapsed < 0.5F) {
                            drawRegion(Assets.handRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                        } else if (elapsed < 1.0F) {
                            drawRegion(Assets.handPressedRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                        } else {
                            drawRegion(Assets.handPressedRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                            hintTimer = 0.0F;
                        }
                    }
                } else if (timer < 0.5F) {
                    drawRegion(Assets.handRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                } else if (timer < 1.0F) {
                    drawRegion(Assets.handPressedRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                } else if (timer < 2.5F) {
                    drawRegion(Assets.handPressedRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                    // Slide the hand from the tool towards the customer
                    if (tutorialStep == 2) {
                        // Steps 2 and 5 show a drag. Between 1.0 and 2.5 s the hand moves toward
                        // customer 1 at distance / 1.4 per second, which would cover about 1.07 of
                        // the distance in 1.5 s, and the clamps hold it at the target. The clamps
                        // stop it only when it approaches from larger x and y.
                        hintPosition.e += (customers[1].getX() + 20 - (tools[1].x + 20)) / 1.4F * frameDelta;
                        hintPosition.f += (customers[1].getY() + 60 - (tools[1].y + 10)) / 1.4F * frameDelta;
                    } else {
                        hintPosition.e += (customers[1].getX() + 20 - (mixButton.x + 10)) / 1.4F * frameDelta;
                        hintPosition.f += (customers[1].getY() + 60 - mixButton.y) / 1.4F * frameDelta;
                    }
                    if (hintPosition.e < customers[1].getX() + 20) {
                        hintPosition.e = customers[1].getX() + 20;
                    }
                    if (hintPosition.f < customers[1].getY() + 60) {
                        hintPosition.f = customers[1].getY() + 60;
                    }
                } else if (timer < 3.0F) {
                    drawRegion(Assets.handRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                } else if (timer < 3.5F) {
                    drawRegion(Assets.handRegion, (int) hintPosition.e, (int) hintPosition.f, 1.1F, 0);
                    hintTimer = 0.0F;
                    // At 3.5 s the hand jumps back to its start and the cycle repeats.
                    if (tutorialStep == 2) {
                        com.badlogic.gdx.math.j position = hintPosition;
                        Item[] items = tools;
                        position.e = items[1].x + 20;
                        position.f = items[1].y + 10;
                    } else {
                        com.badlogic.gdx.math.j position = hintPosition;
                        Item item = mixButton;
                        position.e = item.x + 10;
                        position.f = item.y;
                    }
                }
            }
        } else if (tutorialStep > 0 && stageIndex == 0) {
            int top = (int) Assets.verticalOffset;
            if (top > 120) {
                top = 120;
            }
            drawRegion(Assets.speechBubbleRegion, 740, top + 600, 1.25F, 0);
            this.text = Assets.tutorialStrings.f("T" + tutorialStep);
            if (GameState.language.equals("zh")) {
                Assets.cjkFont.x().l(0.95F);
                Assets.cjkFont.C(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.cjkFont.u(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            } else {
                Assets.textFont.x().l(0.95F);
                Assets.textFont.C(0.38F, 0.25F, 0.16F, 1.0F);
                Assets.textFont.u(batch, this.text, 480.0F, top + 530, 590.0F, -1, true);
            }
            mascot.draw(batch, 200, top + 720, 1.0F, 0, delta);
        }
        // The pause menu is drawn with delta, so it still animates while frameDelta is 0.
        if (paused && !stageOver && !waitingResume) {
            batch.H(1.0F, 1.0F, 1.0F, 0.7F);
            drawCentered(Assets.dimTexture, 640, 360);
            batch.H(1.0F, 1.0F, 1.0F, 1.0F);
            Button toggle = this.musicToggle;
            com.badlogic.gdx.graphics.g2d.k target = batch;
            int buttonY = 60 - hudShift;
            toggle.drawAt(target, 180, buttonY, delta);
            sfxToggle.drawAt(batch, 80, buttonY, delta);
            resumeButton.drawLabeled(batch, Assets.strings.f("resume"), delta);
            restartButton.drawLabeled(batch, Assets.strings.f("restart"), delta);
            quitButton.drawLabeled(batch, Assets.strings.f("quit"), delta);
            Assets.mainFont.x().l(1.2F);
            String stageText = this.text = Assets.strings.f("stage") + " " + (stageIndex + 1);
            com.badlogic.gdx.graphics.g2d.d_2 stageLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                    Assets.mainFont, stageText);
            Assets.mainFont.k(batch, this.text, 640.0F - stageLayout.b / 2.0F, 80.0F);
            Assets.mainFont.x().l(1.0F);
        }
        if (timeUp) {
            int state = this.closingState;
            // closingState 1 waits until no seat holds a customer in states 1 to 8. It then
            // collects every paying customer at once. It moves to 2 only on a frame where the scan
            // reaches an empty last seat without finding a busy one.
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
                // The results wait until every floating label has finished, including the payment
                // amounts just added.
                finishStage();
                this.closingState = 3;
            } else if (this.closingState == 3) {
                batch.H(1.0F, 1.0F, 1.0F, 0.7F);
                drawCentered(Assets.dimTexture, 640, 360);
                batch.H(1.0F, 1.0F, 1.0F, 1.0F);
                drawRegion(Assets.resultsPanelRegion, 640, 380, 1.0F, 0);
                drawRegion(Assets.resultBoxRegion, 470, 387, 0.72F, 0);
                drawRegion(Assets.resultBoxRegion, 640, 387, 0.72F, 0);
                drawRegion(Assets.resultBoxRegion, 810, 387, 0.72F, 0);
                drawRegion(Assets.earnedBoxRegion, 640, 518, 1.0F, 0);
                drawRegion(Assets.coinRegion, 575, 520, 1.0F, 0);
                drawRegion(Assets.coinRegion, 425, 387, 0.7F, 0);
                drawRegion(Assets.tipRegion, 595, 387, 1.0F, 0);
                drawRegion(Assets.bonusRegion, 765, 387, 1.0F, 0);
                Assets.titleFont.x().l(0.8F);
                if (mask(score, true) >= targetScore) {
                    drawRegion(Assets.clearedRegion, 640, 97, 1.0F, 90);
                } else {
                    drawRegion(Assets.failedRegion, 640, 97, 1.0F, 90);
                }
                if (newHighScore) {
                    drawRegion(Assets.newRecordRegion, 392, 185, 1.0F, -27);
                }
                Assets.mainFont.x().l(1.0F);
                for (int star = 0; star < 3; star++) {
                    if (mask(score, true) >= targetScore) {
                        float[] scales = starScales;
                        // The stars shrink with delta, not frameDelta, because the game stays
                        // paused on the results screen.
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
                                drawRegion(Assets.starRegions[star], star * 110 + 530, 235, starScales[star], 0);
                                continue;
                            }
                            drawRegion(Assets.starRegions[star], star * 110 + 530, 268, starScales[star], 0);
                            continue;
                        }
                    }
                    if (star == 1) {
                        drawRegion(Assets.emptyStarRegions[star], star * 110 + 530, 235, 1.1F, 0);
                    } else {
                        drawRegion(Assets.emptyStarRegions[star], star * 110 + 530, 268, 1.1F, 0);
                    }
                }
                Assets.mainFont.C(1.0F, 0.85F, 0.65F, 1.0F);
                Assets.textFont.C(0.45F, 0.3F, 0.2F, 1.0F);
                Assets.textFont.x().l(0.8F);
                String salesText = this.text = Assets.strings.f("sales");
                com.badlogic.gdx.graphics.g2d.d_2 salesLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.textFont, salesText);
                Assets.textFont.k(batch, this.text, 470.0F - salesLayout.b / 2.0F, 330.0F);
                String tipsText = this.text = Assets.strings.f("tips");
                com.badlogic.gdx.graphics.g2d.d_2 tipsLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.textFont, tipsText);
                Assets.textFont.k(batch, this.text, 640.0F - tipsLayout.b / 2.0F, 330.0F);
                String bonusText = this.text = Assets.strings.f("bonus");
                com.badlogic.gdx.graphics.g2d.d_2 bonusLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.textFont, bonusText);
                Assets.textFont.k(batch, this.text, 810.0F - bonusLayout.b / 2.0F, 330.0F);
                Assets.textFont.x().l(0.9F);
                String earnedText = this.text = Assets.strings.f("earned");
                com.badlogic.gdx.graphics.g2d.d_2 earnedLayout = layout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.textFont, earnedText);
                Assets.textFont.k(batch, this.text, 640.0F - earnedLayout.b / 2.0F, 450.0F);
                Assets.mainFont.C(1.0F, 1.0F, 1.0F, 1.0F);
                Assets.mainFont.x().l(0.8F);
                String salesValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(salesTotal, true)));
                com.badlogic.gdx.graphics.g2d.d_2 salesValueLayout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, salesValue);
                layout = salesValueLayout;
                Assets.mainFont.k(batch, this.text, 490.0F - salesValueLayout.b / 2.0F,
                        384.0F - salesValueLayout.c / 2.0F);
                String tipsValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(tipsTotal, true)));
                com.badlogic.gdx.graphics.g2d.d_2 tipsValueLayout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, tipsValue);
                layout = tipsValueLayout;
                Assets.mainFont.k(batch, this.text, 660.0F - tipsValueLayout.b / 2.0F,
                        384.0F - tipsValueLayout.c / 2.0F);
                String bonusValue = this.text = "" + String.format("%,d", Integer.valueOf(mask(bonusTotal, true)));
                com.badlogic.gdx.graphics.g2d.d_2 bonusValueLayout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, bonusValue);
                layout = bonusValueLayout;
                Assets.mainFont.k(batch, this.text, 830.0F - bonusValueLayout.b / 2.0F,
                        384.0F - bonusValueLayout.c / 2.0F);
                Assets.mainFont.x().l(1.0F);
                // With double score active, the earned figure shows twice the score; the stored
                // score is not changed here.
                if (GameState.doubleScore) {
                    this.text = "" + String.format("%,d", Integer.valueOf(mask(score, true) * 2));
                } else {
                    this.text = "" + String.format("%,d", Integer.valueOf(mask(score, true)));
                }
                com.badlogic.gdx.graphics.g2d.d_2 earnedValueLayout = new com.badlogic.gdx.graphics.g2d.d_2(
                        Assets.mainFont, this.text);
                layout = earnedValueLayout;
                Assets.mainFont.k(batch, this.text, 650.0F - earnedValueLayout.b / 2.0F,
                        514.0F - earnedValueLayout.c / 2.0F);
                int top = (int) Assets.verticalOffset;
                if (top > 120) {
                    top = 120;
                }
                // A cleared stage shows retry on the left and next on the right, or only the exit
                // button once the ending is unlocked. A failed stage swaps the retry and menu
                // sides.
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
                    Assets.mainFont.k(batch, "Stage:" + (stageIndex + 1), 550.0F, 10.0F);
                    Assets.mainFont.k(batch, "Combos:" + mask(comboCount, true), 550.0F, 30.0F);
                    Assets.mainFont.x().l(0.6F);
                }
            }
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
        // While paused, frameDelta is 0, so fades use delta to keep moving.
        if (fadeIn || this.fadeOut) {
            if (frameDelta == 0.0F) {
                drawFade(delta);
            } else {
                drawFade(frameDelta);
            }
        }
        batch.C();
    }

    /**
     * Touch drag, converting the point like the other handlers. dragPosition is not updated while
     * dragType is 4, so the 35 px test measures from the press point on either axis. Other drags
     * follow the pointer and highlight the target under it.
     */
    @Override
    public boolean f(int screenX, int screenY, int pointer) {
        k point = new k();
        point.m(screenX, screenY, 0.0F);
        d.a.a.s.a camera = Assets.camera;
        com.badlogic.gdx.math.j offset = Assets.viewportOffset;
        float offsetX = offset.e;
        float offsetY = offset.f;
        com.badlogic.gdx.math.j size = Assets.viewportSize;
        camera.a(point, offsetX, offsetY, size.e, size.f);
        int x = (int) point.g;
        int y = (int) point.h - (int) Assets.verticalOffset;
        float pointX = x;
        point.g = pointX;
        float pointY = y;
        point.h = pointY;
        if (pointer != 0) {
            return false;
        }
        int drag = dragType;
        if (drag == 4) {
            // Dragging far enough from the mix button starts dragging the last ingredient
            if (Math.abs(dragPosition.e - pointX) > 35.0F || Math.abs(dragPosition.f - pointY) > 35.0F) {
                dragType = 5;
            }
        } else if (drag > 0) {
            com.badlogic.gdx.math.j position = dragPosition;
            position.e = pointX;
            position.f = pointY;
            for (int seat = 0; seat < seatCount; seat++) {
                if (customers[seat].contains(x, y)) {
                    customers[seat].highlighted = true;
                } else {
                    customers[seat].highlighted = false;
                }
            }
            // The bin lights up for sushi or ingredient drags. The tray lights up only when
            // upgrades[7] is non-zero, for a prepared sushi while the tray is empty or for its own
            // sushi.
            for (int tool = 3; tool < 5; tool++) {
                if (tool != 4 || GameState.upgrades[7] != 0) {
                    if (tools[tool].contains(x, y)) {
                        if (tool == 3) {
                            int kind = dragType;
                            if (kind == 1 || kind == 3 || kind == 5) {
                                tools[tool].highlighted = true;
                            }
                        } else if (tool == 4) {
                            int kind = dragType;
                            if (kind == 1 && tools[4].sushiId <= 0 || kind == 3) {
                                tools[tool].highlighted = true;
                            }
                        } else {
                            tools[tool].highlighted = true;
                        }
                    } else {
                        tools[tool].highlighted = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keycode 4 pages through the ending, or toggles pause before the stage is over. Nothing
     * happens while an ad shows.
     */
    @Override
    public boolean h(int keycode) {
        if (keycode == 4 && !GameState.adShowing) {
            if (allCompleted) {
                int page = endingPage;
                if (page <= 1) {
                    endingPage = page + 1;
                } else if (exitMode != 2) {
                    exitTime = l0.a() + 600L;
                    exitMode = 2;
                    fadeOut = true;
                }
                return false;
            }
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
     * Opens the pause menu. It acts only once the fade-in has fully cleared (alpha exactly 0),
     * when the game is not already paused or finished, and on Android or with autoPlay off. A
     * banner shows unless ads are disabled, and the toggles are rebuilt to match the current sound
     * settings.
     */
    @Override
    public void pause() {
        if ((d.a.a.g_2.a.getType() == d.a.a.a.a_2.Android || !autoPlay) && !paused && !stageOver
                && fadeAlpha == 0.0F) {
            PlatformBridge platform = game.platform;
            if (platform != null && !GameState.adsDisabled) {
                platform.showBanner(true);
            }
            pauseRequested = false;
            paused = true;
            (resumeButton = new Button(640, 230, true, Assets.buttonRegions[0], true)).setScale(0.9F);
            (quitButton = new Button(640, 470, true, Assets.buttonRegions[0], true)).setScale(0.9F);
            (restartButton = new Button(640, 350, true, Assets.buttonRegions[0], true)).setScale(0.9F);
            if (SoundManager.musicOn) {
                musicToggle = new Button(180, 60, true, Assets.musicOnRegion, true);
            } else {
                musicToggle = new Button(180, 60, true, Assets.musicOffRegion, true);
            }
            musicToggle.setScale(0.8F);
            if (SoundManager.soundOn) {
                sfxToggle = new Button(80, 60, true, Assets.soundOnRegion, true);
            } else {
                sfxToggle = new Button(80, 60, true, Assets.soundOffRegion, true);
            }
            sfxToggle.setScale(0.8F);
        }
    }

    /**
     * Hides the banner and unpauses, except after the stage is over, where paused stays set for
     * the results screen. Resetting lastFrameTime keeps the paused stretch out of the next time
     * step.
     */
    @Override
    public void resume() {
        PlatformBridge platform = game.platform;
        if (platform != null) {
            platform.showBanner(false);
        }
        if (!stageOver) {
            paused = false;
        }
        lastFrameTime = l0.a();
    }

    @Override
    public boolean b(int screenX, int screenY) {
        return false;
    }

    @Override
    public void c(int width, int height) {}

    @Override
    public boolean g(int keycode) {
        return false;
    }

    @Override
    public boolean i(int amount) {
        return false;
    }

    @Override
    public boolean j(char character) {
        return false;
    }

    @Override
    public void k() {}

    @Override
    public void show() {}
}
