/*
 * Draws a short-lived text effect on a sprite batch. Each render call draws it once at its current
 * position and advances its animation; a true return means it has finished and can be dropped.
 * Modes 1 and 2 never report done. Seven modes, fixed by the constructors, choose the font, the
 * motion and the fade. The start time is taken on the first render rather than at construction.
 * Each draw puts the font colour back to white, but only mode 6 resets the font scale.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

public class FloatingLabel {	
	
	private float x;
	private float y;
	
	private float colorR = 1;
	private float colorG = 1;
	private float colorB = 1;
	
	private int mode = 0; // 0 = falling text, 1 = glowing text, 2 = horizontal moving text, 3 = text top left region bottom right, 4, 5 = punchscaling, 6 = fade in and out
	
	// text properties
	private String text;
	private float alpha = 1;
	/**
	 * Zero means not started yet; the first update sets it, and the 600 ms delays and the mode 1
	 * blink are measured from that moment.
	 */
	private long startTime;
	
	private TextureRegion region;
	
	private float scale;
	
	// moving animation properties
	private int phase;
	/**
	 * In modes 4 and 5 this is the scale to grow to. Mode 6 reuses it as a hold timer that counts
	 * seconds from 0 to 1.
	 */
	private float targetScale;
	/**
	 * In mode 2 this is the horizontal distance still to travel. Modes 4 and 5 reuse it as a hold
	 * timer of about one second once full scale is reached.
	 */
	private float offsetX;

	public FloatingLabel(int _x, int _y, String _text, int _mode, float _scale, float _colorR, float _colorG, float _colorB)
	{
		x = _x;
		y = _y;
		this.text = _text;
		this.mode = _mode;
		this.scale = _scale;
		Assets.mainFont.getData().setScale(this.scale);		
		this.colorR = _colorR;
		this.colorG = _colorG;
		this.colorB = _colorB;
		
		if (_mode == 2) // horizontal moving
		{
			x = _x;
			// The text starts at screen x 1280 and slides left to _x. For example, _x of 400 gives
			// an offset of 880; at 1000 per second that shrinks to 0 in 0.88 s.
			offsetX = 1280 - _x;
			this.phase = 1;
		}
		else if (_mode == 3) // top left image, bottom right text
		{
			x = _x;
			y = _y;
		}
		else if (_mode == 4 || _mode == 5) // punchscaling
		{			
			// Punch scaling starts at 0.1 and grows by 2 per second up to the requested scale, so
			// a target of 1.5 is reached in 0.7 s.
			this.scale = 0.1f;
			this.targetScale = _scale;
		}
		else if (_mode == 6) // fade in and out
		{
			// Mode 6 starts invisible and fades in from there.
			this.alpha = 0;
		}
		
		Assets.mainFont.getData().setScale(1);
	}
	
	// image mode
	public FloatingLabel(int _x, int _y, String _text, TextureRegion _region, float _scale, float _colorR, float _colorG, float _colorB)
	{
		Assets.mainFont.getData().setScale(_scale);
	
		x = _x;
		y = _y;
		this.text = _text;
		mode = 3;
		this.scale = _scale;
		this.region = _region;
		this.colorR = _colorR;
		this.colorG = _colorG;
		this.colorB = _colorB;
		
		Assets.mainFont.getData().setScale(1);
	}
	
	private boolean update(SpriteBatch batch, float deltaTime, long gameTime)
	{
		if (this.startTime == 0) this.startTime = gameTime;
		
		if (this.mode == 0) // falling
		{
			Assets.mainFont.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
			Assets.mainFont.getData().setScale(this.scale);		
			GlyphLayout layout = new GlyphLayout(Assets.mainFont, this.text);
			Assets.mainFont.draw(batch, this.text, x - layout.width / 2, y - layout.height / 2);			
			Assets.mainFont.setColor(1, 1, 1, 1);
			
			this.y -= 50 * deltaTime;
			// After 600 ms the text fades at 1 alpha per second. When the next step would reach
			// zero, it reports done instead, so alpha never quite reaches 0.
			if (this.startTime + 600 < gameTime)
				if (this.alpha - 1 * deltaTime > 0) this.alpha -= 1 * deltaTime;
				else return true;
		}
		else if (this.mode == 1) // glowing
		{
			// Blinks at a fixed scale of 0.5: the text is visible during even 500 ms slots and
			// hidden during odd ones, for example shown from 0 to 499 ms and hidden from 500 to
			// 999 ms.
			if ((gameTime - this.startTime) / 500 % 2  == 0)
			{
				Assets.mainFont.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
				Assets.mainFont.getData().setScale(0.5f);				
				Assets.mainFont.draw(batch, this.text, x, y);
				Assets.mainFont.setColor(1, 1, 1, 1);
			}
		}
		else if (this.mode == 2) // moving
		{
			Assets.mainFont.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
			Assets.mainFont.getData().setScale(this.scale);	
			Assets.mainFont.draw(batch, this.text, x + this.offsetX, y);
			Assets.mainFont.setColor(1, 1, 1, 1);
			
			// On the first frame startTime equals gameTime, so movement begins on the second
			// frame. The offset snaps to 0 instead of overshooting.
			if (this.phase == 1 && this.startTime < gameTime)
			{
				if (this.offsetX - (1000 * deltaTime) > 0) this.offsetX -= 1000 * deltaTime;
				else this.offsetX = 0;
			}
		}
		else if (this.mode == 3) // top left image, bottom right text
		{
			Assets.mainFont.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
			Assets.mainFont.getData().setScale(this.scale);		
			GlyphLayout layout = new GlyphLayout(Assets.mainFont, this.text);
			// This is half the combined width of the region and the text. For example, a region of
			// 100 and text of 60 give 80, so the region starts at x - 80 and the text ends at x +
			// 80.
			int correctedCenter = (int) (this.region.getRegionWidth() + layout.width) / 2;
			
			Assets.mainFont.draw(batch, this.text, x + correctedCenter - layout.width, y - layout.height / 2 - 5); 
			Assets.mainFont.setColor(1, 1, 1, 1);
			
			batch.setColor(1, 1, 1, this.alpha);
			// The region is drawn at 0.9 scale from its bottom-left origin, with the batch alpha
			// following the text fade.
			batch.draw(this.region, x - correctedCenter, y - this.region.getRegionHeight() / 2, 0, 0, this.region.getRegionWidth(), this.region.getRegionHeight(), 0.9f, 0.9f, 0);
			batch.setColor(1, 1, 1, 1);
			
			this.y -= 50 * deltaTime;
			if (this.startTime + 600 < gameTime)
				if (this.alpha - 1 * deltaTime > 0) this.alpha -= 1 * deltaTime;
				else return true;
		}
		else if (mode == 4)
		{
			Assets.font3.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
			Assets.font3.getData().setScale(this.scale);
			GlyphLayout layout = new GlyphLayout(Assets.font3, this.text);
			Assets.font3.draw(batch, this.text, x - layout.width / 2, y - layout.height / 2);			
			Assets.font3.setColor(1, 1, 1, 1);
			// Runs in three stages. First it grows to targetScale at 2 per second, clamped. Then
			// it holds while offsetX counts to 1 at 1 per second. Finally it fades at 0.8 per
			// second, reporting done on the frame after alpha hits 0.
			if (this.scale < this.targetScale)
			{
				this.scale += 2 * deltaTime;
				if (this.scale > this.targetScale) this.scale = this.targetScale;
			}
			else if (offsetX < 1)
				this.offsetX += 1 * deltaTime;
			else if (this.alpha > 0)
			{
				this.alpha -= 0.8f * deltaTime;
				if (this.alpha < 0) this.alpha = 0;
			}
			else return true;
		}
		else if (mode == 5)
		{
			Assets.font4.setColor(this.colorR, this.colorG, this.colorB, this.alpha);
			Assets.font4.getData().setScale(this.scale);
			GlyphLayout layout = new GlyphLayout(Assets.font4, this.text);
			Assets.font4.draw(batch, this.text, x - layout.width / 2, y - layout.height / 2);			
			Assets.font4.setColor(1, 1, 1, 1);
			// Uses the same three stages as mode 4, drawn with font4.
			if (this.scale < this.targetScale)
			{
				this.scale += 2 * deltaTime;
				if (this.scale > this.targetScale) this.scale = this.targetScale;
			}
			else if (offsetX < 1)
				this.offsetX += 1 * deltaTime;
			else if (this.alpha > 0)
			{
				this.alpha -= 0.8f * deltaTime;
				if (this.alpha < 0) this.alpha = 0;
			}
			else return true;
		}
		else if (this.mode == 6) // fade in, hold, fade out
		{
			batch.setColor(1, 1, 1, this.alpha);
			Assets.font1.setColor(1, 1, 1, this.alpha);
			Assets.font1.getData().setScale(this.scale);		
			GlyphLayout layout = new GlyphLayout(Assets.font1, this.text);
			Assets.font1.draw(batch, this.text, x - layout.width / 2, y - layout.height / 2);
			Assets.font1.getData().setScale(1);	
			Assets.font1.setColor(1, 1, 1, 1);
			batch.setColor(1, 1, 1, 1);
			
			// Phase 0 fades in over about 1 s. Phase 1 holds for about 1 s, using targetScale as a
			// timer. Phase 2 fades out and reports done when alpha reaches 0.
			if (phase == 0)
			{
				this.alpha += 1 * deltaTime;
				if (this.alpha >= 1) 
				{
					this.alpha = 1;
					this.targetScale = 0;
					phase++;
				}
			}
			else if (phase == 1)
			{
				this.targetScale += 1 * deltaTime;
				if (this.targetScale >= 1) 
					phase++;
			}
			else
			{
				this.alpha -= 1 * deltaTime;
				if (this.alpha <= 0) 
				{
					this.alpha = 0;
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean render(SpriteBatch batch, float deltaTime)
	{		
		// The delays and the blink use this wall-clock time, while motion, growth and fades
		// advance by deltaTime.
		return update(batch, deltaTime, TimeUtils.millis());
	}
	
}
