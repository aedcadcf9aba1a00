/*
 * Draws an animated character from separate body and head regions around one anchor point. The
 * body is scaled by a slow breathing factor and the heads are swapped on timers. The no-argument
 * constructor fills seven per-character head offsets and randomizes the starting phase for
 * drawFrame. The boolean constructor fills three offsets that draw reads for the main character's
 * layers. drawFrame and draw both advance the shared breathScale and mainTimer, so calling both in
 * one frame advances them twice, and reset rewinds only the timers.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Mascot {
	/**
	 * Mood codes read by drawFrame: 4 and 5 run the side animation, 8 shows head 4, and any other
	 * mood of 4 or more draws no body or head.
	 */
	private final int RUBBER = 4;
	private final int SIDE = 5;
	private final int CALCULATE = 8;
	
	private int frameIndex = 0;
	/**
	 * One x/y head offset per character, so character must be 0 to 6.
	 */
	private int[][] offsets = new int[7][2];
	private float breathScale = 1f;
	private float mainTimer;
	private float sideTimer;
	private boolean growing;
	
	public Mascot() {
		offsets[0][0] = -5;
		offsets[0][1] = 15;
		
		offsets[1][0] = -7;
		offsets[1][1] = 17;
		
		offsets[2][0] = -5;
		offsets[2][1] = 87;
		
		offsets[3][0] = 0;
		offsets[3][1] = 26;
		
		offsets[4][0] = -3;
		offsets[4][1] = 14;
		
		offsets[5][0] = 3;
		offsets[5][1] = 14;
		
		offsets[6][0] = 3;
		offsets[6][1] = 10;
		
		// When MathUtils.randomBoolean() is true, breathing starts at its low point and rising.
		if (MathUtils.randomBoolean()) {
			breathScale = 0.97f;
			growing = true;
		}
		
		// A start anywhere in the first 0.9 s of the 2.2 s blink loop staggers mascots created
		// together.
		mainTimer = MathUtils.random(0, 0.9f);
	}
	
	// Offsets for the standing pose drawn by draw
	public Mascot(boolean standPose) {
		// offsets[1] places mainCharacterP and offsets[2] places character 1's mainCharacterA;
		// breathing here starts at 1 and shrinks first.
		offsets[0][0] = 0;
		offsets[0][1] = 18;
		
		offsets[1][0] = -115;
		offsets[1][1] = 100;
		
		offsets[2][0] = 200;
		offsets[2][1] = 50;
	}
	
	/**
	 * The region covers x - width/2 to x + width/2 and y - height to y, pivoting at (x, y), so
	 * scale stretches it away from the anchor: a 100-high region at 0.97 reaches y - 97.
	 */
	private void drawCentered(SpriteBatch batch, TextureRegion zone, float x, float y, float scale, float rotation) {
		batch.draw(zone, 
				x - zone.getRegionWidth()/2, 
				y - zone.getRegionHeight(), 
				zone.getRegionWidth()/2, zone.getRegionHeight(), 
				zone.getRegionWidth(), zone.getRegionHeight(), 
				scale, scale,
				rotation);
	}
	
	public void drawFrame (SpriteBatch batch, int x, int y, float delta, int character, int mood) {
		// breathScale moves 0.03 per second between 0.97 and 1, so each rise or fall lasts one
		// second before the clamp flips direction.
		if (growing) {
			breathScale += 0.03f * delta;
			if (breathScale >= 1) {
				breathScale = 1f;
				growing = false;
			}
		}
		else {
			breathScale -= 0.03f * delta;
			
			if (breathScale <= 0.97f) {
				breathScale = 0.97f;
				growing = true;
			}
		}
		
		// Drawn before the body so the body and head cover it.
		if (character == 6) {
			drawCentered(batch, 
					Assets.character6Portrait, 
					x-14, 
					y - 32 - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
					1,
					-90);
		}
		
		if (mood < 4) {
			// mainTimer loops every 2.2 s, showing head 0 for 2 s and then head 1 for 0.2 s.
			if (mainTimer < 2f) {
				drawCentered(batch, 
						Assets.characterBodies[character][0], 
						x, 
						y,
						breathScale,
						0);
				
				// The head sits at the scaled body's far edge plus the offset: character 0 with a
				// 100-high body at 0.97 puts it at (x - 5, y + 15 - 97).
				drawCentered(batch, 
						Assets.characterHeads[character][0], 
						x + offsets[character][0], 
						y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
						1,
						0);
			}
			else {
				drawCentered(batch, 
						Assets.characterBodies[character][0], 
						x, 
						y,
						breathScale,
						0);

				drawCentered(batch, 
						Assets.characterHeads[character][1], 
						x + offsets[character][0], 
						y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
						1,
						0);
			}
			
			mainTimer += delta;
			if (mainTimer > 2.2f) {
				mainTimer = 0f;
			}
		}
		else {
			// Moods 4 and 5 skip this block; any other mood of 4 or more returns here without
			// advancing either timer.
			if (! (mood == RUBBER || mood == SIDE)  ) {
				if ( mood == CALCULATE ) {
					drawCentered(batch, 
							Assets.characterBodies[character][0], 
							x, 
							y,
							breathScale,
							0);
					drawCentered(batch, 
							Assets.characterHeads[character][4], 
							x + offsets[character][0], 
							y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
							1,
							0);
				}
				return;
			}

			// sideTimer is zeroed only by reset: body 1 with head 0 until 0.3 s, body 2 with head
			// 3 until 0.6 s, then the last branch from then on. Every head is still placed by body
			// 0's height.
			if (sideTimer < 0.3f) {
				drawCentered(batch, 
						Assets.characterBodies[character][1], 
						x, 
						y,
						breathScale,
						0);
				drawCentered(batch, 
						Assets.characterHeads[character][0], 
						x + offsets[character][0], 
						y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
						1,
						0);
			}
			else if (sideTimer < 0.6f) {
				drawCentered(batch, 
						Assets.characterBodies[character][2], 
						x, 
						y,
						breathScale,
						0);
				drawCentered(batch, 
						Assets.characterHeads[character][3], 
						x + offsets[character][0], 
						y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
						1,
						0);
			}
			else {
				// Here mainTimer wraps at 1 s: head 2 for the first half, head 3 for the rest.
				if (mainTimer < 0.5f) {
					drawCentered(batch, 
							Assets.characterBodies[character][1], 
							x, 
							y,
							breathScale,
							0);
					drawCentered(batch, 
							Assets.characterHeads[character][2], 
							x + offsets[character][0], 
							y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
							1,
							0);
				}
				else {
					drawCentered(batch, 
							Assets.characterBodies[character][1], 
							x, 
							y,
							breathScale,
							0);
					drawCentered(batch,
							Assets.characterHeads[character][3], 
							x + offsets[character][0], 
							y + offsets[character][1] - Assets.characterBodies[character][0].getRegionHeight()*breathScale,
							1,
							0);
				}

				mainTimer += delta;
				if (mainTimer > 1f) {
					mainTimer = 0f;
				}
			}
			
			sideTimer += delta;
		}
	}

	public void draw (SpriteBatch batch, int x, int y, float density, int character, float delta) {
		// Slower breathing: 0.017 per second between 0.975 and 1, about 1.5 s per rise or fall.
		if (growing) {
			breathScale += 0.017f * delta;
			if (breathScale >= 1) {
				breathScale = 1f;
				growing = false;
			}
		}
		else {
			breathScale -= 0.017f * delta;
			
			if (breathScale <= 0.975f) {
				breathScale = 0.975f;
				growing = true;
			}
		}
		
		// The head is picked before the timer moves. mainTimer runs at half speed up to 2.15, a
		// 4.3 s loop with head 1 for its last 0.3 s, and character 2 uses heads 2 and 3 instead.
		int headIndex = mainTimer < 2f ? 0 : 1;
		if (character == 2) {
			headIndex = headIndex + 2;
		}
		
		mainTimer += 0.5f * delta;
		if (mainTimer > 2.15f) {
			mainTimer = 0f;
		}
		
		// Draw order sets the layering: mainCharacterP, then the body, then the head, with
		// character 1's mainCharacterA on top, placed with a fixed 50 in place of a region height.
		drawCentered(batch,
				Assets.mainCharacterP,
				x + offsets[1][0],
				y + offsets[1][1] - Assets.mainCharacterB.getRegionHeight()*breathScale,
				1,
				0);

		drawCentered(batch,
				Assets.mainCharacterB,
				x,
				y,
				breathScale,
				0);

		drawCentered(batch,
				Assets.mainCharacterHeads[headIndex],
				x + offsets[0][0],
				y + offsets[0][1] - Assets.mainCharacterB.getRegionHeight()*breathScale,
				1,
				0);
		
		if (character == 1) {
			drawCentered(batch,
					Assets.mainCharacterA,
					x + offsets[2][0],
					y + offsets[2][1] - 50*breathScale,
					1,
					0);
		}
	}

	/**
	 * breathScale and its direction carry on, and a side animation restarts from its first pose.
	 */
	public void reset() {
		this.mainTimer = 0;
		this.sideTimer = 0;
	}
}
