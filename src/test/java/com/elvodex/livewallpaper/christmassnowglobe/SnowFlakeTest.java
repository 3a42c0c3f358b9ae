/*
 * Drives one SnowFlake directly with a seeded Random, so every run repeats, on a 320x470 screen
 * unless stated. One test checks that a flake falls by its speed each update, stops on a resting
 * line near the bottom, and stays there. Another checks that continuous snow carries a flake past
 * that line and restarts it above the top. A third checks that a shaken flake re-enters from near
 * an edge until its resets run out.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class SnowFlakeTest {
	Random random = new Random(7);
	SnowFlake flake = new SnowFlake(0, random, 320, 470, 4, 4, 4);

	@Test
	public void fallsToARestingLineNearTheBottomAndStays() {
		// Portrait resting line lies in [405, 456), that is 470-65 up to 470-65+50. In landscape
		// it lies in [302, 316).
		assertTrue(flake.yRest >= 470 - 65 && flake.yRest < 470 - 65 + 51);
		SnowFlake landscape = new SnowFlake(1, random, 470, 320, 4, 4, 4);
		assertTrue(landscape.yRest >= 320 - 18 && landscape.yRest < 320 - 18 + 14);

		flake.top = 0;
		int speed = flake.speed;
		flake.update(random, 320, 470, false);
		// From top 0, one update moves the flake down by exactly its speed.
		assertEquals(speed, flake.top);
		for (int i = 0; i < 200 && flake.top < flake.yRest; i++)
			flake.update(random, 320, 470, false);
		assertEquals(0, flake.speed);
		int left = flake.left, top = flake.top;
		flake.update(random, 320, 470, false);
		// Comparing as one string shows both coordinates when the test fails.
		assertEquals(left + "," + top, flake.left + "," + flake.top);
	}

	@Test
	public void continuousSnowFallsThroughTheRestingLineAndStartsAgainAboveTheTop() {
		flake.top = flake.yRest - 1;
		int lowest = flake.top;
		// Ends at the first update where top gets smaller, the wrap, so lowest is the last
		// position before it.
		while (flake.top >= lowest) {
			lowest = flake.top;
			flake.update(random, 320, 470, true);
		}
		assertTrue(lowest > flake.yRest);
		assertEquals(-8, flake.top);
		assertTrue(flake.speed >= 4 && flake.left >= 0 && flake.left < 320);
	}

	@Test
	public void shakenFlakeComesInFromAnEdgeUntilItsResetsRunOut() {
		flake.shaking = true;
		int resets = 0;
		for (int i = 0; i < 5000 && flake.shaking; i++) {
			int before = flake.resetCount;
			flake.update(random, 320, 470, false);
			// A change in resetCount or the end of shaking counts as a reset, so the final one
			// that stops shaking is counted too, giving maxResets + 1.
			if (flake.resetCount != before || !flake.shaking) {
				resets++;
				if (flake.shaking) {
					// While still shaking, a reset places the flake outside the screen but within
					// 50 pixels of it.
					boolean offAnEdge = flake.top < 0 || flake.top >= 470 || flake.left < 0 || flake.left >= 320;
					boolean nearIt = flake.top >= -50 && flake.top < 520 && flake.left >= -50 && flake.left < 370;
					assertTrue(flake.left + "," + flake.top, offAnEdge && nearIt);
				}
			}
		}
		assertFalse(flake.shaking);
		assertEquals(flake.maxResets + 1, resets);
		// After shaking ends the flake restarts at -8, as in continuous snow.
		assertEquals(-8, flake.top);
	}
}
