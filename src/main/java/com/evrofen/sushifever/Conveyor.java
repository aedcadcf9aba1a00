package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tip, coins and bonus are stored XORed with this instance's key, so the public fields hold
 * encoded values. Read them through getTip, getCoins and getBonus. Change them only through the
 * add methods.
 */
public class Conveyor {
    private final int key = MathUtils.random(551, 559); // Memory encryption
    private int x;
    private int y;
    private int width;
    private int height;
    private int hitExtra;
    private int type;
    private ProgressBar bar;
    private int state; // 0:Inactive, 1:Waiting, 3:Ordered, 8:Hurry or given up
    private int category;
    private int phase; // Spawn/despawn animation progress
    public boolean flipped = false;
    private float scale; //Spawn/despawn animation progress
    public int misses; // Tap and miss combo
    public int rating; // Time rating: 2 fast, 1 medium, 0 slow
    private int pending; // Last tapped type
    private Mascot cook; // Plays animations for player
    private List<Integer> queue = new ArrayList<Integer>(); // Items left to order
    public int coins; // Scrambled coin total
    public int tip; // Scrambled tip total
    public int bonus; // Scrambled bonus total
    public int servedCount; // Taps during this meal
    public int maxTime; // Meal time limit in ms
    private int lastItem; // Currently ordered item
    private long startTime; // Current meal timer
    private boolean fast; // Fast mode

    /**
     * Leaves hitExtra at 0. cook is created only by start, so start must run before serve.
     */
    public Conveyor(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        bar = new ProgressBar(92); // Size of food timer
    }

    private int scramble(int value) {
        //Protect memory of app.
        return value ^ key;
    }

    private void drawCentered(SpriteBatch batch, TextureRegion sprite, float x,
                              float y, float scale, float rotation) {
        //Draw sprite with center as origin.
        batch.draw(
                sprite, x - sprite.getRegionWidth() / 2, y - sprite.getRegionHeight() / 2,
                sprite.getRegionWidth() / 2, sprite.getRegionHeight() / 2,
                sprite.getRegionWidth(), sprite.getRegionHeight(),
                scale, scale, rotation
        );
    }

    /**
     * Rating comes from the time left in the meal: over 13000 ms gives 2, over 6000 gives 1, else
     * 0. With maxTime 17000 and 5000 ms elapsed, 12000 ms remain, so rating is 1.
     */
    public void onTap(int item) {
        servedCount++;
        pending = item;
        int timer = maxTime - (int) (Assets.elapsedTime
                - startTime);
        if (timer > 13000) {
            rating = 2;
        } else if (timer > 6000) {
            rating = 1;
        } else {
            rating = 0;
        }
    }

    public void setState(int newState, boolean timerAlert) {
        state = newState;
        if (timerAlert) {
            // Uses the same thresholds as onTap. State 8 always sets rating to 0.
            if (state == 2) {
                int timer = maxTime - (int) (Assets.elapsedTime
                        - startTime);
                if (timer > 13000) {
                    rating = 2;
                } else if (timer > 6000) {
                    rating = 1;
                } else {
                    rating = 0;
                }
            } else if (state == 8) {
                rating = 0;
            }
        }
    }

    /**
     * hitExtra widens the area to the right only. The vertical band is shifted by +20.
     */
    public boolean contains(int touchX, int touchY) { //If item is tapped.
        return (touchX > x - width / 2) &&
                (touchX < x + width / 2 + hitExtra) &&
                (touchY > y - height / 2 + 20) &&
                (touchY < y + height / 2 + 20);
    }

    /**
     * A fixed box centered at x + 115, 134 wide, with an absolute y band of 105 to 195 that
     * ignores this.y.
     */
    public boolean inPanel(int touchX, int touchY) { //If background is tapped.
        return (touchX > x + 115 - 67) &&
                (touchX < x + 115 + 67) &&
                (touchY > 105) &&
                (touchY < 195);
    }

    public void setCategory(int category) { //Assign customer category
        this.category = category;
    }

    public void addTip(int value) {
        tip = scramble(scramble(tip) + value);
    }

    public boolean serve(boolean combo, int stageIndex, int priority) { // Picks the next ordered item; false if none
        if (!queue.isEmpty()) {
            int randNum = MathUtils.random(0, 3);
            int maxTaps = 0;
            // Example tap limits: at stageIndex 36, type 1 orders while servedCount is under 3,
            // type 3 under 5, others under 4. Fast mode raises all of these.
            if (stageIndex >= 36) {
                maxTaps = 4; //Manage sushi tap and miss difficulty.
            } else {
                maxTaps = 3;
            }
            if (fast) { // Fast mode allows many more taps
                maxTaps = 45;
            }
            // A pick outside the current queue size means no order this time, unless fast mode is
            // on.
            if ((randNum >= 0 && randNum < queue.size()) || fast) {
                // Type 3 also passes the second test; the third test widens its limit to maxTaps +
                // 1.
                if (((type == 1) && (servedCount < (maxTaps - 1))) ||
                        ((type != 1) && (servedCount < maxTaps)) ||
                        ((type == 3) && (servedCount < (maxTaps + 1)))) {
                    int index = 0;
                    // Combo biases the pick toward the last 5 or 3 entries of the queue.
                    if (combo && (queue.size() > 5)) { // Combo picks from the end of the queue.
                        index = MathUtils.random(
                                queue.size() - 5, queue.size() - 1);
                    } else if (combo && (queue.size() > 3)) {
                        index = MathUtils.random(
                                queue.size() - 3, queue.size() - 1);
                    } else {
                        index = MathUtils.random(0,
                                queue.size() - 1);
                    }
                    // Force the requested item to be ordered when present
                    if (priority > 0) {
                        // A match takes that index. Setting priority to 1 only keeps it positive,
                        // so any positive priority, found or not, removes just the chosen item
                        // below.
                        for (int i = 0; i < queue.size(); i++) {
                            if (priority == queue.get(i)) {
                                index = i;
                                priority = 1;
                                break;
                            }
                        }
                    }
                    // The queue is non-empty here, as checked at the top.
                    lastItem = queue.get(index);
                    // Otherwise remove the chosen item and possibly its neighbours
                    if ((type == 3) || (priority > 0)) {
                        queue.remove(index);
                    } else {
                        // Removes index+1 first, then index, then index-1, so no removal shifts a
                        // lower index still to be removed. Example: [a,b,c,d] at index 1 removes
                        // c, b, a and leaves [d]. c is kept when index > 0 and MathUtils.randomBoolean() is true. At
                        // index 0 the item and its right neighbour are always removed.
                        for (int offset = 1; offset >= -1; offset--) {
                            if (((index + offset) >= 0) && ((index + offset) < queue.size())) {
                                if ((index > 0) && ((index + offset) > index)
                                        && MathUtils.randomBoolean()) {
                                    //Skip same
                                } else {
                                    queue.remove(index + offset);
                                }
                            }
                        }
                    }
                    // A new order restarts the meal timer and clears the pending tap and the miss
                    // combo.
                    cook.reset();
                    startTime = Assets.elapsedTime;
                    state = 3;
                    pending = -1;
                    misses = 0;
                    return true;
                }
            }
        } // Player misses
        // Returns false when the queue is empty, the pick falls outside it, or the tap limit is
        // reached.
        return false;
    }

    public void addCoins(int coinsValue) {
        coins = scramble(scramble(coins) + coinsValue);
    }

    public void addBonus(int value) {
        bonus = scramble(scramble(bonus) + value);
    }

    public boolean update(SpriteBatch batch, float deltaTime) { //Animate chef
        // States 1 to 8 are drawn. Waiting or ordered states switch to animation 8 once under 6000
        // ms remain.
        if ((state > 0) && (state < 9)) {
            int anim = state;
            if ((state == 3) || (state == 1)) {
                int timer = maxTime - (int) (Assets.elapsedTime
                        - startTime);
                if (timer < 6000) {
                    anim = 8;
                }
            }
            if (flipped) {
                cook.drawFrame(
                        batch, x - 5, 310, deltaTime, type, anim);
            } else {
                cook.drawFrame(
                        batch, x - 5, 315, deltaTime, type, anim);
            }
            // Pop-in scale: it grows at 4/s to 1.1, shrinks at 1.5/s to 0.9, then rises at 0.5/s
            // to 1.0. Phase 3 holds. From start's 0.5, the stages take about 0.15 s, 0.13 s and
            // 0.2 s.
            if (phase == 0) {
                scale += deltaTime * 4.0f;
                if (scale >= 1.1f) {
                    scale = 1.1f;
                    phase++;
                }
            } else if (phase == 1) {
                scale -= deltaTime * 1.5f;
                if (scale <= 0.9f) {
                    scale = 0.9f;
                    phase++;
                }
            } else if (phase == 2) {
                scale += deltaTime * 0.5f;
                if (scale >= 1.0f) {
                    scale = 1.0f;
                    phase++;
                }
            }
        }
        // Returns true only on the frame the meal runs out, since state 8 no longer matches this
        // test.
        if (((state == 1) || (state == 3))
                && ((Assets.elapsedTime - startTime) >= maxTime)) {
            state = 8;
            rating = 0;
            resetTimer();
            return true;
        } // Timer runs out, gives up.
        return false;
    }

    public void drawTimer(SpriteBatch batch, float deltaTime) {
        if (state == 1) {
            drawCentered(batch, Assets.bubble, x + 105,
                    155.0f, 1.05f, 0.0f);
            drawCentered(batch, Assets.menu, x + 105,
                    155.0f, 0.65f, 55.0f);
        } // Draw speech bubble with waiting for menu animation.
        if (state == 3) {
            drawCentered(batch, Assets.bubble, x + 105,
                    155.0f, 1.05f, 0.0f);
            // lastItem indexes sushi directly. These branches only adjust the vertical offset and
            // scale in the bubble.
            if (lastItem == 4) {
                drawCentered(batch, Assets.sushi[lastItem],
                        x + 111, 158.0f, 0.6f, 0.0f);
            } else if (lastItem == 7) {
                drawCentered(batch, Assets.sushi[lastItem],
                        x + 111, 148.0f, 0.65f, 0.0f);
            } else if ((lastItem == 3) || (lastItem == 9) || (lastItem == 11)
                    || (lastItem == 14) || (lastItem == 19) || (lastItem == 20)
                    || (lastItem == 21) || (lastItem == 22) || (lastItem == 23)
                    || (lastItem == 26) || (lastItem == 27) || (lastItem == 28)
                    || (lastItem == 32)) {
                drawCentered(batch, Assets.sushi[lastItem],
                        x + 111, 152.0f, 0.65f, 0.0f);
            } else {
                drawCentered(batch, Assets.sushi[lastItem],
                        x + 111, 154.0f, 0.6f, 0.0f);
            } // Draw next needed item sprite.
        }
        if ((state == 1) || (state == 3)) {
            // Color bar: 0:Green 1:Yellow 2:Red
            float percent = (1.0f - (Assets.elapsedTime
                    - startTime) / (float) maxTime);
            int timer = maxTime - (int) (Assets.elapsedTime
                    - startTime);
            // color runs opposite to the rating field: 0 (green) with over 13000 ms left, 2 (red)
            // at 6000 or less.
            int color = 0;
            if (timer > 13000) {
                color = 0;
            } else if (timer > 6000) {
                color = 1;
            } else {
                color = 2;
            }
            bar.drawColoredBar(
                    batch, deltaTime, x + 110, 186, percent, color);
        }
    }

    public void drawFrame(SpriteBatch batch, float deltaTime) {
        drawCentered(batch, Assets.placemat, x, 342.0f, 1.0f, 0.0f);
        // levels[2] must be at least 1 to index chopsticks.
        drawCentered(batch, Assets.chopsticks[GameState.levels[2] - 1], x - 59,
                340.0f, 1.0f, 0.0f);
        // Condiments build up with levels[0]: 1 adds soy sauce, 2 adds wasabi, 3 adds ginger.
        if (GameState.levels[0] > 2) {
            drawCentered(batch, Assets.ginger, x + 60, 332.0f,
                    1.0f, 0.0f);
        }
        if (GameState.levels[0] > 1) {
            drawCentered(batch, Assets.wasabi, x + 60, 345.0f,
                    1.0f, 0.0f);
        }
        if (GameState.levels[0] > 0) {
            drawCentered(batch, Assets.soySauce, x + 60, 360.0f,
                    1.0f, 0.0f);
        }
    }

    public int getTip() {
        return scramble(tip);
    }

    public int getState() {
        return state;
    }

    public int getLastItem() {
        return lastItem;
    }

    public int getPending() {
        return pending;
    }

    public int getCoins() {
        return scramble(coins);
    }

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public int getBonus() {
        return scramble(bonus);
    }

    public int getX() {
        return x;
    }

    public void resetTimer() {
        startTime = Assets.elapsedTime;
    }

    public int getY() {
        return y;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * items must hold at least one entry; queue.get throws on an empty list.
     */
    public void start(int type, int[] items, boolean combo, int priority, boolean fast) {
        servedCount = 0;
        this.type = type;
        this.fast = fast;
        pending = -1;
        category = -1;
        state = 1;
        coins = scramble(0);
        tip = scramble(0);
        bonus = scramble(0);
        rating = 2;
        startTime = Assets.elapsedTime;
        scale = 0.5f;
        phase = 0;
        // maxTime is a base set by type plus 1000 ms per levels[11] step, up to 4 steps. Type 4
        // with levels[11] at 2 gives 25000 ms.
        if (type == 4) {
            maxTime = 23000;
        } else if (type == 1) {
            maxTime = 15000;
        } else if (type == 6) {
            maxTime = 14000;
        } else {
            maxTime = 17000;
        }
        if (GameState.levels[11] == 1) {
            maxTime += 1000;
        } else if (GameState.levels[11] == 2) {
            maxTime += 2000;
        } else if (GameState.levels[11] == 3) {
            maxTime += 3000;
        } else if (GameState.levels[11] == 4) {
            maxTime += 4000;
        }
        cook = new Mascot();
        queue.clear();
        for (int i = 0; i < items.length; i++) {
            queue.add(items[i]);
        }
        int index = 0;
        if (combo && (queue.size() > 5)) {
            index = MathUtils.random(
                    queue.size() - 5, queue.size() - 1);
        } else if (combo && (queue.size() > 3)) {
            index = MathUtils.random(
                    queue.size() - 3, queue.size() - 1);
        } else {
            index = MathUtils.random(0, queue.size() - 1);
        }
        // Force the requested item to be ordered when present
        if (priority > 0) {
            // priority works like serve's priority: any positive value removes only the chosen
            // item.
            for (int i = 0; i < queue.size(); i++) {
                if (priority == queue.get(i)) {
                    index = i;
                    priority = 1;
                    break;
                }
            }
        }
        lastItem = queue.get(index);
        if (priority > 0) {
            queue.remove(index);
        } else {
            // Same removal order and neighbour rule as in serve.
            for (int offset = 1; offset >= -1; offset--) {
                if (((index + offset) >= 0)
                        && ((index + offset) < queue.size())) {
                    if ((index > 0) && ((index + offset) > index)
                            && MathUtils.randomBoolean()) {
                        //Skip same
                    } else {
                        queue.remove(index + offset);
                    }
                }
            }
        }
    }

    public void clear() {
        type = -1;
        lastItem = -1;
        category = -1;
        pending = -1;
        state = 0;
        startTime = 0;
        scale = 0.0f;
        phase = 0;
        servedCount = 0;
        misses = 0;
        queue.clear();
    }

    /**
     * Moving startTime forward adds 10000, 13000 or 16000 ms, set by levels[4].
     */
    public void extendTime() {
        if (GameState.levels[4] == 3) {
            startTime += 16000;
        } else if (GameState.levels[4] == 2) {
            startTime += 13000;
        } else {
            startTime += 10000;
        }
        // The clamp keeps elapsed time at 0 or more, so no more than maxTime ever remains and the
        // bar percent stays at or below 1.
        if (startTime > Assets.elapsedTime) {
            startTime = Assets.elapsedTime;
        }
    }

    /**
     * Same as the four-argument constructor, plus extra tap width on the right.
     */
    public Conveyor(int x, int y, int width, int height, int hitExtra) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.hitExtra = hitExtra;
        bar = new ProgressBar(92);
    }
}
