package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Animated sprite */
public class AnimatedSprite {

	public AnimatedSprite(int sx, int sy, int tx, int ty, int effectKind, int speed, TextureRegion texture) {
		this.texture = texture;

		
		startX = sx;
		startY = sy;

		posX = startX;
		posY = startY;

		kind = effectKind;

		endX = tx;
		endY = ty;

		// Equal start and end give false here and a zero velocity below, so that axis never moves.
		if(tx > sx) movingRight = true;
		else movingRight = false;

		if(ty > sy) movingDown = true;
		else movingDown = false;

		// Speed is the inverse of travel time: velocity is the whole distance times speed. For
		// example, sx 0, tx 200 and speed 2 give velX 400 per second, so the trip takes 0.5 s.
		// Velocity is always non-negative here, and direction comes from movingRight/movingDown.
		velX = Math.abs(tx - sx) * (float) speed;
		velY = Math.abs(ty - sy) * (float) speed;

		if(kind == 22) alpha = 0;
		// Kinds 8, 15 and 20 play the particle frames; kind 20 plays them once, starting from frame 1.
		if(kind == 8 || kind == 15 || kind == 20) effectPlayer = new FrameAnimation(Assets.particles, 1.0f, 0.0f, false);
		if(kind == 20) effectPlayer.rewind();

	}

	/** Draws pivoted on the top centre */
	private void drawPivotTop(SpriteBatch batch, TextureRegion texture, float offsetX, float offsetY, float scale, float deg) {
		batch.draw(texture, posX - texture.getRegionWidth() / 2 + offsetX , posY - texture.getRegionHeight()/ 2 + offsetY,
				texture.getRegionWidth() / 2, texture.getRegionHeight(),
				texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, deg);
	}

	/** Draws pivoted on the texture centre */
	private void drawPivotCenter(SpriteBatch batch, TextureRegion texture, float offsetX, float offsetY, float scale, float deg) {
		batch.draw(texture, posX - texture.getRegionWidth() / 2 + offsetX , posY - texture.getRegionHeight()/ 2 + offsetY,
				texture.getRegionWidth() / 2, texture.getRegionHeight() / 2,
				texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, deg);
	}

	/** 
	 * Draws according to kind, and advances the animation.
	 * Returns true when finished.
	 */
	public boolean animate(SpriteBatch batch, TextureRegion texture, float delta) {

		// A null argument falls back to the constructor texture. If both are null, texture stays
		// null.
		if (texture == null) {
			if (this.texture != null) {
				texture = this.texture;
			}
		}

		// Current stage
		int currentStage = stage;
		
		// A negative stage skips drawing and updating entirely, and animate returns false, so the
		// sprite is held idle until stage is set to zero or more.
		if (currentStage >= 0) {

			// Move to the target position (endX, endY)
			if (kind == 0) {

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// Move along X if there is X movement
				if (velX != 0) {
					if (movingRight) {
						// The step is clamped so it never overshoots. Snapping to exactly endX
						// lets the == test on arrival work with floats.
						if (posX + velX * delta < endX) posX += velX * delta;
						else posX = endX;
					} else {
						if (posX - velX * delta > endX) posX -= velX * delta;
						else posX = endX;
					}
				}

				// Move along Y if there is Y movement
				if (velY != 0) {
					if (movingDown) {
						if (posY + velY * delta < endY) posY += velY * delta;
						else posY = endY;
					} else {
						if (posY - velY * delta > endY) posY -= velY * delta;
						else posY = endY;
					}
				}


				if (posY == endY && posX == endX) {

					// At stage 0 or 2, go on to the next
					if (currentStage == 0 || currentStage == 2) {
						// Kind 0 advances only from stages 0 and 2. Stage 1 waits for stage to be
						// changed from outside, and kind 0 never returns true.
						stage++;
					}

				}


			} else if (kind == 1) {

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// Move along X
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Move along Y
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}


				if (posX == endX && posY == endY) {
					return true;
				}

			} else if (kind == 2) {

				// Scale smoothly

				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				scale += 1.0f * delta;

				// Reached targetScale
				if (scale > targetScale) {
					scale = targetScale;
					stage++;
				}

			} else if (kind == 

					3) {

				// Scale smoothly

				drawPivotTop(batch, texture, 0, 0, scale, rotation);

				if (currentStage == 0) {
					// Grow
					scale += 1.5f * delta;

					if (scale >= 1.1f) {
						scale = 1.1f;
						stage++;
					}

				} else if (currentStage == 1) {
					// Shrink
					scale -= 1.0f * delta;

					if (scale < 0.9f) {
						scale = 0.9f;
						stage++;
					}
				} else if (currentStage == 2) {							
					// Grow a little
					scale += 0.5f * delta;

					if (scale > 1.0f) {
						scale = 1.0f;
						stage++;
					}
				}

				// Rotate
				if (rotation < targetRotation) {

					rotation += 80.0f*delta;

					if (rotation >= targetRotation) {
						rotation = targetRotation;
					}


				} else if (rotation > targetRotation){
					rotation -= 80.0f*delta;			

					if (rotation <= targetRotation) {
						rotation = targetRotation;
					}
				}

			} else if (kind == 4) {

				if (currentStage != 0) {
					return true;
				} else {
					// Scale and rotate smoothly

					drawPivotTop(batch, texture, 0, 0, scale, rotation);

					scale -= 2.0f * delta;

					// Advance stage once the minimum is reached
					if (scale < 0.3f) {
						scale = 0.3f;
						stage++;
					}
				}

			} else if (kind == 5) {

				if (currentStage == 0) {


					// Colour by scale
					float tint = scale / targetScale;
					batch.setColor(tint,tint,tint,tint); // Set colour

					// The second setBlendFunction call puts back GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, the pair every other branch leaves in
					// place, so later draws are not affected.
					batch.setBlendFunction(GL20.GL_SRC_COLOR, GL20.GL_ALPHA);

					drawPivotTop(batch, texture, 0, 0, scale, rotation);

					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					// The particle fades in as the sprite darkens. With scale 0.75 and targetScale
					// 1, the sprite tint is 0.75 and the particle alpha is 0.25.
					batch.setColor(1,1,1, 1.0f - scale / targetScale);

					drawPivotTop(batch, Assets.particles[0], 0, 50, 1, 0);

					// The colour is reset so later draws in the same batch are not tinted.
					batch.setColor(1,1,1,1); // Set colour

					scale -= 0.5f * delta;


					// Advance stage once the minimum is reached
					if (scale < 0.5f) {
						scale = 0.5f;
						stage++;
					}
				}

			} else if (kind == 6) {

				// Scale and rotate smoothly
				batch.setColor(1,1,1, alpha); // Set colour
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);
				batch.setColor(1,1,1,1); // Set colour

				if (currentStage == 0) {

					// Still growing
					scale += 1.1f * delta;

					// Advance stage once the maximum is reached
					if (scale >= 1.0f) {
						scale = 1.0f;
						stage++;
					}

				} else if (currentStage == 1) {

					// Still fading out
					alpha -= 1.0f * delta;

					// Leave and go on to the next
					if (alpha < 0.1f) {
						stage++;
						return true;
					}


				}

				// Rotate
				if (rotation < targetRotation) {

					rotation += 500.0f*delta;

					if (rotation >= targetRotation) {
						rotation = targetRotation;
					}


				} else if (rotation > targetRotation){
					rotation -= 500.0f*delta;			

					if (rotation <= targetRotation) {
						rotation = targetRotation;
					}
				}

			} else if (kind == 7) {

				// Grow in stages
				
				drawPivotTop(batch, texture, 0, 0, scale, rotation);

				// Stages 3 and 4 switch back and forth, so scale swings between targetScale - 0.1
				// and targetScale forever and kind 7 never returns true.
				if (currentStage == 0) {
					// Grow
					scale += 1.7f * delta;

					// Turn back once too big
					if (scale >= targetScale + 0.1f) {
						scale = targetScale + 0.1f;
						stage++;
					}

				} else if(currentStage == 1) { // Once the maximum is reached, repeat the animation
					// Shrink
					scale -= 1.0f * delta;

					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage++;
					}
				} else if (currentStage == 2) {
					// Grow
					scale += 0.5f * delta;

					if (scale > targetScale) {
						scale = targetScale;
						stage++;
					}
				} else if (currentStage == 3){
					// Shrink
					scale -= 0.2f * delta;
					
					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage = 4;
					}
				} else if(currentStage == 4){
					
					// Grow
					scale += 0.2f * delta;
					
					if(scale >= targetScale){
						scale = targetScale;
						stage = 3;
					}
				}
			} else if (kind == 8) {

				// Draw the effect
				effectPlayer.advance(delta, 13, true);
				effectPlayer.drawFrame(batch, (int)posX, (int)posY, scale);

				if (currentStage == 0) {
					
					// Grow
					scale += 1.0f * delta;

					// Stop once targetScale is reached
					if (scale >= targetScale) {
						scale = targetScale;
						stage++;
					}
				}
				
				// Move along X if there is X movement
				if (velX != 0) {
					if (movingRight) {
						if (posX + velX * delta < endX) posX += velX * delta;
						else posX = endX;
					} else {
						if (posX - velX * delta > endX) posX -= velX * delta;
						else posX = endX;
					}
				}

				// Move along Y if there is Y movement
				if (velY != 0) {
					if (movingDown) {
						if (posY + velY * delta < endY) posY += velY * delta;
						else posY = endY;
					} else {
						if (posY - velY * delta > endY) posY -= velY * delta;
						else posY = endY;
					}
				}

				if (posX == endX && posY == endY) {
					return true;
				}

			} else if (kind == 9) {

				// Spin and grow

				// Draw the object
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				// Spin effect (velX is used as the spin speed)
				if (rotation < targetRotation) {
					
					// velX starts at the constructor value and then works as a spin speed. It
					// speeds up by 600 per second up to 600 while rotation is under 720. Within
					// 1080 of the target it slows by about 166.5 per second, down to a floor of 6.
					if (rotation < 720.0f && velX < 600.0f) {
						velX += 600.0f * delta;
						if (velX > 600.0f) {
							velX = 600.0f;
						}
					} else if (rotation > targetRotation-1080.0f && velX > 6.0f){
						// Slow down
						velX -= 999/6.0f * delta;
						if (velX < 6.0f) {
							velX = 6.0f;
						}
					}
					
					rotation += velX * delta;
					if(rotation > targetRotation) rotation = targetRotation;
					
				} else {
					
					// Advance once the spin is done
					if(currentStage == 1){
						// Reaching the target only ends the animation once stage is 1. At stage 0
						// the sprite keeps drawing at its final angle.
						stage++;
						return true;
					}
				}

			} else if (kind == 10) {

				/// Bounce

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				if (currentStage == 0) {


					// Each stage moves only from the matching side of its limit. Starting at or
					// below endY leaves stage 0 with nothing to do, so the bounce never begins.
					if (posY < endY) {
						posY += velY * delta;
						// Target reached
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else if (currentStage == 1){

					// The bounces shrink: up 80 at 0.6 of velY, down at 0.4, up 40 at 0.2, down at
					// 0.15, and then the sprite finishes.
					if (posY >= endY - 80) {
						posY -= velY * 0.6f * delta;
						if (posY <= endY - 80) {
							posY = endY - 80;
							stage++;
						}
					}

				} else if (currentStage == 2){

					if (posY < endY) {
						posY += velY * 0.4f * delta;
						// Target reached
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else if (currentStage == 3) {
					if (posY >= endY - 40) {
						posY -= velY * 0.2f * delta;
						if (posY <= endY - 40) {
							posY = endY - 40;
							stage++;
						}
					}
				} else if (currentStage == 4) {
					if (posY < endY) {
						posY += velY * 0.15f * delta;
						// Target reached
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else {
					return true;
				}

			} else if (kind == 11) {

				// Effect: jump up and vanish

				batch.setColor(1,1,1, alpha); // Set colour

				if (texture == null) {
					drawPivotCenter(batch, this.texture, 0, 0, scale, 0);
				} else {
					drawPivotCenter(batch, texture, 0, 0, scale, 0);
				}

				batch.setColor(1,1,1,1); // Set colour

				// Rise
				posY -= 80.0f * delta;

				// Scale smoothly
				if (scale < targetScale) {
					scale += 1.0f * delta;

					// Reached targetScale
					if (scale > targetScale) {
						scale = targetScale;
					}
				}

				// Vanish once fully grown
				if (alpha > 0.0f && scale == targetScale) {
					alpha -= 1.5f * delta;

					// Fully gone
					if (alpha <= 0) {
						alpha = 0;
						return true;
					}
				}
				
			} else if(kind == 12){
				
				// Spin while shrinking
				
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				// Scale shrinks only from above 1. At 1 or below the sprite keeps spinning and
				// never returns true.
				if(scale > 1.0f){
					
					scale -= 0.8f * delta;
					
					if(scale <= 1.0f){
						scale = 1.0f;
						return true;
					}
					
				}
				
				rotation += 500f * delta;
				
			} else if(kind == 13){
				
				// Vanish: fade away while scaling smoothly
				
				if(scale > 0.1f){
					
					// Set colour
					batch.setColor(1,1,1, alpha); 

					drawPivotCenter(batch, texture, 0, 0, scale, 0);
					
					batch.setColor(1,1,1,1);
					scale -= 2.5f * delta;
					// Fading starts only below half size. From scale 1 the sprite ends after about
					// 0.36 s.
					if(scale < 0.5f){
						alpha -= 2.0f * delta;
					}
				}
				
				if(scale <= 0.1f){
					return true;
				}
				
			} else if(kind == 14) {
				
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);
				
				if (currentStage == 0) {
					// Grow
					scale += 1.7f * delta;

					// Turn back once too big
					if (scale >= targetScale + 0.1f) {
						scale = targetScale + 0.1f;
						stage++;
					}

				} else if(currentStage == 1) {
					// Shrink
					scale -= 1.0f * delta;

					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage++;
					}
				} else if (currentStage == 2) {
					// Grow
					scale += 0.5f * delta;

					if (scale >= targetScale) {
						scale = targetScale;
						stage++;
					}
				} else if(currentStage == 3){
					
					// Wait (targetRotation is used as a timer)
					targetRotation += 50.0f * delta;
					// The pause lasts 50 / 50 = 1 second. targetRotation is not reset, so it stays
					// at 50 or more afterwards.
					if(targetRotation >= 50.0f){
						stage++;
					}
					
				} else {
					return true;
				}
			
				
			} else if(kind == 15){
			
				// Draw a spinning particle with additive blending
				if(variant == 15){
					
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					// One full turn, counter-direction, every 2000 of elapsedTime, truncated to
					// whole degrees. For example, 500 gives about 90.05, so -90.
					drawPivotCenter(batch, Assets.particles[4], 0, 0, 0.38f, -(int)((Assets.elapsedTime % 2000) / 1999.0f * 360.0f));
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
				}
				
						
				
				// Draw the effect
				drawPivotCenter(batch, texture, 0, 0, scale, 0);
				
				
				if(variant == 12){
					
					effectPlayer.advance(delta, 15, false);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX - 10, (int)posY, 0.5f, 0.0f);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX + 10, (int)posY, 0.5f, 180.0f);
					
				} else if (variant == 13){
					
					effectPlayer.advance(delta, 15, false);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX, (int)posY - 10, 0.5f, 90.0f);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX, (int)posY + 10, 0.5f, 270.0f);
					
				}
				
				// Move along X
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Move along Y
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}


				if (posX == endX && posY == endY) {
					return true;
				}
				
			} else if(kind == 16){
				
				// Cross spin
				
				drawPivotCenter(batch, texture, 0, 0, 1.5f, rotation);
				
				// Stage 0 only draws. Stage 2 uses targetRotation as a 0.5 s pause timer and
				// resets it to 0 afterwards.
				if(currentStage == 1){
					
					rotation += 300.0f*delta;
					if(rotation >= 130.0f){
						stage++;
					}
					
				} else if(currentStage == 2){
					
					targetRotation += 100.0f*delta;
					if(targetRotation >= 50.0f){
						targetRotation = 0;
						stage++;
					}
					
				} else if(currentStage == 3){
					
					rotation += 400.0f*delta;
					if(rotation >= 360.0f){
						rotation = 0.0f;
						stage++;
						return true;
					}
					
				}
				
			} else if(kind == 17){
				
				// Vanish while growing
				batch.setColor(1,1,1, alpha); // Set colour

				// Scale very smoothly
				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				batch.setColor(1,1,1,1); // Set colour

				// Vanish while spreading
				scale += 1.6f*delta;
				// Scale and alpha change at the same rate. From alpha 1 the sprite ends after
				// about 0.62 s.
				alpha -= 1.6f*delta;
				if(alpha <= 0.01f) {
					return true;
				}
			} else if(kind == 18){
				
				// Spin and vanish
				batch.setColor(1,1,1, alpha); // Set colour

				// Scale very smoothly
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				batch.setColor(1,1,1,1); // Set colour

				scale += 2.0f*delta;
				rotation += 500.0f*delta;
				if(scale >= targetScale){
					scale = targetScale;
					alpha -= 1.0f * delta;
					if(alpha <= 0) return true;
				}
				
			} else if(kind == 19){
				
				// Fade out
				batch.setColor(1,1,1, alpha); // Set colour

				// Draw at actual size
				drawPivotCenter(batch, texture, 0, 0, 1.0f, 0);

				batch.setColor(1,1,1,1); // Set colour

				// Here scale works only as a timer, since drawing always uses scale 1.0. Fading
				// starts once scale reaches targetScale.
				scale += 4.0f*delta;
				if(scale >= targetScale){
					scale = targetScale;
					alpha -= 1.0f * delta;
					if(alpha <= 0) return true;
				}
				
			} else if(kind == 20){
				
				// Play the effect
				if(effectPlayer.drawAndAdvance(batch, (int)posX, (int)posY, delta, false) == 5) return true;
				
			} else if(kind == 21){
				
				// Fly to the target. On arrival, wait, then finish
				if(posX == endX && posY == endY){
					
					// After arrival, alpha is reused as a wait timer and the sprite is no longer
					// drawn. Starting at 1 and rising 5 per second, it passes 10 after about 1.8
					// s.
					alpha += 5.0f * delta;
					return alpha > 10; // Finish once alpha passes 10
				}
				
				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// Move along X
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Move along Y
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
					return false;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}
				
			} else if(kind == 22){
				
				// Fade in, wait, fade out
				
				batch.setColor(1,1,1, alpha); // Set colour

				// Draw at actual size
				drawPivotCenter(batch, texture, 0, 0, 1, 0);

				batch.setColor(1,1,1,1); // Set colour
				
				if(currentStage == 0){ // Fade in
					// Fade-in takes 0.2 s, the wait takes 2 s (0.5 per second up to 1.0), and
					// fade-out takes 1 s. The wait assumes targetRotation starts at 0.
					alpha += 5f* delta;
					if(alpha >= 1.0f){
						alpha = 1.0f;
						stage++;
					}
				} else if (currentStage == 1){ // Wait a while
					targetRotation += delta * 0.5f;	// Reused as a timer
					if(targetRotation >= 1.0f){
						stage++;
					}
				} else if (currentStage == 2) { //Fade out
					alpha -= delta*1f;
					if(alpha <= 0) {
						alpha = 0;
						stage++;
					}
				} else {
					return true;
				}
				
			}
		}

		// Kinds with no matching branch, and every frame that has not finished, end here as not
		// finished.
		return false;
	}


	/** X position */
	public float posX;
	/** Y position */
	public float posY;
	/** Stage (behaviour step) */
	public int stage;
	/** Behaviour kind (what it does)*/
	public int kind;
	/** Behaviour variant */
	public int variant;
	/** End X position */
	private float endX;
	/** End y position */
	private float endY;
	/** Scale */
	private float scale = 1.0f;
	/** Target scale */
	private float targetScale = 1.0f;
	/** Drawn opacity */
	private float alpha = 1.0f;
	/** Drawn angle */
	private float rotation;
	/** End angle */
	private float targetRotation;
	/** X movement speed */
	private float velX;
	/** Y position movement speed */
	private float velY;
	/** For the X (horizontal) movement check */
	private boolean movingRight = false;
	/** For the Y (vertical) movement check */
	private boolean movingDown = false;
	/** Texture */
	private TextureRegion texture;
	/** Effect playback */
	private FrameAnimation effectPlayer;

	/** Start X position */
	private float startX;
	/** Start Y position */
	private float startY;

}
