/*
 * Tracks one ingredient stack, its price and the sprite box used for tap tests, with the stack
 * size and price kept XORed with a random per-object key. The constructor and reset choose the
 * stack size and container level from GameState.levels[6]. draw and drawBody render the items and
 * the plate. startTimer begins a refill, and drawLabels both prints the count and, once enough
 * time has passed, finishes the refill by adding 5 to the stack. decrement and getValue go through
 * scramble, so every read and write of value decodes and re-encodes it.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Holds its stack size and price XORed with a per-instance key. Read them through getValue and
 * getPrice, not the public fields.
 */
public class Customer {
    /**
     * Picked from 551..559 once per object; value and price are only meaningful when XORed with
     * this same key.
     */
    private final int key; // Memory encryption
    public int x;
    public int y;
    public int type; // Ingredient type
    public char symbol;
    public int value; //Stack size
    public int price;
    private String label;
    public int state; // 0:Idle, 1:Timer active
    private long startTime; // Per customer timer
    private int level; // Container level
    private int width;
    private int height;

    public Customer(int x, int y, int type, char symbol, String text, int price) {
        key = com.badlogic.gdx.math.MathUtils.random(551, 559); //Initialize memory encryption
        this.x = x;
        this.y = y;
        this.type = type;
        this.symbol = symbol;
        this.label = text;
        // Default stack of 5 with container level 0, raised below when levels[6] is 2, 3 or 4
        // (stacks 6, 7, 8; levels 1, 2, 3).
        value = scramble(5);
        if (GameState.levels[6] == 4) {
            level = 3;
            value = scramble(8);
        } else if (GameState.levels[6] == 3) {
            level = 2;
            value = scramble(7);
        } else if (GameState.levels[6] == 2) {
            level = 1;
            value = scramble(6);
        } else {
            level = 0;
        }
        this.price = scramble(price);
        // The hit box takes its size from the sprite that is drawn: type 13 is drawn as rice, all
        // other types use the container for the chosen level.
        if (type != 13) {
            width = Assets.containers[level].getRegionWidth();
            height = Assets.containers[level].getRegionHeight();
        } else {
            width = Assets.rice.getRegionWidth();
            height = Assets.rice.getRegionHeight();
        }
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

    private void drawBottomCentered(SpriteBatch batch, TextureRegion sprite, float x,
                                    float y, float scale, float rotation) {
        //Draw sprite with center-bottom as origin.
        batch.draw(
                sprite, x - sprite.getRegionWidth() / 2, y - sprite.getRegionHeight(),
                sprite.getRegionWidth() / 2, sprite.getRegionHeight(),
                sprite.getRegionWidth(), sprite.getRegionHeight(),
                scale, scale, rotation
        );
    }

    private int scramble(int value) {
        //Protect memory of app.
        return value ^ key;
    }

    public boolean contains(int touchX, int touchY) { //If item is tapped.
        // Box centred on (x, y), but the last bound is pulled in by 20, so the top-or-bottom 20
        // pixels of the sprite, depending on the axis direction, do not count as a hit.
        return (touchX > x - width / 2) &&
                (touchX < x + width / 2) &&
                (touchY > y - height / 2) &&
                (touchY < y + height / 2 - 20);
    }

    public void draw(SpriteBatch batch, float deltaTime, boolean overlay) { //Draw customer items.
        // Types below 13 index ingredients[type - 1], so type 1 uses slot 0. An empty stack (value
        // 0 or less) is only drawn when overlay is on, at half alpha.
        if (type < 13) {
            if (scramble(value) > 0) {
                drawBottomCentered(batch, Assets.ingredients[type - 1],
                        x, y + 22, 1.0f, 0.0f);
            } else if (overlay) {
                batch.setColor(
                        1.0f, 1.0f, 1.0f, 0.5f);
                drawBottomCentered(batch, Assets.ingredients[type - 1],
                        x, y + 22, 1.0f, 0.0f);
                // Restores opaque white so later draws in the same batch are not left half
                // transparent.
                batch.setColor(
                        1.0f, 1.0f, 1.0f, 1.0f); //reset
            }
        } else {
            drawCentered(batch, Assets.rice, x, y,
                    1.0f, 0.0f);
        }
        // The spinner only shows for labelled customers while a refill runs (state 1).
        if ((label != null) && (state == 1)) { //Draw timer.
            Assets.drawSpinner(batch, x + 35, y - 55 + Assets.containers[level].getRegionHeight() / 2,
                    0.6f, 2);
        }
        if (overlay) {
            drawCentered(batch, Assets.smallCoin, x - 25, y - 25,
                    1.0f, 0.0f); // Coin
        }
    }

    public void drawBody(SpriteBatch batch, float deltaTime) // Draw plate.
    {
        // Draws only the container; callers draw the items on top of it with draw.
        drawCentered(batch, Assets.containers[level], x,
                y, 1.0f, 0.0f);
    }

    public int getPrice() {
        return scramble(price);
    }

    public int getValue() {
        return scramble(value);
    }

    /**
     * Decodes, subtracts one and re-encodes. Nothing here stops the count going below zero; draw
     * treats any count of 0 or less as empty.
     */
    public void decrement() {
        value = scramble(scramble(value) - 1);
    }

    public void startTimer() {
        // drawLabels measures the refill delay from this time.
        startTime = Assets.elapsedTime;
        state = 1;
    }

    /**
     * Repeats the constructor's levels[6] table. free then overrides it with a stack of 50.
     */
    public void reset(boolean free) {
        // Clears any running refill before resetting the stack.
        state = 0;
        startTime = 0;
        if (type == 1) {
            value = scramble(5);
        } else {
            value = scramble(5);
        }
        if (GameState.levels[6] == 4) {
            level = 3;
            value = scramble(8);
        } else if (GameState.levels[6] == 3) {
            level = 2;
            value = scramble(7);
        } else if (GameState.levels[6] == 2) {
            level = 1;
            value = scramble(6);
        } else {
            level = 0;
        }
        // Free mode replaces whatever stack the levels[6] table chose with 50.
        if (free) {
            value = scramble(50);
        }
    }

    public void drawLabels(SpriteBatch batch, float deltaTime, boolean overlay) {
        if (label != null) {
            Assets.mainFont.getData().setScale(0.7f);
            // The shown count is the decoded value, not the stored field.
            String text = "" + scramble(value);
            GlyphLayout glyphLayout = new GlyphLayout(Assets.mainFont, text);
            Assets.mainFont.draw(batch, text, x + 35
                    - glyphLayout.width / 2, y - 59 + Assets.containers[level].getRegionHeight() / 2
                    - glyphLayout.height / 2); //Quantity
            // The refill completes here, during drawing. Delay is 10000, 9000 or 8000 ms for
            // levels[3] of 1, 2 or 3; with any other value state stays 1. Example: levels[3] == 2
            // and startTimer at 1000 ms, so from 10000 ms the stack grows by 5 and state returns
            // to 0.
            if (state == 1) {
                if (GameState.levels[3] == 1 && (Assets.elapsedTime - startTime >= 10000)) {
                    state = 0; //Finished
                    value = scramble(scramble(value) + 5);
                } else if (GameState.levels[3] == 2 && (Assets.elapsedTime - startTime >= 9000)) {
                    state = 0; //Finished
                    value = scramble(scramble(value) + 5);
                } else if (GameState.levels[3] == 3 && (Assets.elapsedTime - startTime >= 8000)) {
                    state = 0; //Finished
                    value = scramble(scramble(value) + 5);
                }
            }
        }
        if (overlay) {
            Assets.mainFont.getData().setScale(0.55f);
            // Ingredient names come from the language bundle under keys ING0, ING1 and so on,
            // using the same type - 1 offset as the sprites.
            String text = Assets.languageBundle.get("ING" + (type - 1));
            GlyphLayout glyphLayout = new GlyphLayout(Assets.mainFont, text);
            Assets.mainFont.draw(batch, text, x + 5
                            - glyphLayout.width / 2, y - 71
                    - glyphLayout.height / 2);
            Assets.mainFont.getData().setScale(0.75f);
            text = "" + scramble(price);
            glyphLayout = new GlyphLayout(Assets.mainFont, text);
            Assets.mainFont.draw(batch, text, x + 20 - glyphLayout.width, y - 27
                    - glyphLayout.height / 2);
        }
        // The font is shared through Assets, so its scale is set back to 1 after the 0.7, 0.55 or
        // 0.75 used above.
        Assets.mainFont.getData().setScale(1.0f);
    }
}
