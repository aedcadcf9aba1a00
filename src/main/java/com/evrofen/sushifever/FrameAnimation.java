/*
 * Keeps an array of frames with current and previous indices and a fractional stateTime toward the
 * next step. drawAndAdvance draws and then advances time using frameRate, advance moves time with
 * a caller-given rate without drawing, and the drawFrame methods only draw. When not cycling,
 * wrapping back to frame 0 returns -1 instead of the frame index.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Steps through frames. When looping, the previous frame is drawn first, and stateTime, the
 * fraction toward the next step, is passed to setColor before the current frame.
 */
public class FrameAnimation {
  private TextureRegion[] frames;
  private int currentFrame;
  private float stateTime;
  private int previousFrame;
  private boolean looping=false;
  private float scale = 1.0f;
  private float frameRate = 7.0f;
  private float rotation;

  public FrameAnimation(TextureRegion[] frames, float scale, float rotation, boolean looping) {
    this.frames = frames;
    this.scale = scale;
    this.rotation = rotation;
    this.looping = looping;
    // Starting previousFrame at the last frame makes the first blend go from the last frame into
    // frame 0.
    if (looping) previousFrame = frames.length - 1;
  }

  private void drawCentered(SpriteBatch spriteBatch, TextureRegion region, int x, int y) {
    // The origin is half the region size, so scale and rotation pivot about the center; the halves
    // use integer division.
    spriteBatch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2,
        region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(),
        region.getRegionHeight(),
        scale, scale, rotation);
  }

  private void drawRegion(SpriteBatch spriteBatch, TextureRegion region, int x, int y,float scale, float rotation) {
    spriteBatch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2,
        region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(),
        region.getRegionHeight(),
        scale, scale, rotation);
  }

  /**
   * Uses the given scale in place of the field, while drawAndAdvance uses the field values.
   */
  public int drawFrame(SpriteBatch spriteBatch, int x, int y,float scale) {
    if (looping) {
      drawRegion(spriteBatch, frames[previousFrame], x, y, scale, rotation);
      spriteBatch.setColor(1, 1, 1, stateTime);
    }
    drawRegion(spriteBatch, frames[currentFrame], x, y, scale, rotation);
    // Alpha is reset so later draws on the same batch are not faded.
    if (looping) spriteBatch.setColor(1, 1, 1, 1);
    return currentFrame;
  }

  public int drawFrameWithRotation(SpriteBatch spriteBatch, int x, int y,float scale, float rotation) {
    if (looping) {
      drawRegion(spriteBatch, frames[previousFrame], x, y, scale, rotation);
      spriteBatch.setColor(1, 1, 1, stateTime);
    }
    drawRegion(spriteBatch, frames[currentFrame], x, y, scale, rotation);
    if (looping) spriteBatch.setColor(1, 1, 1, 1);
    return currentFrame;
  }

  public int drawAndAdvance(SpriteBatch spriteBatch, int x, int y, float delta, boolean cycle) {
    if (looping) {
      drawCentered(spriteBatch, frames[previousFrame], x, y);
      spriteBatch.setColor(1,1,1, stateTime);
    }
    drawCentered(spriteBatch, frames[currentFrame], x, y);
    if (looping) spriteBatch.setColor(1,1,1, 1);
    // When not cycling, frame 0 is a resting frame: time accumulates only once currentFrame is off
    // 0, for example after rewind.
    if (cycle||(currentFrame!=0)) {
      stateTime += delta * frameRate;
      // Several steps may happen per call: frameRate 7 and delta 0.5 add 3.5, giving three steps
      // and stateTime 0.5.
      while (stateTime>=1.0f) {
        stateTime = stateTime - 1.0f;
        previousFrame = currentFrame;
        currentFrame++;
        if (currentFrame >= frames.length) currentFrame = 0;
        // Returns early, keeping the leftover stateTime.
        if (!cycle&&(currentFrame == 0)) return -1;
      }
    }
    return currentFrame;
  }

  public int advance(float delta,float rate,boolean cycle) {
    stateTime = (stateTime+delta*rate);
    // delta is scaled by rate here. There is at most one step per call and the remainder is
    // dropped, so 0.9 plus 0.3 gives one step and stateTime 0.
    if (stateTime>1.0f) {
      stateTime = 0.0f;
      previousFrame = currentFrame;
      currentFrame++;
      if (currentFrame >= frames.length) currentFrame = 0;
      if (!cycle&&(currentFrame == 0)) return -1;
    }
    return currentFrame;
  }

  public void setFrameRate(float frameRate) {
    this.frameRate = frameRate;
  }

  public void rewind() {
    // Sets frame 1 rather than 0 so a non-cycling drawAndAdvance resumes stepping; stateTime and
    // previousFrame are left as they are.
    currentFrame = 1;
  }
}
