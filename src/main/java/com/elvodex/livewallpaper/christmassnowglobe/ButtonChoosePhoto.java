/*
 * A preference that, when clicked, asks the system for an image from external media with
 * ACTION_PICK. The result goes back to the hosting activity with request code 0.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.AttributeSet;

public class ButtonChoosePhoto extends Preference {
	Context mContext;
	
	public ButtonChoosePhoto(Context context) {
		super(context);

		mContext = context;
	}
	
	public ButtonChoosePhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	public ButtonChoosePhoto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	/**
	 * The cast requires the preference to be built with an Activity context; with any other
	 * context, onClick throws ClassCastException.
	 */
	@Override
	public void onClick() {
		// SnowGlobeSettings, the preference's context, stores the picked image's path
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) mContext).startActivityForResult(i, 0);
	}
}
