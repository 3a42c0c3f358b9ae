/*
 * Opens the settings activity beside a running wallpaper engine that draws on a HostSurface. It
 * checks that each preference reaches that engine through the shared preferences file. Count and
 * size redraw the snow, the shake box adds or removes the accelerometer listener, the background
 * button leads to the picker, and the link button starts a view intent. The photo button's picker
 * result stores a path that the engine then frames. Each test calls open first, so a visible
 * engine is listening before any setting changes. Media answers the media store query that
 * SnowGlobeSettings makes.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import static com.elvodex.livewallpaper.christmassnowglobe.HostSurface.flakes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Gallery;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowGlobeSettingsTest {
	/**
	 * JUnit builds these fields anew for each test. prefs names the same file the settings screen
	 * edits.
	 */
	SnowGlobeWallpaper service = Robolectric.setupService(SnowGlobeWallpaper.class);
	HostSurface surface = new HostSurface(320, 470);
	SnowGlobeSettings settings;
	SharedPreferences prefs = service.getSharedPreferences(SnowGlobeWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	void open() {
		// The engine is made visible first, so a later preference change draws a frame the test
		// can read at once.
		surface.engineOf(service).onVisibilityChanged(true);
		settings = Robolectric.buildActivity(SnowGlobeSettings.class).setup().get();
	}

	@Test
	public void showsEachSettingAndAChangeReachesTheRunningWallpaper() {
		ShadowSensorManager sensors = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added before open so the engine has one to register with. The
		// listener checks below depend on that registration.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.add(screen.getPreference(i).getKey());
		// Each key is also the preference name the wallpaper reads.
		assertEquals(List.of("background", "file_path", "shake", "snowfall", "snow_count", "snow_size", "more"), keys);
		ListPreference count = (ListPreference) settings.findPreference("snow_count");
		ListPreference size = (ListPreference) settings.findPreference("snow_size");
		// Defaults when nothing is stored yet: High count and Mixed Sizes, with shaking on.
		assertEquals(List.of("High", "Mixed Sizes"), List.of(count.getValue(), size.getValue()));
		assertTrue(((CheckBoxPreference) settings.findPreference("shake")).isChecked());

		size.setValue("Small");
		count.setValue("Low");
		// "Low" means 50 flakes and "Small" a 4-pixel flake. Each change redraws at once, so the
		// last frame shows both.
		assertEquals(50, flakes(surface.frame).size());
		assertEquals(List.of(4), surface.flakeWidths());

		assertTrue(sensors.hasListener(surface.engine));
		((CheckBoxPreference) settings.findPreference("shake")).setChecked(false);
		assertFalse(sensors.hasListener(surface.engine));
	}

	@Test
	public void chooseBackgroundOpensThePickerAndTheWallpaperDrawsItsChoice() {
		open();
		((ButtonChooseBackground) settings.findPreference("background")).onClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(BackgroundPickerActivity.class.getName(), intent.getComponent().getClassName());

		BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class, intent).setup().get();
		((Gallery) picker.findViewById(R.id.gallery)).setSelection(3);
		ShadowLooper.idleMainLooper();
		picker.findViewById(R.id.button_select).performClick();
		// The first draw of a frame is the background, and its top-left pixel is the tree art's
		// colour.
		assertEquals(SnowGlobeWallpaperTest.TREE_PURPLE, surface.frame.get(0).bitmap().getPixel(0, 0));
	}

	@Test
	public void moreWallpapersOpensItsLinkInTheBrowser() {
		open();
		((ButtonPreference) settings.findPreference("more")).onClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://wallpapers.example/wallpaper/index.php?LW", intent.getDataString());
	}

	/** Android's media store, as far as the picker's answer needs it: the picked image's file. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set the answer before Robolectric creates the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns follow the projection, so the one value lands in the DATA
			// column that SnowGlobeSettings reads with getString(0).
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only id 7 gets a row. Any other uri gives an empty cursor, which SnowGlobeSettings
			// treats as nothing picked.
			if (uri.getLastPathSegment().equals("7"))
				cursor.addRow(new Object[] {path});
			return cursor;
		}

		// the rest of a provider, unused
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void choosePhotoSavesThePickedImageAndTheWallpaperFramesIt() throws Exception {
		open();
		((ButtonChoosePhoto) settings.findPreference("file_path")).onClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// A 1x1 PNG of one known colour, written to the app's files directory so the wallpaper can
		// decode it.
		File photo = new File(settings.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(new int[] {0xFFFF00FF}, 1, 1, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.path = photo.getPath();
		// Registered under the media store authority, so the resolver's query for the picked uri
		// reaches Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);

		// A cancelled result comes first and must store nothing. The OK result then stores the
		// path and redraws.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.contains("file_path"));
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(photo.getPath(), prefs.getString("file_path", null));
		// The second draw is the photo. At 320x470 its rectangle is 160 by 106, centred across the
		// width from 80 to 240.
		assertEquals(0xFFFF00FF, surface.frame.get(1).bitmap().getPixel(0, 0));
		assertEquals(new Rect(80, 83, 240, 189), surface.frame.get(1).dest()); // the photo's place at 320x470
	}
}
