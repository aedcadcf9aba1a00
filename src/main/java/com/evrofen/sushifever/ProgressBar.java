/*
 * Draws two horizontal bars whose fill shows a fraction of maxWidth: a score bar with three star
 * slots, and a colour-tinted timer bar. Both clamp percent, set the fill region's width to
 * maxWidth * percent, and record the fill's right edge in barRight. The fill regions come from
 * Assets and are shared, so each call sets their width again before drawing.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ProgressBar {
    /**
     * Full fill width in pixels when percent is 1.
     */
    private int maxWidth;
    private int barRight;

    public ProgressBar(int width) {
        maxWidth = width; //Longest possible bar length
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

    public void drawProgressBar(SpriteBatch batch, float deltaTime, int x, int y,
                                float percent, int stars) { //Percent: 0.0-1.0
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        if (percent < 0) {
            percent = 0.0f;
        }
        drawCentered(batch, Assets.scoreBar, x, y, 1.0f, 0.0f);
        int left = 0;
        // Fill width is truncated to whole pixels. Example: maxWidth 92 and percent 0.5 give 46.
        int right = (int) (left + ((maxWidth - left)
                * (percent / 1.0f)));
        barRight = x - maxWidth / 2 + right;
        // Crops the shared score fill region to this width, so the bar is cut off rather than
        // scaled.
        Assets.scoreText.setRegionWidth(right);
        batch.draw(
                Assets.scoreText, x + 19 - maxWidth / 2,
                y + 6 - Assets.scoreText.getRegionHeight() / 2
        );
        batch.draw(Assets.barCoin, x - 174, y - 31); // Coin
        // Each star is drawn filled once stars reaches 1, 2 or 3, otherwise as an empty outline;
        // the three slots grow slightly in scale (0.9, 0.95, 1.0) from left to right.
        if (stars >= 1) {
            drawCentered(batch, Assets.barStar, x + 37, y - 12,
                    0.9f, 0.0f);
        } else {
            drawCentered(batch, Assets.barStarEmpty, x + 37, y - 12,
                    0.9f, 0.0f);
        }
        if (stars >= 2) {
            drawCentered(batch, Assets.barStar, x + 85, y - 14,
                    0.95f, 0.0f);
        } else {
            drawCentered(batch, Assets.barStarEmpty, x + 85, y - 14,
                    0.95f, 0.0f);
        }
        if (stars >= 3) {
            drawCentered(batch, Assets.barStar, x + 134, y - 15,
                    1.0f, 0.0f);
        } else {
            drawCentered(batch, Assets.barStarEmpty, x + 134, y - 15,
                    1.0f, 0.0f);
        }
    }

    public void drawColoredBar(SpriteBatch batch, float deltaTime, int x,
                               int y, float percent, int urgency) {
        //Percent: 0.0-1.0|Green|Yellow|Red
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        drawCentered(batch, Assets.patientEmpty, x, y,
                1.0f, 0.0f);
        int left = 0;
        // Unlike drawProgressBar, percent is only clamped at the top here before the width is
        // worked out.
        int right = (int) (left + ((maxWidth - left) * percent));
        barRight = x - maxWidth / 2 + right;
        Assets.patientFull.setRegionWidth(right);
        // An urgency of 2 takes the red branch, 1 yellow, anything
        // else green.
        if (urgency == 2) {
            batch.setColor(
                    1.0f, 0.2f, 0.2f, 1.0f);
        } else if (urgency == 1) {
            batch.setColor(
                    1.0f, 1.0f, 0.2f, 1.0f);
        } else {
            batch.setColor(
                    0.2f, 1.0f, 0.2f, 1.0f);
        }
        batch.draw(
                Assets.patientFull, x - maxWidth / 2, y - Assets.patientFull.getRegionHeight() / 2
        );
        // Sets the batch colour back to white so the tint does not carry over to later sprites.
        batch.setColor(
                1.0f, 1.0f, 1.0f, 1.0f);
    }
}
