/*
 * Implements a touchable shop element (an icon, a card with a price, or a bare touch area) whose
 * scale is animated through a small state machine. Each frame, one of the draw methods calls
 * updateAndDraw, which advances state and animScale and then renders. onTouch and contains test a
 * point against a box built from position, size and hitScale. On a hit, onTouch also plays a sound
 * and, for animated items, starts a bounce, while contains changes nothing. Touches fail before
 * the first draw, while hidden, and once sold out.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

public class ShopItem {
	/**
	 * Icon is the default mode; both card modes share one layout with a button and a price.
	 */
	public final static int ITEM_ICON = 0;
	public final static int ITEM_FULLCARD_WIDE = 1;
	public final static int ITEM_FULLCARD_NARROW = 2;
	
	/**
	 * state starts at 0, FADE_IN, so animated items grow from animScale 0.7.
	 */
	public final static int STATE_FADE_IN = 0;
	public final static int STATE_PAUSE = 1;
	public final static int STATE_PUSH = 2;
	public final static int STATE_IDLE = 3;
	public final static int STATE_FADE_OUT = 4;
	public final static int STATE_PULSE = 5;
	public final static int STATE_HIT = 6;
	public final static int STATE_PUSH_2 = 7;
	public final static int STATE_NONE = 10;
	
	private int state;
	private int x, y;
	private int width, height;
	
	/**
	 * These shift the uncentered hit box; updateAndDraw zeroes both each frame.
	 */
	private int offsetX, offsetY;
	private TextureRegion region;
	private TextureRegion overlay;
	private TextureRegion texture;
	
	private Boolean hasOverlay = false;
	private Boolean centered = false;
	private Boolean animated = false;
	private Boolean soldOut = false;
	private Boolean chosen = false;
	private Boolean disabled = false;
	
	private float baseScale = 1;
	private float animScale = 0.7f;
	private float growSpeed = 2f;
	
	/**
	 * Set to 1 by the first update, and hit tests fail while it is 0.
	 */
	private int drawCount = 0;
	private float pulseSize = 1.1f;
	private int mode;
	private float hitScale = 1;
	
	private int price;

	/**
	 * Width and height come from the region's getRegionWidth() and getRegionHeight(), and the hit box is sized from them.
	 * Non-animated items start at scale 1 and skip the fade-in.
	 */
	public ShopItem(int p_x, int p_y, boolean p_centered, TextureRegion p_region, boolean p_animated) {
		this.x = p_x;
		this.y = p_y;
		this.region = p_region;
		this.texture = p_region;
		this.width = this.region.getRegionWidth();
		this.height = this.region.getRegionHeight();
		this.centered = p_centered;
		
		this.animated = p_animated;
		if (!p_animated) {
			animScale = 1;
		}
	}
	
	/**
	 * The overlay is drawn only in icon mode, centered on the same spot at the same scale, while
	 * the hit box uses the texture's size.
	 */
	public ShopItem(int p_x, int p_y, boolean p_centered, TextureRegion p_texture, TextureRegion p_overlay, boolean p_animated) {
		this.x = p_x;
		this.y = p_y;
		this.region = p_texture;
		this.overlay = p_overlay;
		this.hasOverlay = true;
		this.texture = p_texture;
		this.width = this.region.getRegionWidth();
		this.height = this.region.getRegionHeight();
		this.centered = p_centered;
		this.animated = p_animated;
		
		if (!p_animated) {
			animScale = 1;
		}
	}
	
	/**
	 * With no texture nothing is drawn, leaving an invisible touch area that still needs one draw
	 * call before it accepts touches.
	 */
	public ShopItem(int p_x, int p_y, int width, int height, boolean p_centered, boolean p_animated) {
		this.x = p_x;
		this.y = p_y;
		this.width = width;
		this.height = height;
		this.centered = p_centered;
		
		this.animated = p_animated;
		if (!p_animated) {
			animScale = 1f;
		}
	}
	
	/**
	 * Strict comparisons exclude the edges: a centered box of width 100 after setScale(1.5)
	 * accepts only x strictly between x - 75 and x + 75. A hit on an animated item snaps animScale
	 * to 1 from any state, even mid fade-in.
	 */
	private boolean checkHit (int p_x, int p_y, long time) {
		if (this.disabled) {
			return false;
		}
		
		if (this.drawCount == 0 || this.soldOut) {
			return false;
		}
		else{
			if (centered){
				if (p_x > x-width*hitScale/2 && p_x < x+width*hitScale/2){
					if (p_y > y-height*hitScale/2 && p_y < y+height*hitScale/2){
						if (animated) {
							animScale = 1;
							state = STATE_HIT;
						}
						SoundManager.playSound(0);
						return true;
					}
					return false;
				}
				return false;
			}
			else{
				if (p_x > x+offsetX){
					if (p_x < x + width*hitScale + offsetX){
						if (p_y > y+offsetY){
							if (p_y < y + height*hitScale + offsetY){
								if (animated) {
									animScale = 1;
									state = STATE_HIT;
								}
								SoundManager.playSound(0);
								return true;
							}
							return false;
						}
						return false;
					}
					return false;
				}
			}
			return false;
		}
	}

	public boolean onTouch (int p_x, int p_y) {
		return checkHit(p_x, p_y, TimeUtils.millis());
	}
	
	/**
	 * This blocks touches only; the item is still drawn.
	 */
	public void setHidden(boolean disabled) {
		this.disabled = disabled;
	}
	
	public boolean draw (SpriteBatch batch, float delta) {
		 return updateAndDraw(batch, delta, TimeUtils.millis());
	}
	
	/**
	 * The new position persists and moves the hit box too.
	 */
	public boolean drawAt(SpriteBatch batch, int x, int y, float delta) {
		this.x = x;
		this.y = y;
		return updateAndDraw(batch, delta, TimeUtils.millis());		
	}
	
	public boolean drawWithLabel(SpriteBatch batch, String label, float delta) {
		// The label follows animScale, using 0.1 once a sold-out fade has set it to 0 so a zero
		// scale is never passed to the font, and the shared font is reset to 1 afterwards.
		boolean done = updateAndDraw(batch, delta, TimeUtils.millis());
		
		// Draw the label
		if (animScale > 0) {
			Assets.mainFont.getData().setScale(baseScale * animScale);
		}
		else {
			Assets.mainFont.getData().setScale(0.1f);
		}

		GlyphLayout layout = new GlyphLayout(Assets.mainFont, label);
		Assets.mainFont.draw(batch, label, x - layout.width / 2f, y - layout.height / 2f);
		Assets.mainFont.getData().setScale(1f);
		
		return done;
	}
	
	/**
	 * Returns true once the sold-out fade has finished, after which nothing is drawn; otherwise
	 * false.
	 */
	private boolean updateAndDraw(SpriteBatch batch, float delta, long time) {
		if (this.state == STATE_FADE_OUT) {
			return true;
		}
		
		// Update animated state
		if (animated) {
			// At growSpeed 2, animScale rises from 0.7 to 1.1 in 0.2 s. It falls back to 0.9 at
			// half speed in 0.2 s, rises to 1 at a third of the speed in 0.15 s, then goes IDLE.
			if (state == STATE_FADE_IN) {
				animScale += growSpeed * delta;
				if (animScale >= 1.1f) {
					state = STATE_PAUSE;
					animScale = 1.1f;
				}
			}
			else if (state == STATE_PAUSE) {
				animScale -= growSpeed/2f * delta;
				if (animScale <= 0.9f) {
					state = STATE_PUSH;
					animScale = 0.9f;
				}
			}
			else if (state == STATE_PUSH) {
				animScale += growSpeed/3f * delta;
				if (animScale >= 1f) {
					state = STATE_IDLE;
					animScale = 1f;
				}
			}
			
			// Pulsing and sold-out shrinking start only from STATE_IDLE, where a hit also ends.
			if (chosen && state == STATE_IDLE) {
				state = STATE_PULSE;
				animScale = 1f;
			}
			
			if (soldOut && state == STATE_IDLE) {
				// Shrinking stops before a step would reach 0.1 or below and then jumps to 0; from
				// scale 1 at speed 2 this takes about 0.45 s.
				if (animScale - growSpeed * delta > 0.1f) {
					animScale -= growSpeed * delta;
				}
				else {
					state = STATE_FADE_OUT;
					animScale = 0f;
				}
			}
		}
		
		offsetX = 0;
		offsetY = 0;
		// The bounce grows from 1 to 1.2 at 1.5 per second, about 0.13 s, then shrinks back to 1
		// and returns to IDLE.
		if (this.state == STATE_HIT) {
			animScale += 1.5f * delta;
			if (animScale >= 1.2f) {
				animScale = 1.2f;
				this.state = STATE_PUSH_2;
			}
		}
		else if (this.state == STATE_PUSH_2) {
			animScale -= 1.5f * delta;
			if (animScale <= 1f) {
				animScale = 1f;
				this.state = STATE_IDLE;
			}
		}
		else if (state == STATE_PULSE) {
			// pulseSize holds the next target, toggling between 1.1 and 0.9, and exact equality
			// holds because only those two constants are assigned. A swing from 1 to 1.1 takes
			// about 0.33 s, and a full swing about 0.67 s.
			if (pulseSize == 1.1f) {
				animScale += 0.3f * delta;
				
				if (animScale >= pulseSize) {
					animScale = pulseSize;
					pulseSize = 0.9f;
				}
			}
			else {
				animScale -= 0.3f * delta;
				if (animScale <= pulseSize) {
					animScale = pulseSize;
					pulseSize = 1.1f;
				}
			}
		}

		// Centered items pivot on their middle, so scaling keeps (x, y) fixed.
		if (this.centered && this.texture != null) {
			if (this.mode == ITEM_ICON) {
				batch.draw(this.texture, 
						this.x - this.width/2,  
						this.y - this.height/2, 
						this.width/2, this.height/2, 
						this.texture.getRegionWidth(), this.texture.getRegionHeight(), 
						animScale * this.baseScale, animScale * this.baseScale, 
						0);
				
				if (this.hasOverlay) {
					batch.draw(this.overlay, 
							this.x - this.overlay.getRegionWidth()/2,  
							this.y - this.overlay.getRegionHeight()/2, 
							this.overlay.getRegionWidth()/2, this.overlay.getRegionHeight()/2, 
							this.overlay.getRegionWidth(), this.overlay.getRegionHeight(), 
							animScale * this.baseScale, animScale * this.baseScale, 
							0);
				}
			}
			else if (this.mode == ITEM_FULLCARD_WIDE || this.mode == ITEM_FULLCARD_NARROW) {
				// The card texture sits 30 below the center and the button 35 above it, at 0.8 of
				// the scale.
				batch.draw(this.texture, 
						this.x - this.width/2,  
						this.y - 30 - this.height/2, 
						this.width/2, this.height/2, 
						this.texture.getRegionWidth(), this.texture.getRegionHeight(), 
						animScale * this.baseScale, animScale * this.baseScale, 
						0);
				
				batch.draw(Assets.buttons[0], 
						this.x - Assets.buttons[0].getRegionWidth()/2,  
						this.y + 35 - Assets.buttons[0].getRegionHeight()/2, 
						Assets.buttons[0].getRegionWidth()/2, Assets.buttons[0].getRegionHeight()/2, 
						Assets.buttons[0].getRegionWidth(), Assets.buttons[0].getRegionHeight(), 
						animScale * this.baseScale * 0.8f, animScale * this.baseScale * 0.8f, 
						0);
				
				String msg = "$ " + this.price;
				// The price text takes animScale as both alpha and scale, and the shared font's
				// color and scale are restored so later text is unaffected.
				Assets.mainFont.getData().setScale(animScale * 0.7f * this.baseScale);
				Assets.mainFont.setColor(1, 1, 1, animScale);
				GlyphLayout layout = new GlyphLayout(Assets.mainFont, msg);
				Assets.mainFont.draw(batch, msg, this.x - layout.width/2f, this.y + 35 - layout.height);
				Assets.mainFont.setColor(1, 1, 1, 1);
				Assets.mainFont.getData().setScale(1f);
			}
			
		}
		else if (this.texture != null){
			// Uncentered items pivot on their corner at (x, y), so scaling grows away from it.
			batch.draw(this.texture, 
					this.x,  this.y, 
					0, 0, 
					this.texture.getRegionWidth(), this.texture.getRegionHeight(), 
					animScale * this.baseScale, animScale * this.baseScale, 
					0);

		}
		
		if (this.drawCount == 0) {
			this.drawCount = 1;
		}
		
		return false;
	}

	public int getX() {
		return this.x;
	}
	public int getY() {
		return this.y;
	}
	public boolean isBlinking() {
		return chosen;
	}
	/**
	 * baseScale sizes the drawing and hitScale the hit box; animScale changes only the drawing, so
	 * bounces never move the hit edges.
	 */
	public void setScale(float scale) {
		this.baseScale = scale;
		this.hitScale = scale;
	}
	/**
	 * Leaving the pulse resets to IDLE at scale 1 whatever the argument. If chosen stays true, the
	 * next update pulses again with the kept pulseSize.
	 */
	public void setBlinking(boolean p_chosen) {
		this.chosen = p_chosen;
		if (this.state == STATE_PULSE) {
			this.animScale = 1;
			this.state = STATE_IDLE;
		}
	}
	/**
	 * The same box test as checkHit, with no sound and no state change.
	 */
	public boolean contains(int p_x, int p_y) {
		if (this.disabled) {
			return false;
		}
		
		if (this.drawCount != 0 && !soldOut) {
			if (this.centered) {
				if (p_x > this.x - width * hitScale/2 && p_x < this.x + width * hitScale/2) {
					if (p_y > this.y - height * hitScale/2 && p_y < this.y + height * hitScale/2) {
						return true;
					}
				}
				return false;
			}
			else {
				if (p_x > this.x + offsetX) {
					if (p_x < this.x + width * hitScale + offsetX) {
						if (p_y > this.y + offsetY) {
							if (p_y < this.y + height * hitScale + offsetY) {
								return true;
							}
						}
						return false;
					}
					return false;
				}
				return false;
			}
		}
		else {
			return false;
		}
	}
}
