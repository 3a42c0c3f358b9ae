/*
 * A preference that, when clicked, hands a fixed web address to the system as an ACTION_VIEW
 * intent, so that whichever app handles web links opens it.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ButtonPreference extends Preference {
	Context mContext;
	
	public ButtonPreference(Context context) {
		super(context);

		mContext = context;
	}
	
	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	@Override
	public void onClick() {
		// If no installed app can handle the link, startActivity throws ActivityNotFoundException.
		String url = "http://wallpapers.example/wallpaper/index.php?LW";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		mContext.startActivity(i);
	}
}
