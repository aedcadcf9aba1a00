/*
 * Represents an on-screen button centred on (x, y) with a width-by-height hit box. The button
 * hit-tests points against that box and draws one of two texture frames, chosen by the pressed
 * flag. The constructors set the position, then take the size either from the first region or from
 * explicit arguments.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Button
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int level;
    public int cost;
    public int state;
    /**
     * Index 0 holds the normal frame and index 1 the pressed frame; draw picks between them by
     * pressed.
     */
    public TextureRegion[] frames = new TextureRegion[2];
    public boolean pressed;

    // Draws the region so that (x, y) is its top-centre point.
    private void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y, float scale, float rotation) {
        batch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight(), region.getRegionWidth() / 2, region.getRegionHeight(), region.getRegionWidth(), region.getRegionHeight(), scale, scale, rotation);
    }

    public boolean contains(int x, int y) {
        // The bounds are strict and the halves use integer division: width 51 at x 100 gives a
        // half of 25, so only x 76 to 124 hits, and a zero width or height hits nothing.
        return x > this.x - width / 2 && x < this.x + width / 2 && y > this.y - height / 2 && y < this.y + height / 2;
    }

    public void draw(SpriteBatch batch) {
        if (pressed) {
            // Passing the top edge y + height/2 makes drawRegion centre the frame on (x, y) when
            // height matches the region height.
            drawRegion(batch, frames[1], x, (y + height / 2), 1f, 0f);
        } else {
            drawRegion(batch, frames[0], x, (y + height / 2), 1f, 0f);
        }
    }

    public void setCost(int aCost) {
        cost = aCost;
    }

    public Button(int x, int y, TextureRegion region, TextureRegion altRegion) {
        this.x = x;
        this.y = y;
        frames[0] = region;
        frames[1] = altRegion;
        // The size comes from the first region only, so the hit box follows frames[0].
        width = region.getRegionWidth();
        height = region.getRegionHeight();
    }

    public Button(int x, int y, TextureRegion region) {
        this.x = x;
        this.y = y;
        frames[0] = region;
        width = region.getRegionWidth();
        height = region.getRegionHeight();
    }

    public Button(int x, int y, int width, int height, TextureRegion region) {
        this.x = x;
        this.y = y;
        frames[0] = region;
        this.width = width;
        this.height = height;
    }

    public Button(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Width and height stay 0 here, so contains returns false until they are assigned.
     */
    public Button(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
