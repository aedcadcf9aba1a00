package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.g2d.m;

public class Button
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int level;
    public int cost;
    public m[] frames = new m[2];
    public boolean pressed;

    // Draws the region so that (x, y) is its top-centre point.
    private void drawRegion(k batch, m region, float x, float y, float scale, float rotation) {
        batch.A(region, x - region.c() / 2, y - region.b(), region.c() / 2, region.b(), region.c(), region.b(), scale, scale, rotation);
    }

    public boolean contains(int x, int y) {
        return x > this.x - width / 2 && x < this.x + width / 2 && y > this.y - height / 2 && y < this.y + height / 2;
    }

    public void draw(k batch) {
        if (pressed) {
            drawRegion(batch, frames[1], x, (y + height / 2), 1f, 0f);
        } else {
            drawRegion(batch, frames[0], x, (y + height / 2), 1f, 0f);
        }
    }

    public void setCost(int aCost) {
        cost = aCost;
    }

    public Button(int x, int y, m region, m altRegion) {
        this.x = x;
        this.y = y;
        frames[0] = region;
        frames[1] = altRegion;
        width = region.c();
        height = region.b();
    }

    public Button(int x, int y, m region) {
        this.x = x;
        this.y = y;
        frames[0] = region;
        width = region.c();
        height = region.b();
    }

    public Button(int x, int y, int width, int height, m region) {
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

    public Button(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
