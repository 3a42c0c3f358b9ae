/*
 * A settings-screen preference that starts BackgroundPickerActivity when clicked, using the
 * context it was built with.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class ButtonChooseBackground extends Preference {
	/**
	 * Every constructor stores this so that onClick can launch the picker from the same context.
	 */
	Context mContext;
	
	public ButtonChooseBackground(Context context) {
		super(context);

		mContext = context;
	}
	
	public ButtonChooseBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	public ButtonChooseBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	@Override
	public void onClick() {
        	Intent i = new Intent(mContext, BackgroundPickerActivity.class);
        	mContext.startActivity(i);
	}
}
