/*
 * Checks the background picker from start to end. Its gallery holds the four backgrounds in order,
 * and clicking an item shows it in the large image. The select button then saves that choice to
 * the wallpaper's preferences and closes the picker. Each drawable is matched by the resource id
 * that Robolectric records when it was created.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Gallery;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerActivityTest {

	@Test
	public void showsTheFourBackgroundsAndSelectSavesTheChosenOne() {
		BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class).setup().get();
		Gallery gallery = picker.findViewById(R.id.gallery);
		int[] backgrounds = {R.drawable.background_with_fireplace_854x854, R.drawable.background_cabin_854x854,
				R.drawable.background_car_854x854, R.drawable.background_tree_854x854};
		assertEquals(4, gallery.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			ImageView item = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			assertEquals(backgrounds[i], shadowOf(item.getDrawable()).getCreatedFromResId());
		}

		// Position 2 is the third item, so the saved name is "Background 3": gallery positions
		// count from 0 but names count from 1.
		gallery.performItemClick(null, 2, 2);
		ImageView large = picker.findViewById(R.id.image_view);
		assertEquals(R.drawable.background_car_854x854, shadowOf(large.getDrawable()).getCreatedFromResId());
		picker.findViewById(R.id.button_select).performClick();
		assertEquals("Background 3", picker.getSharedPreferences(SnowGlobeWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString("background", null));
		// Finishing shows the picker closes itself once the choice is saved.
		assertTrue(picker.isFinishing());
	}
}
