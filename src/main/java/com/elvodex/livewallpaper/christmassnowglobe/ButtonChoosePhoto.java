package com.elvodex.livewallpaper.christmassnowglobe;

import android.content.Context;
import android.preference.Preference;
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
	
	@Override
	public void onClick() {
	}
}
