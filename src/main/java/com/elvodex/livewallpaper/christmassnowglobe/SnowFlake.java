/*
 * Models one snowflake's position and motion: the constructor scatters it at random, update
 * advances it one frame, and reset respawns it. Two modes share the fields. While shaking, it
 * flies straight by xMove and yMove until it leaves the screen. Otherwise it falls by speed, sways
 * sideways above yRest and stops there unless snow is on. Nothing in the class sets shaking to
 * true, so shaking mode begins only when a caller sets that public field.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import java.util.Random;

public class SnowFlake {
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;

	public boolean visible = true;

	/**
	 * Sway direction: while true, bounceOffset decreases; while false, it increases.
	 */
	public boolean bouncingUpward = true;

	public boolean shaking = false;

	/**
	 * Copy of the snow flag from the latest update; when true, the flake does not stop at yRest.
	 */
	public boolean alwaysSnowing = false;

	public int id = 0;

	/** The current x value of the snowflake. */
	public int left = 0;

	/** The current y value of the snowflake. */
	public int top = 0;

	/** The amount to move the x value. */
	public int xMove = 0;

	/** The amount to move the y value. */
	public int yMove = 0;

	/** The width of the snowflake. */
	public int width = 0;

	/** The height of the snowflake. */
	public int height = 0;

	/** The speed of the snowflake. */
	public int speed = 0;

	/** Count of the number of updates so far. */
	public int frameCount = 0;
	
	/**
	 * The image type of the snowflake (TYPE_0, TYPE_1 or TYPE_2).
	 */
	public int type = 0;
	
	/** The offset amount for bouncing. */
	public int bounceOffset = 0;
	
	public int maxRightLeft = 4;

	/**
	 * The amount to modify the bounce. Smaller = less bounce,
	 * larger = more bounce.
	 */
	public int bounceModifier = 3;

	/** count of the number of times this snowflake has been reset. */
	public int resetCount = 0;

	/**
	 * The maximum number of times that a snowflake may be reset to a shaking state.
	 * (after this, the snowflake will fall normally).
	 */
	public int maxResets = 0;
	/** The y position that the snowflake will rest. */
	public int yRest = 0;
	
	/**
	 * The base speed for this particular snowflake.
	 */
	public int speedModifier = 0;

	public SnowFlake(int idValue, Random randomGen, int sWidth, int sHeight, int width, int height, int speed) {		
		int leftRight = 0;
		
		id = idValue;

		// sWidth and sHeight must be large enough that every nextInt bound below is positive,
		// since Random.nextInt rejects a bound of zero or less.
		left = randomGen.nextInt(sWidth);
		top = randomGen.nextInt(sHeight);
		// maxResets falls in 5..19. The yRest band that follows gives 688..775 for an 800 px tall
		// portrait screen (800 - 112 plus 0..87), and 452..473 for a 480 px tall landscape screen
		// (480 - 28 plus 0..21).
		maxResets = randomGen.nextInt(15) + 5;

		// Resting line lies in a band near the bottom of the screen.
		if (sHeight > sWidth)
			yRest = (sHeight - ((int)(sHeight * 0.14f))) + randomGen.nextInt(((int)(sHeight * 0.11f)));
		else
			yRest = (sHeight - ((int)(sHeight * 0.059f))) + randomGen.nextInt(((int)(sHeight * 0.046f)));
	
		leftRight = randomGen.nextInt(2);
		
		if (leftRight == 0) {
			// Horizontal shake velocity is -30..-11 leftward or 10..29 rightward, so it is never
			// near zero.
			xMove = randomGen.nextInt(20) - 30;
		} else {
			xMove = randomGen.nextInt(20) + 10;
		}

		leftRight = randomGen.nextInt(2);
	
		if (leftRight == 0) {
			// Vertical shake velocity is -30..-11 or -10..9, so upward motion is favoured.
			yMove = randomGen.nextInt(20) - 30;
		} else {
			yMove = randomGen.nextInt(20) - 10;
		}

		// The type roll also sets the starting sway direction: only TYPE_1 starts with
		// bouncingUpward false.
		leftRight = randomGen.nextInt(3);

		if (leftRight == TYPE_0) {
			type = TYPE_0;
			bouncingUpward = true;
		} else if (leftRight == TYPE_1)	{
			type = TYPE_1;
			bouncingUpward = false;
		} else	{
			type = TYPE_2;
			bouncingUpward = true;
		}

		this.width = width;
		this.height = height;
		// Adds a random 0..5 to the base speed, which speedModifier keeps so reset can apply it
		// again. bounceOffset starts in -3..2.
		this.speed = randomGen.nextInt(6) + speed;
		this.speedModifier = speed;
		bounceOffset = randomGen.nextInt(6) - 3;
	}

	/**
	 * Move the position of the snowflake.
	 *
	 * @param randomGen The random number generator.
	 * @param sWidth The width of the screen for this wallpaper.
	 * @param sHeight The height of the screen for this wallpaper.
	 * @param snow Whether the snowflake keeps falling past its resting position.
	 */
	public void update(Random randomGen, int sWidth, int sHeight, boolean snow) {
		frameCount++;
		alwaysSnowing = snow;

		// Each time a shaking flake fully leaves the screen it is recycled. Once it has been
		// recycled more than maxResets times, shaking is cleared before reset runs, so that last
		// reset places it above the top to fall normally.
		if (shaking) {
			left += xMove;
			top += yMove;

			if (top + height < 0 || top > sHeight ||
				left + width < 0 || left > sWidth)
			{
				resetCount++;

				if (resetCount > maxResets) {
					resetCount = 0;
					shaking = false;
				}

				reset(randomGen, sWidth, sHeight, speedModifier);
			}
		} else {
			top += speed;

			// Sways only above the resting line. bounceOffset changes by one on every second
			// frame, is added to left on every frame, and turns around past ±bounceModifier. With
			// bounceModifier 3, an offset of 2 moving upward steps down to -4, flips, climbs to 4
			// and flips again.
			if (top < yRest) {
				if (bouncingUpward) {
					if ((frameCount % 2) == 0)
						bounceOffset--;

					left += bounceOffset;

					if (bounceOffset < -bounceModifier) {
						bouncingUpward = false;
					}
				} else {
					if ((frameCount % 2) == 0)
						bounceOffset++;

					left += bounceOffset;

					if (bounceOffset > bounceModifier) {
						bouncingUpward = true;
					}
				}

			}

			// Landing sets speed to zero, so the flake stays on its resting line until reset
			// assigns a new speed, even if snow is later turned on.
			if (top >= yRest && !alwaysSnowing)
				speed = 0;

			// yRest is always less than sHeight, so only flakes that keep moving past yRest get
			// here and respawn.
			if (top >= sHeight)
				reset(randomGen, sWidth, sHeight, speedModifier);
		}
	}

	/** 
	 * Reset the position of a snowflake randomly: just off a random screen edge
	 * while shaking, otherwise above the top of the screen.
	 *
	 * @param randomGen The random number generator.
	 * @param sWidth The width of the screen for this wallpaper.
	 * @param sHeight The height of the screen for this wallpaper.
	 * @param speedModifier The base speed for the snowflake.
	 */	
	public void reset(Random randomGen, int sWidth, int sHeight, int speedModifier) {
		int location = 0;	

		if (shaking){			
			int leftRight = randomGen.nextInt(2);
		
			if (leftRight == 0) {
				xMove = randomGen.nextInt(20) - 30;
			} else {
				xMove = randomGen.nextInt(20) + 10;
			}

			leftRight = randomGen.nextInt(2);
		
			if (leftRight == 0)
				yMove = randomGen.nextInt(20) - 30;
			else
				yMove = randomGen.nextInt(20) - 10;

			// A shaking respawn picks one of four edges and places the flake up to 50 px outside
			// it, with 25 px of slack beyond each end along the edge, using the freshly rolled
			// xMove and yMove.
			location = randomGen.nextInt(4);		
			
			if (location == 0) {
				// Top
				left = (randomGen.nextInt(sWidth + 50) - 25);
				top = randomGen.nextInt(50) - 50;
			} else if (location == 1) {
				// Bottom
				left = (randomGen.nextInt(sWidth + 50) - 25);
				top = randomGen.nextInt(50) + sHeight;
			} else if (location == 2) {
				// Left
				left = randomGen.nextInt(50) - 50;
				top = randomGen.nextInt(sHeight + 50) - 25;    
			} else {
				// Right
				left = randomGen.nextInt(50) + sWidth;
				top = randomGen.nextInt(sHeight + 50) - 25;
			}
		} else {
			left = randomGen.nextInt(sWidth);
			// A normal respawn starts two flake widths above the top edge, so the flake enters
			// from out of view.
			top = 0 - (width * 2);
		}	

		if (sHeight > sWidth)
			yRest = (sHeight - ((int)(sHeight * 0.14f))) + randomGen.nextInt(((int)(sHeight * 0.11f)));
		else
			yRest = (sHeight - ((int)(sHeight * 0.059f))) + randomGen.nextInt(((int)(sHeight * 0.046f)));
		
		// frameCount, resetCount, maxResets and bouncingUpward keep their values; speed,
		// bounceOffset and type are rolled as in the constructor.
		this.speedModifier = speedModifier;
		
		speed = randomGen.nextInt(6) + speedModifier;
		bounceOffset = randomGen.nextInt(6) - 3;

		int leftRight = randomGen.nextInt(3);
		
		if (leftRight == TYPE_0)
			type = TYPE_0;
		else if (leftRight == TYPE_1)	
			type = TYPE_1;
		else	
			type = TYPE_2;
	}
}
