/*
 * Runs the wallpaper service's engine on a HostSurface under Robolectric's native graphics and
 * checks what it draws. That covers the centred background, the photo in its frame, the fireplace
 * and glares, and snow that comes to rest near the bottom. Further tests rotate the screen, shake
 * through a shadowed accelerometer, and change the settings the engine listens to. Others switch
 * backgrounds and the art size by display size. Pixel colours come from the placeholder art named
 * in the constants, and in every test here the first draw of a frame is the background.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import static com.elvodex.livewallpaper.christmassnowglobe.HostSurface.flakes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowGlobeWallpaperTest {
	// the placeholder art's colours
	static final int NAVY = 0xFF1B2A6B, CABIN_GREEN = 0xFF1E5E2E, CAR_RED = 0xFF7A1F1F, TREE_PURPLE = 0xFF4A2370;
	static final int ORANGE_PHOTO = 0xFFFFA000, BROWN_FRAME = 0xFF8B4513, TAN_FRAME = 0xFFD2A060;
	static final int YELLOW_GLARE = 0xFFFFF59D, CYAN_GLARE = 0xFFB3E5FC;

	SnowGlobeWallpaper service = Robolectric.setupService(SnowGlobeWallpaper.class);
	HostSurface surface = new HostSurface(320, 470);
	ShadowSensorManager sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	void assertSnowAtRestNearTheBottom() {
		for (List<Float> flake : flakes(surface.frame))
			assertTrue("flake at " + flake, flake.get(1) >= 470 * 0.86f);
	}

	@Test
	public void drawsTheSceneWhileShownAndTheSnowComesToRest() {
		// onCreateEngine's result is only type-checked. The drawing engine comes from engineOf,
		// whose holder is the surface.
		assertTrue(service.onCreateEngine() instanceof SnowGlobeWallpaper.WeatherEngine);
		WallpaperService.Engine engine = surface.engineOf(service);
		engine.onVisibilityChanged(true);
		assertTrue(surface.settle() < 3000);
		assertSnowAtRestNearTheBottom();

		// the background centred (854 art on 320x470); the photo in its frame, the fireplace and glares show
		List<HostSurface.Draw> frame = surface.frame;
		// 854-pixel art centred on 320x470 gives left (320-854)/2 = -267 and top (470-854)/2 =
		// -192.
		assertEquals(List.of(NAVY, -267f, -192f),
				List.of(frame.get(0).bitmap().getPixel(0, 0), frame.get(0).left(), frame.get(0).top()));
		assertEquals(List.of(NAVY, ORANGE_PHOTO, BROWN_FRAME, YELLOW_GLARE, CYAN_GLARE), List.of(surface.pixel(5, 300),
				surface.pixel(160, 136), surface.pixel(20, 150), surface.pixel(63, 40), surface.pixel(230, 40)));
		// 200 flakes is the High default, and mixed sizes draws all three widths.
		assertEquals(200, flakes(frame).size());
		assertEquals(List.of(4, 8, 12), surface.flakeWidths()); // mixed sizes

		// While hidden, the looper runs but no frame is drawn. After showing again, ten steps give
		// 11 frames: one drawn at once on becoming visible, then one per step.
		engine.onVisibilityChanged(false);
		int frames = surface.frames;
		HostSurface.run(10);
		assertEquals(frames, surface.frames);
		engine.onVisibilityChanged(true);
		HostSurface.run(10);
		assertEquals(frames + 11, surface.frames);
	}

	@Test
	public void rotationPicksTheFrameAndPhotoPlaceForTheNewSizeAndStirsTheSnow() {
		WallpaperService.Engine engine = surface.engineOf(service);
		engine.onVisibilityChanged(true);
		surface.settle();

		// The display is rotated and resized before the surface and onSurfaceChanged, so the
		// engine sees the landscape size.
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setRotation(Surface.ROTATION_90);
		display.setWidth(470);
		display.setHeight(320);
		surface.resize(470, 320);
		engine.onSurfaceChanged(null, 0, 470, 320);

		// In landscape the photo sits to the right, 144 by 106 at (166, 64), in the tan frame.
		assertEquals(new Rect(166, 64, 310, 170), surface.frame.get(1).dest());
		assertEquals(List.of(ORANGE_PHOTO, TAN_FRAME), List.of(surface.pixel(238, 117), surface.pixel(114, 100)));
		HostSurface.run(1);
		// One frame after rotation the flakes have moved again, so rotation stirs the settled
		// snow.
		assertNotEquals(flakes(surface.previous), flakes(surface.frame));
	}

	void accelerometerReads(float value) throws InterruptedException {
		// This is real time, not looper time, because the engine times readings by the clock.
		Thread.sleep(120); // the engine takes at most one reading each 100 ms
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {value, value, value}).build());
	}

	/** Android's SystemSensorManager, which refuses a listener already registered for the sensor. */
	@Implements(className = "android.hardware.SystemSensorManager")
	public static class AndroidSensorManager extends ShadowSensorManager {
		@Implementation
		@Override
		protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
			// Registering a listener already held for this sensor returns false, as on a device.
			return !hasListener(listener, sensor) && super.registerListener(listener, sensor, rate);
		}
	}

	@Test
	@Config(shadows = AndroidSensorManager.class)
	public void shakingSetsTheSnowFlyingUntilItSettlesAgain() throws InterruptedException {
		sensors.addSensor(accelerometer);
		WallpaperService.Engine engine = surface.engineOf(service);
		engine.onVisibilityChanged(true);
		surface.settle();

		accelerometerReads(9.8f);
		// 9.8 to 11.8 on each axis is a change of 2 per axis, 6 in all, which is too small to
		// count as a shake.
		accelerometerReads(11.8f); // 6 in 120 ms or more: 500 at most, under SHAKE_THRESHOLD
		HostSurface.run(2);
		assertEquals(flakes(surface.previous), flakes(surface.frame));

		// 40 on every axis is far past the threshold, so the flakes move in the next frames.
		accelerometerReads(40f);
		HostSurface.run(2);
		assertNotEquals(flakes(surface.previous), flakes(surface.frame));
		assertTrue(surface.settle() < 3000);
		assertSnowAtRestNearTheBottom();
	}

	@Test
	public void settingsPickFlakeCountAndSize() {
		SharedPreferences prefs = service.getSharedPreferences(SnowGlobeWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// The engine is never made visible here, yet each commit draws a frame, because the test
		// reads the frame right after it.
		surface.engineOf(service);
		String[] counts = {"Low", "Medium", "High", "Very High"};
		int[] flakeCounts = {50, 100, 200, 400};
		for (int i = 0; i < counts.length; i++) {
			prefs.edit().putString("snow_count", counts[i]).commit();
			assertEquals(flakeCounts[i], flakes(surface.frame).size());
		}
		String[] sizes = {"Small", "Medium", "Large", "Unknown"};
		// An unknown size falls back to 12, the same as Large.
		int[] widths = {4, 8, 12, 12};
		for (int i = 0; i < sizes.length; i++) {
			prefs.edit().putString("snow_size", sizes[i]).commit();
			assertEquals(List.of(widths[i]), surface.flakeWidths());
		}

		// once Android has destroyed the engine, a setting changed later neither draws nor listens to the sensor
		surface.engine.onSurfaceDestroyed(null);
		surface.engine.onDestroy();
		int frames = surface.frames;
		prefs.edit().putString("snow_count", "Low").commit();
		assertEquals(frames, surface.frames);
		assertFalse(sensors.hasListener(surface.engine));
	}

	@Test
	public void artFollowsTheBackgroundAndTheScreenSize() {
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(600);
		display.setHeight(1024);
		SharedPreferences prefs = service.getSharedPreferences(SnowGlobeWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		surface.engineOf(service);
		int[] colours = {NAVY, CABIN_GREEN, CAR_RED, TREE_PURPLE};
		int[] draws = {205, 203, 203, 203}; // the photo and fireplace with Background 1 only
		for (int i = 0; i < 4; i++) {
			prefs.edit().putString("background", "Background " + (i + 1)).commit();
			HostSurface.Draw background = surface.frame.get(0);
			// On 600x1024 the engine picks the 1024-wide art: left (600-1024)/2 = -212, top
			// (1024-1024)/2 = 0.
			assertEquals(List.of(1024, colours[i], -212f, 0f, draws[i]), List.of(background.bitmap().getWidth(),
					background.bitmap().getPixel(0, 0), background.left(), background.top(), surface.frame.size()));
		}
		prefs.edit().putString("background", "Background 1").putString("file_path", "/no/such/photo.png").commit();
		assertEquals(204, surface.frame.size()); // a photo that can't be read is left out

		// the 1024 art needs both sides at least 600
		display.setWidth(1024);
		display.setHeight(599);
		HostSurface wide = new HostSurface(1024, 599);
		wide.engineOf(service).onVisibilityChanged(true);
		// At 1024x599 the height is under 600, so the 854 art is used: left (1024-854)/2 = 85, top
		// (599-854)/2 = -127 by integer division. The second draw is 854 wide as well.
		assertEquals(List.of(854, 85f, -127f, 854), List.of(wide.frame.get(0).bitmap().getWidth(),
				wide.frame.get(0).left(), wide.frame.get(0).top(), wide.frame.get(1).bitmap().getWidth()));
	}
}
