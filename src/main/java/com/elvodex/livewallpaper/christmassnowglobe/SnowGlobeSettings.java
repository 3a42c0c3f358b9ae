/*
 * Shows the wallpaper's preference screen over the shared preferences file that SnowGlobeWallpaper
 * listens to. It also stores the file path of an image chosen in the system picker under
 * "file_path", where the wallpaper reads it.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

/**
 * The wallpaper's settings screen, opened by the wallpaper chooser. Its preferences are kept in
 * the file that SnowGlobeWallpaper reads.
 */
public class SnowGlobeSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must run before addPreferencesFromResource so the preferences read and write this
		// file, not the activity's default one.
		getPreferenceManager().setSharedPreferencesName(SnowGlobeWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.weather_setting);
	}

	//the image picker started by ButtonChoosePhoto answers here
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no data, leaves the stored path unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;

		// The DATA column holds the picked image's file path. Only the first row is used, and an
		// empty cursor stores nothing.
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			getPreferenceManager().getSharedPreferences().edit()
				.putString("file_path", cursor.getString(0)).commit();
		}
		cursor.close();
	}
}
