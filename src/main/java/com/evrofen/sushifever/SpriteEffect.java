/*
 * Runs one of the particle effects numbered 1 to 29. The constructor allocates only the parallel
 * per-particle arrays that the chosen type uses and seeds them, mostly with MathUtils.random. draw
 * is called once per frame and takes the same branch to move the particles by velocity times
 * delta, fade, grow or respawn them, render them with regions from Assets, and return true once a
 * one-shot effect is spent. moveTo changes the anchor in originX and originY, and the angle used
 * by type 21, between calls to draw. The arrays and the done flag are the state shared by the
 * constructor and draw, and their meaning changes from type to type. Each branch that switches to
 * additive blending restores GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA before it leaves.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Particle effect of one of several numbered types. draw returns true once a finite effect has ended.
 */
public class SpriteEffect {
	/**
	 * Selects the branch used in both the constructor and draw. A value outside 1 to 29
	 * allocates nothing, and draw then draws nothing and returns false.
	 */
	private int type;
	/**
	 * Number of particles, and the length of the per-particle arrays for every type except 6. Type
	 * 6 allocates one-element arrays and uses count as the number of ray pairs drawn around the
	 * origin.
	 */
	private int count;
	/**
	 * Parallel per-particle arrays indexed by particle number, whose meaning depends on the type.
	 * In types 4 and 28, rotations holds the scale a pulse grows to and velocityX rises by 50 at
	 * each turn of the pulse. extras holds whatever scratch value a type needs: the fall distance
	 * in type 1, the respawn tally in type 3, the ray spacing in type 6, the phases in type 23 and
	 * the horizontal squash in types 27 and 29.
	 */
	private float[] xs, ys, scales, alphas, rotations, velocityX, velocityY, extras;
	/**
	 * Direction of the squash cycle in types 27 and 29: 0 while extras falls toward 0, and 1 while
	 * it climbs back to 1.
	 */
	private int[] flips;
	/**
	 * Anchor point. It is the target (x2, y2) for types 1 and 5, x2 with y for type 25, and
	 * otherwise the constructor's x and y. moveTo can change it later, and the types that read it
	 * during draw follow the change.
	 */
	private int originX, originY;
	/**
	 * Flag that is either 0 or 1. Type 5 sets it to 1 when its head reaches the target. In type 21
	 * a value of 1 stops respawning and skips particles that have faded out.
	 */
	private int done;
	/**
	 * Set by moveTo and copied into rotations when type 21 respawns a particle.
	 */
	private float startAngle;

	/**
	 * MathUtils.random(int, int) includes both bounds, so random(3, 10) / 10 gives 0.3 to 1.0 in
	 * steps of 0.1. x2 and y2 are the target point for types 1 and 5 and a velocity bias for type
	 * 3. x2 is a fixed angle for type 22 and the anchor x for type 25, and many types ignore them.
	 * count must not be negative. Types 5, 7, 8 and 16 write slot 0, types 11 to 13 write slots 0
	 * and 1, and type 23 works on the last four slots, so these need at least 1, 2 and 4
	 * particles.
	 */
	public SpriteEffect(int x, int y, int x2, int y2, int count, int type) {
		this.type = type;
		if (type == 1) {
			// Particles start scattered within 50 of (x, y) at alpha 0 and travel to the level y2.
			// Every one shares velocityX = x - x2, the full sideways shift that draw has applied
			// by the end of the fall. extras holds the vertical distance |y - y2|. Below 350 the
			// speed is scaled by it, so a 175 drop gets 0.5 × 200..300 = 100..150 per second,
			// while drops of 350 or more get 200 to 350.
			this.count = count;
			scales = new float[count];
			alphas = new float[count];
			xs = new float[count];
			ys = new float[count];
			extras = new float[count];
			originX = x2;
			originY = y2;
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-50, 50);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-50, 50);
				alphas[i] = 0;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(1, 4) / 10;
				velocityX[i] = x - x2;
				extras[i] = Math.abs(y - y2);
				if (extras[i] < 350) {
					velocityY[i] = extras[i] / 350 * com.badlogic.gdx.math.MathUtils.random(200, 300);
				} else
					velocityY[i] = com.badlogic.gdx.math.MathUtils.random(200, 350);
			}
		} else if (type == 2) {
			// Short puff: particles within 10 of (x, y), scale 0.1 to 0.3, alpha 0.7 to 0.9 and a
			// random drift of up to 80 per second on each axis.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(1, 3) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
			}
		} else if (type == 3) {
			// x2 and y2 are added to each random velocity, so they push the whole burst one way
			// rather than mark a point. extras[0] starts at 0 and is the respawn tally that draw
			// reads and increments.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x;
			originY = y;
			extras = new float[1];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
				// The starting rotation also serves as a timer in draw, because fading begins only
				// once it passes 200.
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 250);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(1, 10) / 10;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-200, 200) + x2;
				velocityY[i] = y2 + com.badlogic.gdx.math.MathUtils.random(-200, 200);
			}
		} else if (type == 4) {
			// Twinkles scattered within 200 of the origin, each starting invisible at scale 0.
			// rotations holds the scale the pulse grows to, from 0.3 to 1.0. velocityX starts at 0
			// to 100. velocityY stays 0, so the skip test in draw never fires for this type.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x;
			originY = y;
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-200, 200);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-200, 200);
				scales[i] = 0;
				rotations[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
				alphas[i] = 0;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(0, 100);
			}
		} else if (type == 5) {
			// Slot 0 is the head, starting at (x, y) at full size and opacity. (x2, y2) becomes
			// the origin it travels to.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x2;
			originY = y2;
			velocityX = new float[count];
			velocityY = new float[count];
			xs[0] = x;
			ys[0] = y;
			scales[0] = 1;
			alphas[0] = 1;
			rotations[0] = com.badlogic.gdx.math.MathUtils.random(0, 180);

			// The velocity is 1.2 times the displacement per second, so the head arrives in 1 /
			// 1.2, about 0.83 s, whatever the distance. For example, from (100, 100) to (400, 100)
			// it moves at 360 per second.
			velocityX[0] = (x2 - x) * 1.2f;
			velocityY[0] = (y2 - y) * 1.2f;
			// Trail particles start on the head with a spread of up to 300 per second and alpha
			// 0.3 to 1.5. Values above 1 keep a particle fully opaque until it has faded below 1.
			for (int i = 1; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 7) / 10;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-300, 300);
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-300, 300);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 15) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 180);
			}

		} else if (type == 6) {
			// Ray burst around (x, y) whose whole state sits in slot 0. extras[0] = 45 is the
			// angle step between rays, rotations[0] starts at 0 and scales[0] grows from 0.4.
			this.count = count;
			xs = new float[1];
			ys = new float[1];
			scales = new float[1];
			rotations = new float[1];
			alphas = new float[1];
			originX = x;
			originY = y;
			extras = new float[1];
			extras[0] = 45;
			alphas[0] = 0.6f;
			scales[0] = 0.4f;
		} else if (type == 7 || type == 16) {
			// Slot 0 is a core that starts tiny at scale 0.1. The other slots are sparks within 10
			// of (x, y). Their alpha of 1.0 to 1.5, fading at 0.5 per second, keeps them fully
			// opaque for up to a second.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			xs[0] = x;
			ys[0] = y;
			scales[0] = 0.1f;
			alphas[0] = 1;
			for (int i = 1; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 6) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(10, 15) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
			}
		} else if (type == 8) {
			// Spray: sparks start within 30 of (x, y) with vertical velocity -140 to -50. draw
			// raises this by 150 per second, so each spark reverses direction after roughly 0.33
			// to 0.93 s.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			xs[0] = x;
			ys[0] = y;
			scales[0] = 0.1f;
			alphas[0] = 1;
			for (int i = 1; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-30, 30);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-30, 30);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(15, 20) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-140, -50);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-40, 40);
			}
		} else if (type == 9 || type == 10) {
			// Expanding puff with no rotation. In draw the alpha of 1.0 to 1.5 also multiplies the
			// drawn size.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(10, 15) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
			}
		} else if (type == 11 || type == 12 || type == 13) {
			// Slot 0 is a timer: its scale starts at 2 and draw lowers it to 1 before anything
			// else happens. Slot 1 holds the ray burst, starting at scale 0 and alpha 1. Slots
			// from 2 on are the sparks.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			xs[0] = x;
			ys[0] = y;
			scales[0] = 2;
			alphas[0] = 0;
			originX = x;
			originY = y;
			alphas[1] = 1;
			scales[1] = 0;
			for (int i = 2; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 12) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(12, 18) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
			}
		} else if (type == 14) {
			// Continuous coloured fountain at (x, y). Particles start on the point with a drift of
			// up to 50 per second, and draw puts each back there when it fades out.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x;
			originY = y;
			extras = new float[1];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 5) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 250);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(1, 10) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-50, 50);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-50, 50);
			}
		} else if (type == 15) {
			// Ignores x and y. Particles are scattered over a fixed field from -50 to 770 across
			// and -20 to 650 vertically, and drift sideways at 5 to 40 per second. A coin flip
			// from random(0, 1) picks the direction.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = com.badlogic.gdx.math.MathUtils.random(-50, 770);
				ys[i] = com.badlogic.gdx.math.MathUtils.random(-20, 650);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(5, 40);
				if (com.badlogic.gdx.math.MathUtils.random(0, 1) == 1)
					velocityX[i] *= -1;
			}
		} else if (type == 17) {
			// Particles get a speed of 150 to 200 on each axis, each with its own random sign, so
			// they fly off diagonally.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			extras = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(9, 12) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(11, 13) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(150, 200);
				if (com.badlogic.gdx.math.MathUtils.random(0, 1) == 1)
					velocityY[i] *= -1;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(150, 200);
				if (com.badlogic.gdx.math.MathUtils.random(0, 1) == 1)
					velocityX[i] *= -1;
				extras[i] = com.badlogic.gdx.math.MathUtils.random(0, 2);
			}
		} else if (type == 18) {
			// Steady flame: particles leave the origin at 180 to 200 per second along x, with a
			// vertical spread of up to 40.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			originX = x;
			originY = y;
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 10) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-40, 40);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(180, 200);
			}
		} else if (type == 19) {
			// Vertical velocity is always negative, from -5 to -150, with a sideways spread of up
			// to 120.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-10, 10);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 10) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
				velocityY[i] = -com.badlogic.gdx.math.MathUtils.random(5, 150);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-120, 120);
			}
		} else if (type == 20) {
			// Smaller and slower: particles start within 5 of (x, y) at scale 0.2 to 0.3 with a
			// drift of up to 30 per second.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-5, 5);
				ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-5, 5);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 3) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-30, 30);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-30, 30);
			}
		} else if (type == 21) {
			// Positions are offsets from the origin and begin at zero. Every particle starts at
			// alpha 0 with scale 0.2 to 1.0 and a speed of 130 to 150 along x, so draw respawns
			// each one at a different moment.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			originX = x;
			originY = y;
			for (int i = 0; i < count; i++) {
				xs[i] = 0;
				ys[i] = 0;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 10) / 10;
				alphas[i] = 0;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-150, 150);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(130, 150);
			}
		} else if (type == 22) {
			// Every particle gets rotation x2, so here x2 carries an angle in degrees, not a
			// position. Positions start as zero offsets from the origin and move outward at 10 to
			// 200 per second along x.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			originX = x;
			originY = y;
			for (int i = 0; i < count; i++) {
				xs[i] = 0;
				ys[i] = 0;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(1, 5) / 10;
				rotations[i] = x2;
				alphas[i] = 1;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(10, 200);
			}
		} else if (type == 23) {
			// extras holds four phase slots, one for each of the last four particles, all starting
			// in phase 0. The first 30 percent of slots get the larger scale of 0.2 to 0.6 and the
			// rest 0 to 0.2. Both groups start within 12 of (x, y) and drift at up to 20 per
			// second.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			velocityX = new float[count];
			velocityY = new float[count];
			rotations = new float[count];
			extras = new float[4];
			originX = x;
			originY = y;
			for (int i = 0; i < count; i++) {
				if (i < count * 0.3f) {
					xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-12, 12);
					ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-12, 12);
					scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 6) / 10;
					rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
					alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
					velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-20, 20);
					velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-20, 20);
				} else {
					xs[i] = x + com.badlogic.gdx.math.MathUtils.random(-12, 12);
					ys[i] = y + com.badlogic.gdx.math.MathUtils.random(-12, 12);
					scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(0, 2) / 10;
					rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
					alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
					velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-20, 20);
					velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-20, 20);
				}
				// The last four slots always start at alpha 1 and are driven by the phase loop in
				// draw, not by the general loop.
				if (i >= count - 4)
					alphas[i] = 1;
			}
		} else if (type == 24) {
			// Rings on the origin with staggered sizes. Slot i starts at scale i × 0.008, so with
			// 50 slots the scales run from 0 to 0.392, which spreads their restarts over time.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			rotations = new float[count];
			originX = x;
			originY = y;
			for (int i = 0; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = i * 0.008f;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = 0.8f;
			}
		} else if (type == 25) {
			// All particles start at (x, y) at full size and opacity. originX takes x2 and originY
			// takes y.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			alphas = new float[count];
			rotations = new float[count];

			velocityX = new float[count];
			velocityY = new float[count];
			originX = x2;
			originY = y;
			for (int i = 0; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = 1;
				alphas[i] = 1;
				// Slots 0 to 2 lift almost straight, with vertical speeds from (1 - i / 10 × 1.3)
				// × 240 of 240, 208.8 and 177.6. The other slots scatter at up to 100 across and
				// -250 to 150 vertically.
				if (i > 2) {
					velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
					velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-250, 150);
				} else {
					velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-30, 30);
					velocityY[i] = (1 - (float) i / 10 * 1.3f) * 240;
				}
			}
		} else if (type == 26) {
			// One-shot burst from (x, y): full alpha, scale 0.2 to 0.3 and a speed of up to 200
			// per second on each axis. The rotation of 0 to 250 decides how soon draw starts
			// fading each particle.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x;
			originY = y;
			extras = new float[1];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = x;
				ys[i] = y;
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 3) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 250);
				alphas[i] = 1;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-200, 200);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-200, 200);
			}
		} else if (type == 27) {
			// Confetti over a fixed field, ignoring the arguments. Pieces start between 50 and
			// 1230 across and between -400 and -80 vertically. Each has a horizontal squash factor
			// of 0 to 1 in extras and its direction in flips.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			extras = new float[count];
			flips = new int[count];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = com.badlogic.gdx.math.MathUtils.random(50, 1230);
				ys[i] = com.badlogic.gdx.math.MathUtils.random(-400, -80);
				extras[i] = (float) com.badlogic.gdx.math.MathUtils.random(0, 10) / 10;
				flips[i] = com.badlogic.gdx.math.MathUtils.random(0, 1);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				// velocityY is always positive, so ys only grows until draw recycles the piece
				// past 830.
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(50, 200);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-50, 50);
			}
		} else if (type == 28) {
			// Same pulse scheme as type 4, but positions are offsets within 100 of the origin.
			// velocityY starts at 0 and draw counts recycles in it.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			originX = x;
			originY = y;
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
				ys[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
				scales[i] = 0;
				rotations[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
				alphas[i] = 0;
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(0, 100);
			}
		} else if (type == 29) {
			// Set up like type 27 with smaller scales of 0.3 to 0.7. The field runs 0 to 1280
			// across and -200 to 820 vertically, so many particles start already in view.
			this.count = count;
			xs = new float[count];
			ys = new float[count];
			scales = new float[count];
			rotations = new float[count];
			alphas = new float[count];
			extras = new float[count];
			flips = new int[count];
			velocityX = new float[count];
			velocityY = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = com.badlogic.gdx.math.MathUtils.random(0, 1280);
				ys[i] = com.badlogic.gdx.math.MathUtils.random(-200, 820);
				extras[i] = (float) com.badlogic.gdx.math.MathUtils.random(0, 10) / 10;
				flips[i] = com.badlogic.gdx.math.MathUtils.random(0, 1);
				scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 7) / 10;
				rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
				alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				velocityY[i] = com.badlogic.gdx.math.MathUtils.random(40, 160);
				velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-80, 80);
			}
		}
	}

	/**
	 * scale is used for both axes, so particles drawn here scale uniformly. Types 27 and 29 call
	 * draw directly so one axis can be squashed.
	 */
	private void drawRegion(SpriteBatch spriteBatch, TextureRegion region, float x, float y, float scale, float rotation) {
		// Places the region's centre at (x, y) and rotates about that centre. getRegionWidth
		// returns an int, so half of an odd size rounds down; a width of 33 gives an offset of 16.
		spriteBatch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), scale, scale,
				rotation);
	}

	/**
	 * Every rate is multiplied by delta, and the comments below give rates per second, taking
	 * delta in seconds. The one exception is the per-frame fade in type 23. This method calls
	 * SpriteBatch.draw, so it must run between begin and end. Types 4, 6, 11 to 13, 15, 18, 21,
	 * 27, 28 and 29 always return false.
	 */
	public boolean draw(SpriteBatch spriteBatch, float delta) {
		if (type == 1) {
			// deleteOK stays true only if every particle already sits exactly on originY, so the
			// effect ends on the frame after the last one lands.
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				// Sideways motion is bunched at the end of the fall. At the start the ratio is
				// about 0, so drawX is about xs. With 400 total and 200 left, 0.5^8 is about 0.004. On
				// arrival the ratio is 1, so drawX = xs - velocityX.
				float drawX = xs[i] - velocityX[i] * (float) Math.pow((extras[i] - (ys[i] - originY)) / extras[i], 8);
				// Stops drawX from passing originX in the direction of travel, since the jitter can
				// make the subtraction overshoot.
				if (drawX < originX && velocityX[i] > 0 || drawX > originX && velocityX[i] < 0)
					drawX = originX;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[0], drawX, ys[i], scales[i], 0);
				// A particle fades in at 2 per second while ys is more than 50 past originY.
				// Otherwise it fades out at 3 per second once drawX is within 60 of originX, so it
				// vanishes as it reaches the target.
				if (alphas[i] < 1 && ys[i] - originY > 50) {
					alphas[i] += delta * 2;
					if (alphas[i] > 1)
						alphas[i] = 1;
				} else if (Math.abs(drawX - originX) < 60) {
					alphas[i] -= delta * 3;
					if (alphas[i] < 0)
						alphas[i] = 0;
				}
				// Movement stops once ys equals originY exactly, which the clamp below ensures on
				// arrival.
				if (ys[i] != originY) {
					ys[i] -= velocityY[i] * delta;
					// Within 150 of the target, speeds above 50 drop by 100 per second, which
					// slows the landing.
					if (ys[i] - originY < 150 && velocityY[i] > 50) {
						velocityY[i] -= delta * 100;
					}
					if (ys[i] < originY)
						ys[i] = originY;
					deleteOK = false;
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
			if (deleteOK)
				return true;
		} else if (type == 2) {
			// A particle is retired once its alpha or scale goes negative. From alpha 0.9 at 0.5
			// per second that takes 1.8 s, and a scale of 0.1 shrinking at 0.15 per second reaches
			// zero after about 0.67 s.
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0 || scales[i] < 0)
					continue;
				if (alphas[i] < 1)
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] -= 0.15f * delta;
				alphas[i] -= 0.5f * delta;
				rotations[i] += 100 * delta;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteOK = false;
			}
			if (deleteOK)
				return true;
		} else if (type == 3) {
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				// Tint by index, with the tests in this order so that multiples of 5 win over
				// other factors. i = 0 and 10 are pale cyan, 4 and 8 blue, 6 and 9 red, 2 green,
				// and other odd indices white.
				if (i % 5 == 0)
					spriteBatch.setColor(0.4f, 1, 1, alphas[i]);
				else if (i % 4 == 0)
					spriteBatch.setColor(0.4f, 0.4f, 1, alphas[i]);
				else if (i % 3 == 0)
					spriteBatch.setColor(1, 0.4f, 0.4f, alphas[i]);
				else if (i % 2 == 0)
					spriteBatch.setColor(0.4f, 1, 0.4f, alphas[i]);
				else
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], rotations[i]);
				// A particle at exactly alpha 0 is still drawn, but it no longer moves or keeps
				// the effect alive. A negative alpha is skipped entirely.
				if (alphas[i] > 0) {
					xs[i] += velocityX[i] * delta;
					ys[i] += velocityY[i] * delta;
					// Rotation grows by 200 per second, and fading at 1.5 per second waits until
					// it passes 200. A particle that started at rotation 50 therefore keeps its
					// alpha for 0.75 s.
					if (rotations[i] > 200)
						alphas[i] -= 1.5f * delta;
					rotations[i] += 200 * delta;
					// A spent particle respawns at the origin while the tally in extras[0] is
					// below three times count, so 10 particles allow 30 respawns. After that,
					// spent particles stay put and the effect ends once every alpha is 0 or below.
					if (alphas[i] <= 0 && extras[0] < count * 3) {
						extras[0]++;
						xs[i] = originX;
						ys[i] = originY;
						scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 10) / 10;
						rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 90);
						alphas[i] = 1;
						velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-400, 400);
						velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-400, 400);
					}
					deleteOK = false;
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
			if (deleteOK)
				return true;
		} else if (type == 4) {
			for (int i = 0; i < count; i++) {
				if (velocityY[i] > 50)
					continue;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], 0);
				// Pulse: the particle grows at 0.8 per second toward the target in rotations while
				// fading in. The target then becomes 0.1 and the particle shrinks back. Below
				// scale 0.3 its alpha follows scale / 0.3, so 0.15 gives 0.5.
				if (scales[i] < rotations[i]) {
					scales[i] += delta * 0.8f;
					if (alphas[i] < 1) {
						alphas[i] += delta * 1.5f;
						if (alphas[i] > 1)
							alphas[i] = 1;
					}
					if (scales[i] >= rotations[i]) {
						scales[i] = rotations[i];
						rotations[i] = 0.1f;
						// velocityX starts at 0 or more. After this +50 and the one at the end of
						// the shrink it is at least 100, so the particle always moves to a new
						// spot after a single pulse.
						velocityX[i] += 50;
					}
				} else if (scales[i] > rotations[i]) {
					scales[i] -= delta * 0.8f;
					if (scales[i] < 0.3f) {
						alphas[i] = scales[i] / 0.3f;
					}
					if (scales[i] <= rotations[i]) {
						alphas[i] = 0;
						scales[i] = rotations[i];
						rotations[i] = 1;
						velocityX[i] += 50;
						if (velocityX[i] >= 100) {
							alphas[i] = 0;
							scales[i] = 0;
							// Reset for the next pulse at a fresh position within 200 of the
							// current origin, with a new target of 0.5 to 1.0.
							rotations[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
							velocityX[i] = 0;
							xs[i] = originX + com.badlogic.gdx.math.MathUtils.random(-200, 200);
							ys[i] = originY + com.badlogic.gdx.math.MathUtils.random(-200, 200);
						}
					}
				}
				spriteBatch.setColor(1, 1, 1, 1);

			}
		} else if (type == 5) {
			// deleteMain becomes true only after the head has faded out. Any trail particle still
			// above alpha 0 in that frame sets it back to false.
			boolean deleteMain = false;

			spriteBatch.setColor(1, 1, 1, alphas[0]);
			drawRegion(spriteBatch, Assets.particles[1], xs[0], ys[0], scales[0], rotations[0]);
			xs[0] += velocityX[0] * delta;
			// Each axis is clamped at the target separately. An axis with zero velocity already
			// equals the target, so the arrival test below can still hold.
			if (velocityX[0] > 0 && xs[0] > originX)
				xs[0] = originX;
			else if (velocityX[0] < 0 && xs[0] < originX)
				xs[0] = originX;
			ys[0] += velocityY[0] * delta;
			if (velocityY[0] > 0 && ys[0] > originY)
				ys[0] = originY;
			else if (velocityY[0] < 0 && ys[0] < originY)
				ys[0] = originY;
			if (xs[0] == originX && ys[0] == originY) {
				// The head fades at 2.5 per second from arrival, which takes 0.4 s from alpha 1.
				// done records the arrival.
				alphas[0] -= 2.5f * delta;
				if (done == 0) {
					done = 1;
				}

				if (alphas[0] <= 0) {
					alphas[0] = 0;
					deleteMain = true;
				}
			}
			rotations[0] += 300 * delta;

			// Trail particles keep moving and spinning even at alpha 0, because the position
			// update sits outside the alpha test.
			for (int i = 1; i < count; i++) {
				if (alphas[i] > 1)
					spriteBatch.setColor(1, 1, 1, 1);
				else
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], rotations[i]);
				if (alphas[i] > 0) {
					alphas[i] -= delta * 1;

					if (alphas[i] <= 0) {
						alphas[i] = 0;
						// respawn trail particles at the head while it is still moving
						if (xs[0] != originX || ys[0] != originY) {
							alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(8, 15) / 10;
							xs[i] = xs[0];
							ys[i] = ys[0];
							scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 7) / 10;
							velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
							velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
							rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 180);
						}
					}
					deleteMain = false;
				}

				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				rotations[i] += delta * 100;
			}

			spriteBatch.setColor(1, 1, 1, 1);

			if (deleteMain)
				return true;
		} else if (type == 6) {
			// Additive blending. Each pass draws two rays pivoting on the middle of their left
			// edge at the origin, one at +rotation and one at -rotation, offset by i × 45 degrees.
			// With count 8 the pairs cover a full circle, and odd-numbered rays are drawn at 80
			// percent size.
			spriteBatch.setColor(1, 1, 1, alphas[0]);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			for (int i = 0; i < count; i++) {
				if (i % 2 == 0) {
					spriteBatch.draw(Assets.particles[2], originX, originY - Assets.particles[2].getRegionHeight() / 2, 0, Assets.particles[2].getRegionHeight() / 2, Assets.particles[2]
							.getRegionWidth(), Assets.particles[2].getRegionHeight(), scales[0], scales[0], rotations[0] + i * extras[0]);
					spriteBatch.draw(Assets.particles[2], originX, originY - Assets.particles[2].getRegionHeight() / 2, 0, Assets.particles[2].getRegionHeight() / 2, Assets.particles[2]
							.getRegionWidth(), Assets.particles[2].getRegionHeight(), scales[0], scales[0], -rotations[0] + i * extras[0]);
				} else {
					spriteBatch.draw(Assets.particles[2], originX, originY - Assets.particles[2].getRegionHeight() / 2, 0, Assets.particles[2].getRegionHeight() / 2, Assets.particles[2]
							.getRegionWidth(), Assets.particles[2].getRegionHeight(), scales[0] * 0.8f, scales[0] * 0.8f, rotations[0] + i * extras[0]);
					spriteBatch.draw(Assets.particles[2], originX, originY - Assets.particles[2].getRegionHeight() / 2, 0, Assets.particles[2].getRegionHeight() / 2, Assets.particles[2]
							.getRegionWidth(), Assets.particles[2].getRegionHeight(), scales[0] * 0.8f, scales[0] * 0.8f, -rotations[0] + i * extras[0]);
				}
			}
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			rotations[0] += delta * 100;
			// The scale grows at 0.5 per second from 0.4 and stops at exactly 1 after about 1.2 s.
			if (scales[0] + delta * 0.5f < 1f)
				scales[0] += delta * 0.5f;
			else
				scales[0] = 1;
			spriteBatch.setColor(1, 1, 1, 1);
		} else if (type == 7) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			spriteBatch.setColor(1, 1, 1, alphas[0]);
			drawRegion(spriteBatch, Assets.particles[4], xs[0], ys[0], scales[0], rotations[0]);
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// The core grows at 2.5 per second from 0.1, reaching 1 after 0.36 s, and spins at 300
			// degrees per second. From then on it fades at 1 per second.
			scales[0] += 2.5f * delta;
			rotations[0] += 300 * delta;
			// deleteMain becomes true once the core is full size, but any spark whose alpha is
			// still 0 or more clears it again. The effect ends when every spark has gone negative;
			// sparks take 2 to 3 s, longer than the core's 1 s fade.
			boolean deleteMain = false;
			if (scales[0] > 1) {
				scales[0] = 1;
				alphas[0] -= 1 * delta;
				if (alphas[0] <= 0) {
					alphas[0] = 0;
				}
				deleteMain = true;
			}
			for (int i = 1; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				// Alpha is only applied below 1. At 1 or more, the white reset left by the
				// previous particle is used.
				if (alphas[i] < 1) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}

				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], rotations[i]);

				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				alphas[i] -= delta * 0.5f;
				rotations[i] += 100 * delta;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteMain = false;
			}

			if (deleteMain)
				return true;
		} else if (type == 16) {
			// Same timeline as type 7, with Assets.particles[0] as the core.
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			spriteBatch.setColor(1, 1, 1, alphas[0]);
			drawRegion(spriteBatch, Assets.particles[0], xs[0], ys[0], scales[0], rotations[0]);
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			scales[0] += 2.5f * delta;
			rotations[0] += 300 * delta;
			boolean deleteMain = false;
			if (scales[0] > 1) {
				scales[0] = 1;
				alphas[0] -= 1 * delta;
				if (alphas[0] <= 0) {
					alphas[0] = 0;
				}
				deleteMain = true;
			}
			for (int i = 1; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				if (alphas[i] < 1) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}

				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], rotations[i]);

				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				alphas[i] -= delta * 0.5f;
				rotations[i] += 100 * delta;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteMain = false;
			}

			if (deleteMain)
				return true;
		} else if (type == 8) {
			// Vertical speed rises by 150 per second and each particle fades at 0.5 per second.
			// Sparks starting at alpha 1.5 to 2.0 last 3 to 4 s, and the effect ends once every
			// alpha is negative.
			boolean deleteMain = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				if (alphas[i] < 1) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				velocityY[i] += 150 * delta;
				alphas[i] -= delta * 0.5f;
				rotations[i] += 50 * delta;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteMain = false;
			}

			if (deleteMain)
				return true;
		} else if (type == 9 || type == 10) {
			boolean deleteMain = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				if (alphas[i] < 1) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}
				// Type 9 uses Assets.particles[5] and type 10 Assets.particles[6]. Multiplying
				// scale by alpha ties the drawn size to the fade: scale 0.6 at alpha 1.5 is drawn
				// at 0.9, and at alpha 0.5 at 0.3.
				drawRegion(spriteBatch, Assets.particles[type - 4], xs[i], ys[i], scales[i] * alphas[i], 0);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				alphas[i] -= delta * 0.5f;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteMain = false;
			}

			if (deleteMain)
				return true;
		} else if (type == 11 || type == 12 || type == 13) {
			// The rays start only once the slot-0 timer has reached 1. That is tested before this
			// frame's update, so they appear the frame after the sound.
			if (scales[0] == 1) {
				// burst of eight rays turning both ways around the origin
				if (alphas[1] > 0 || scales[1] != 1) {
					spriteBatch.setColor(1, 1, 1, alphas[1]);
					for (int i = 0; i < 8; i++) {
						spriteBatch.draw(Assets.particles[3], originX, originY - Assets.particles[3].getRegionHeight() / 2, 0, Assets.particles[3].getRegionHeight() / 2, Assets.particles[3]
								.getRegionWidth(), Assets.particles[3].getRegionHeight(), scales[1], scales[1], rotations[1] + i * 45);
						spriteBatch.draw(Assets.particles[3], originX, originY - Assets.particles[3].getRegionHeight() / 2, 0, Assets.particles[3].getRegionHeight() / 2, Assets.particles[3]
								.getRegionWidth(), Assets.particles[3].getRegionHeight(), scales[1], scales[1], -rotations[1] + i * 45);
					}
					rotations[1] += delta * 100;
					// The rays grow at 0.8 per second and reach full size after 1.25 s. They then
					// fade at 0.7 per second and snap to 0 once another step would leave 0.1 or
					// less.
					if (scales[1] + delta * 0.8f < 1) {
						scales[1] += delta * 0.8f;
					} else {
						scales[1] = 1;
						if (alphas[1] - delta * 0.7f > 0.1f) {
							alphas[1] -= delta * 0.7f;
						} else {
							alphas[1] = 0;
						}
					}
					spriteBatch.setColor(1, 1, 1, 1);
				}
			}
			spriteBatch.setColor(1, 1, 1, alphas[0]);
			spriteBatch.setColor(1, 1, 1, 1);
			if (alphas[0] < 1) {
				alphas[0] += delta * 3;
				if (alphas[0] >= 1)
					alphas[0] = 1;
			}
			// The timer drops at 1.5 per second from 2 and reaches 1 after about 0.67 s. The sound
			// plays on that frame only, because afterwards scales[0] equals 1 and this branch is
			// skipped. The sparks update only after the timer has finished.
			if (scales[0] != 1) {
				scales[0] -= delta * 1.5f;
				if (scales[0] <= 1) {
					scales[0] = 1;
					SoundManager.playSound(7);
				}
			} else {
				for (int i = 2; i < count; i++) {
					if (alphas[i] < 0)
						continue;
					if (alphas[i] < 1) {
						spriteBatch.setColor(1, 1, 1, alphas[i]);
					}
					// The drawn scale is alpha times scale, so the sparks shrink as they fade.
					drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], alphas[i] * scales[i], rotations[i]);

					xs[i] += velocityX[i] * delta;
					ys[i] += velocityY[i] * delta;
					alphas[i] -= delta * 0.5f;
					rotations[i] += delta * 100;
					spriteBatch.setColor(1, 1, 1, 1);
				}
			}
		} else if (type == 14) {
			// Every particle respawns at the origin when its alpha reaches 0, and deleteOK is
			// cleared for each one, so this branch returns true only when count is 0.
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (i % 5 == 0)
					spriteBatch.setColor(0.4f, 1, 1, alphas[i]);
				else if (i % 4 == 0)
					spriteBatch.setColor(0.4f, 0.4f, 1, alphas[i]);
				else if (i % 3 == 0)
					spriteBatch.setColor(1, 0.4f, 0.4f, alphas[i]);
				else if (i % 2 == 0)
					spriteBatch.setColor(0.4f, 1, 0.4f, alphas[i]);
				else
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[1], xs[i], ys[i], scales[i], rotations[i]);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				alphas[i] -= delta * 0.5f;
				rotations[i] += 200 * delta;
				if (alphas[i] <= 0) {
					xs[i] = originX;
					ys[i] = originY;
					scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(2, 5) / 10;
					rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 90);
					alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
					velocityY[i] = com.badlogic.gdx.math.MathUtils.random(-50, 50);
					velocityX[i] = com.badlogic.gdx.math.MathUtils.random(-50, 50);
				}
				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			if (deleteOK)
				return true;
		} else if (type == 15) {
			for (int i = 0; i < count; i++) {
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				xs[i] += velocityX[i] * delta;
				// Wraps particles that leave the band from -300 to 1020. One moving right
				// re-enters on the left at -290 to -200, and one moving left re-enters on the
				// right at 920 to 1010, each at a new height.
				if (xs[i] < -300 || xs[i] > 1020) {
					if (velocityX[i] > 0)
						xs[i] = com.badlogic.gdx.math.MathUtils.random(-290, -200);
					else
						xs[i] = com.badlogic.gdx.math.MathUtils.random(920, 1010);
					ys[i] = com.badlogic.gdx.math.MathUtils.random(-20, 650);
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
		} else if (type == 17) {
			// Particles move, grow at 1 per second and spin only while alpha is above 1. Starting
			// at 1.1 to 1.3 and fading at 0.5 per second, each flies for 0.2 to 0.6 s. It then
			// holds still for the 2 s it takes to fade from 1 to below 0.
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				if (alphas[i] < 1) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}
				if (alphas[i] > 1) {
					xs[i] += velocityX[i] * delta;
					ys[i] += velocityY[i] * delta;
					scales[i] += 1 * delta;
					rotations[i] += 150 * delta;
				}
				alphas[i] -= delta * 0.5f;
				spriteBatch.setColor(1, 1, 1, 1);
				deleteOK = false;
			}
			if (deleteOK)
				return true;
		} else if (type == 18) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			for (int i = 0; i < count; i++) {
				// Orange tint under additive blending. Each particle grows at 1 per second and,
				// once past 0.9, fades at 1.5 per second. At 0 or below it restarts near the
				// origin at scale 0.3 to 0.5 and keeps its old velocity, so the flame follows
				// moveTo.
				spriteBatch.setColor(1, 0.41f, 0.22f, alphas[i]);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] += 1 * delta;
				if (scales[i] > 0.9) {
					alphas[i] -= delta * 1.5f;
					if (alphas[i] <= 0) {
						xs[i] = originX + com.badlogic.gdx.math.MathUtils.random(-10, 10);
						ys[i] = originY + com.badlogic.gdx.math.MathUtils.random(-8, 8);
						scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 5) / 10;
						rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
						alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
					}
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} else if (type == 19) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			boolean deleteOK = true;
			// A particle fades at 1.5 per second once its scale, growing at 1 per second, passes
			// 1.5; from scale 0.2 that takes 1.3 s. Faded particles are skipped, and the branch
			// returns true once none is above 0.
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				spriteBatch.setColor(1, 0.21f, 0.12f, alphas[i]);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] += 1 * delta;
				if (scales[i] > 1.5f)
					alphas[i] -= delta * 1.5f;
				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (deleteOK)
				return true;
		} else if (type == 20) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			boolean deleteOK = true;
			// Same as type 19 but the fade starts past scale 0.6, so a particle at scale 0.2
			// starts fading after 0.4 s.
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				spriteBatch.setColor(1, 0.21f, 0.12f, alphas[i]);
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] += 1 * delta;
				if (scales[i] > 0.6f)
					alphas[i] -= delta * 1.5f;
				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (deleteOK)
				return true;
		} else if (type == 21) {
			for (int i = 0; i < count; i++) {
				// Slots below count × 0.2 are dark smoke drawn with normal blending. Additive
				// blending starts at the slot where i equals count × 0.2, such as i = 2 for a
				// count of 10.
				if (i == count * 0.2f) {
					spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				}
				// xs and ys are offsets, so moveTo can move the whole effect. All particles
				// start at alpha 0 with scattered scales, so first appearance is staggered by how
				// soon each passes its fade threshold and respawns.
				if (alphas[i] <= 0 && done == 1)
					continue;
				if (alphas[i] > 0) {
					if (i < count * 0.2f) {
						spriteBatch.setColor(0.1f, 0.05f, 0, alphas[i] * 0.4f);
					} else {
						spriteBatch.setColor(1, 0.41f, 0.22f, alphas[i]);
					}
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] += 1.5f * delta;
				// Smoke fades at 3 per second once past scale 0.7, and the rest once past 0.5,
				// with both growing at 1.5 per second. A flame slot that starts at scale 0.2 first
				// respawns 0.2 s in. One that starts at 0.6 respawns on the first frame, because
				// its alpha of 0 is already spent.
				if (i < count * 0.2f) {
					if (scales[i] > 0.7f) {
						alphas[i] -= 3 * delta;
						if (alphas[i] <= 0 && done == 0) {
							xs[i] = 0;
							ys[i] = 0;
							// A respawn restarts the particle at a zero offset with the angle last
							// given to moveTo, and keeps its velocity.
							rotations[i] = startAngle;
							scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 5) / 10;
							alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
						}
					}
				} else if (scales[i] > 0.5f) {
					alphas[i] -= 3 * delta;
					if (alphas[i] <= 0 && done == 0) {
						xs[i] = 0;
						ys[i] = 0;
						rotations[i] = startAngle;
						scales[i] = (float) com.badlogic.gdx.math.MathUtils.random(3, 5) / 10;
						alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
					}
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} else if (type == 22) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				if (alphas[i] > 0) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
					// The corner is placed at originX + xs + 20 and the draw origin at (-20 - xs,
					// h/2), so the pivot lands at (originX, originY + ys). The fixed angle
					// therefore rotates each particle's distance xs + 20 around the effect's x
					// origin.
					spriteBatch.draw(Assets.particles[0], xs[i] + 20 + originX, ys[i] + originY - Assets.particles[0].getRegionHeight() / 2, -20 - xs[i], Assets.particles[0]
							.getRegionHeight() / 2, Assets.particles[0].getRegionWidth(), Assets.particles[0].getRegionHeight(), scales[i], scales[i], rotations[i]);
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				scales[i] += 1.5f * delta;
				// Particles fade at 4 per second once their scale, growing at 1.5 per second,
				// passes 0.2. The branch returns true when every alpha is 0 or below.
				if (scales[i] > 0.2f)
					alphas[i] -= 4 * delta;

				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (deleteOK)
				return true;
		} else if (type == 23) {
			boolean deleteOK = true;
			// the last four particles each step through grow, shrink and fade phases kept in extras
			for (int i = count - 4; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				// extras is indexed from the end, so the last slot uses extras[0] and slot count -
				// 4 uses extras[3]. Phase 0 moves at double speed and grows at 0.3 per second
				// until 0.4. Phase 1 moves at normal speed and shrinks until 0.3. Phase 2 fades.
				if (extras[count - i - 1] == 0) {
					xs[i] += velocityX[i] * 2 * delta;
					ys[i] += velocityY[i] * 2 * delta;
					scales[i] += 0.3f * delta;
					if (scales[i] >= 0.4f) {
						extras[count - i - 1] = 1;
					}

				} else if (extras[count - i - 1] == 1) {
					xs[i] += velocityX[i] * delta;
					ys[i] += velocityY[i] * delta;
					scales[i] -= 0.3f * delta;
					if (scales[i] < 0.3f) {
						scales[i] = 0.3f;
						extras[count - i - 1] = 2;
					}
				} else if (extras[count - i - 1] == 2) {
					// This fade is per frame, not per second: at 0.02 a frame it takes 50 frames
					// from alpha 1.
					alphas[i] -= 0.02f;
				}
				deleteOK = false;
			}
			// Below count × 0.3 the smoke grows at 0.3 per second and fades at 1 per second past
			// 0.8. The other slots grow at 0.6 per second and fade past 0.5.
			for (int i = 0; i < count - 4; i++) {
				// Additive blending starts at the slot where i equals count × 0.3; the smoke
				// before it uses normal blending.
				if (i == count * 0.3f) {
					spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				}
				if (alphas[i] <= 0)
					continue;
				if (i < count * 0.3f) {
					spriteBatch.setColor(0.1f, 0.05f, 0, alphas[i] * 0.6f);
				} else {
					spriteBatch.setColor(1, 0.21f, 0.12f, alphas[i]);
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				if (i < count * 0.3f) {
					scales[i] += 0.3f * delta;
					if (scales[i] > 0.8f)
						alphas[i] -= 1 * delta;
				} else {
					scales[i] += 0.6f * delta;
					if (scales[i] > 0.5f)
						alphas[i] -= 1 * delta;
				}
				deleteOK = false;
			}

			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			spriteBatch.setColor(1, 1, 1, 1);
			if (deleteOK)
				return true;
		} else if (type == 24) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				if (alphas[i] > 0) {
					spriteBatch.setColor(1, 1, 1, alphas[i]);
				}
				// Each ring shrinks at 0.2 per second and, below 0.1, also fades at 2 per second.
				// Once alpha or scale reaches 0 it restarts at the origin at scale 0.2 and alpha
				// 0.8. The 0.4 s fade from 0.8 ends at about scale 0.02. Slot 0 starts at 0 and
				// restarts on the first frame.
				scales[i] -= delta * 0.2f;
				if (scales[i] < 0.1f) {
					alphas[i] -= delta * 2;
					if (alphas[i] <= 0 || scales[i] <= 0) {
						xs[i] = originX;
						ys[i] = originY;
						scales[i] = 0.2f;
						alphas[i] = 0.8f;
					}
				}
				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (deleteOK)
				return true;
		} else if (type == 25) {
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				// Below 640 a particle moves and its vertical speed grows by 170 per second, so
				// every particle eventually reaches 640. From there it stops and fades at 0.8 per
				// second, which takes 1.25 s from alpha 1.
				if (ys[i] < 640) {
					ys[i] += velocityY[i] * delta;
					xs[i] += velocityX[i] * delta;
					velocityY[i] += 170 * delta;
				} else {
					alphas[i] -= 0.8f * delta;
				}

				deleteOK = false;
			}
			spriteBatch.setColor(1, 1, 1, 1);
			if (deleteOK)
				return true;
		} else if (type == 26) {
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			boolean deleteOK = true;
			for (int i = 0; i < count; i++) {
				if (alphas[i] < 0)
					continue;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				drawRegion(spriteBatch, Assets.particles[0], xs[i], ys[i], scales[i], rotations[i]);
				// Rotation grows by 100 per second, and fading at 1.5 per second begins once it
				// passes 100. A particle starting at 40 keeps full alpha for 0.6 s, then fades out
				// in about 0.67 s; there are no respawns.
				if (alphas[i] > 0) {
					xs[i] += velocityX[i] * delta;
					ys[i] += velocityY[i] * delta;
					if (rotations[i] > 100)
						alphas[i] -= 1.5f * delta;
					rotations[i] += 100 * delta;
					deleteOK = false;
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (deleteOK)
				return true;
		} else if (type == 27) {
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				// Five tints cycle with i % 5, and two confetti regions alternate with i % 2.
				if (i % 5 == 0)
					spriteBatch.setColor(1, 0.4f, 0.4f, alphas[i]);
				else if (i % 5 == 1)
					spriteBatch.setColor(0.4f, 1f, 0.4f, alphas[i]);
				else if (i % 5 == 2)
					spriteBatch.setColor(0.65f, 0.35f, 1f, alphas[i]);
				else if (i % 5 == 3)
					spriteBatch.setColor(1f, 1f, 0.4f, alphas[i]);
				else if (i % 5 == 4)
					spriteBatch.setColor(0.4f, 1f, 1f, alphas[i]);
				// Unlike drawRegion, (xs, ys) is the lower-left corner here, with rotation about
				// the region's centre. Only the x scale is multiplied by extras.
				spriteBatch.draw(Assets.confetti[i % 2], xs[i], ys[i], Assets.confetti[i % 2].getRegionWidth() / 2, Assets.confetti[i % 2].getRegionHeight() / 2, Assets.confetti[i % 2]
						.getRegionWidth(), Assets.confetti[i % 2].getRegionHeight(), extras[i] * scales[i], scales[i], rotations[i]);
				// horizontal scale swings between 0 and 1 so the piece seems to flip
				if (flips[i] == 0) {
					extras[i] -= delta * 1;
					if (extras[i] <= 0) {
						extras[i] = 0;
						flips[i] = 1;
					}
				} else {
					extras[i] += delta * 1;
					if (extras[i] >= 1) {
						extras[i] = 1;
						flips[i] = 0;
					}
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				rotations[i] += 50 * delta;
				// Rotation grows by 50 per second and doubles as a lifetime. Past 600 the piece
				// fades at 0.3 per second, so one starting at 100 begins fading after 10 s.
				if (rotations[i] > 600)
					alphas[i] -= 0.3f * delta;
				// A piece that has faded or passed 830 is recycled at 100 to 1180 across and -250
				// to -100 vertically. It keeps its velocity, scale and squash state.
				if (alphas[i] < 0 || ys[i] > 830) {
					xs[i] = com.badlogic.gdx.math.MathUtils.random(100, 1180);
					ys[i] = com.badlogic.gdx.math.MathUtils.random(-250, -100);
					rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
					alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
		} else if (type == 28) {
			for (int i = 0; i < count; i++) {
				// velocityY counts recycles in steps of 10. After the sixth recycle it is 60 and
				// the particle is skipped from then on, so each particle pulses at six spots in
				// turn.
				if (velocityY[i] > 50)
					continue;
				spriteBatch.setColor(1, 1, 1, alphas[i]);
				// xs and ys are offsets from the origin here, so moveTo moves live particles
				// too.
				drawRegion(spriteBatch, Assets.particles[1], originX + xs[i], originY + ys[i], scales[i], 0);
				if (scales[i] < rotations[i]) {
					scales[i] += delta * 0.8f;
					if (alphas[i] < 1) {
						alphas[i] += delta * 1.5f;
						if (alphas[i] > 1)
							alphas[i] = 1;
					}
					if (scales[i] >= rotations[i]) {
						scales[i] = rotations[i];
						rotations[i] = 0.1f;
						velocityX[i] += 50;
					}
				} else if (scales[i] > rotations[i]) {
					scales[i] -= delta * 0.8f;
					if (scales[i] < 0.3f) {
						alphas[i] = scales[i] / 0.3f;
					}
					if (scales[i] <= rotations[i]) {
						alphas[i] = 0;
						scales[i] = rotations[i];
						rotations[i] = 1;
						velocityX[i] += 50;
						if (velocityX[i] >= 100) {
							velocityY[i] += 10;
							alphas[i] = 0;
							scales[i] = 0;
							rotations[i] = (float) com.badlogic.gdx.math.MathUtils.random(5, 10) / 10;
							velocityX[i] = 0;
							xs[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
							ys[i] = com.badlogic.gdx.math.MathUtils.random(-100, 100);
						}
					}
				}
				spriteBatch.setColor(1, 1, 1, 1);
			}
		} else if (type == 29) {
			for (int i = 0; i < count; i++) {
				if (alphas[i] <= 0)
					continue;
				// Three pink tints cycle with i % 3. The rest matches type 27, using
				// Assets.particles[3] and recycling across 0 to 1280.
				if (i % 3 == 0)
					spriteBatch.setColor(0.97f, 0.54f, 0.6f, alphas[i]);
				else if (i % 3 == 1)
					spriteBatch.setColor(0.97f, 0.45f, 0.5f, alphas[i]);
				else if (i % 3 == 2)
					spriteBatch.setColor(0.97f, 0.54f, 0.7f, alphas[i]);
				spriteBatch.draw(Assets.particles[3], xs[i], ys[i], Assets.particles[3].getRegionWidth() / 2, Assets.particles[3].getRegionHeight() / 2, Assets.particles[3].getRegionWidth(), Assets.particles[3]
						.getRegionHeight(), extras[i] * scales[i], scales[i], rotations[i]);
				if (flips[i] == 0) {
					extras[i] -= delta * 1;
					if (extras[i] <= 0) {
						extras[i] = 0;
						flips[i] = 1;
					}
				} else {
					extras[i] += delta * 1;
					if (extras[i] >= 1) {
						extras[i] = 1;
						flips[i] = 0;
					}
				}
				xs[i] += velocityX[i] * delta;
				ys[i] += velocityY[i] * delta;
				rotations[i] += 50 * delta;
				if (rotations[i] > 600)
					alphas[i] -= 0.3f * delta;
				if (alphas[i] < 0 || ys[i] > 830) {
					xs[i] = com.badlogic.gdx.math.MathUtils.random(0, 1280);
					ys[i] = com.badlogic.gdx.math.MathUtils.random(-250, -100);
					rotations[i] = com.badlogic.gdx.math.MathUtils.random(0, 360);
					alphas[i] = (float) com.badlogic.gdx.math.MathUtils.random(7, 9) / 10;
				}
			}
			spriteBatch.setColor(1, 1, 1, 1);
		}
		// Reached by each branch that has not finished, and by any type outside 1 to 29.
		return false;
	}

	/**
	 * Sets the anchor that draw reads for the types that use or respawn at originX and originY. A
	 * 0 argument leaves that coordinate unchanged, so the anchor cannot move to x = 0 or y = 0.
	 * The angle is stored on every call.
	 */
	public void moveTo(int x, int y, float angle) {
		if (x != 0)
			originX = x;
		if (y != 0)
			originY = y;
		startAngle = angle;
	}

}
