/*
 * Lets the user pick one of four bundled background images and saves the choice to shared
 * preferences. The inner adapter fills a Gallery with thumbnails of mImageIds. Selecting or
 * tapping a thumbnail shows it in mImageView and records its index in mCurrentBg. The select
 * button turns that index into a "Background N" string, commits it under the "background" key and
 * closes the activity.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

public class BackgroundPickerActivity extends Activity {
	public static final String SHARED_PREFS_NAME = "weather_settings";
	
	/**
	 * Gallery position of the image last selected or tapped; it starts at 0 to match the first
	 * image, which is shown before any selection event.
	 */
	int mCurrentBg = 0;
	
	int mScreenWidth = 0;
	int mScreenHeight = 0;
	
	Button mButton;
	
	ImageView mImageView;
	
	Gallery mGallery;

	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	
	/**
	 * Order matters: gallery position i is both the index here and the label "Background i+1" that
	 * the select button stores.
	 */
	Integer[] mImageIds = {
		R.drawable.background_with_fireplace_854x854,		
		R.drawable.background_cabin_854x854,
        	R.drawable.background_car_854x854,
        	R.drawable.background_tree_854x854
    	};	    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery_layout);
		// Runs before the adapter is set, because getView sizes each thumbnail from mScreenHeight.
		setScreenDimensions();
		
		mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		mEditor = mPrefs.edit();
		
		mGallery = findViewById(R.id.gallery);
		mImageView = findViewById(R.id.image_view);
		
		mButton = findViewById(R.id.button_select);	

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Maps the index to a 1-based label; for example, the third thumbnail (index 2)
				// stores "Background 3". Any other index writes nothing, but the activity still
				// finishes.
				switch (mCurrentBg) {
					case 0:
						mEditor.putString("background", "Background 1");
						mEditor.commit();
						
						break;
					case 1:
						mEditor.putString("background", "Background 2");
						mEditor.commit();
						
						break;
					case 2:
						mEditor.putString("background", "Background 3");
						mEditor.commit();
						
						break;
					case 3:
						mEditor.putString("background", "Background 4");
						mEditor.commit();
						
						break;
				}
	
				finish();
			}
        	});

		mImageView.setImageResource(mImageIds[0]);

		mGallery.setAdapter(new AddImgAdp(getApplicationContext()));

		mGallery.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> aView, View v, int i, long l) {
						mImageView.setImageResource(mImageIds[i]);
						mCurrentBg = i;
					}

					@Override
					public void onNothingSelected(AdapterView<?> aView) {

					}
				}
		);

		// Taps are handled as well as selection changes; both paths set the same preview and
		// index.
		mGallery.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> aView, View v, int i, long l) {
					
					mImageView.setImageResource(mImageIds[i]);
					mCurrentBg = i;
				}
			}		
		);
	}
	
	@Override
	protected void onPause() {
		Log.d("BackgroundPicker", "onPause");
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("BackgroundPicker", "onDestroy");
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Get and store the screen dimensions.
	 */	
	private void setScreenDimensions() {
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	
	}
	

	public class AddImgAdp extends BaseAdapter {
		int GalItemBg;
		private Context cont;


		public AddImgAdp(Context c) {
			cont = c;
			// Reads android:galleryItemBackground from the current theme, or uses 0 if the theme
			// does not set it. The TypedArray is recycled once the id has been copied out.
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg = typArray.getResourceId(
				R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			typArray.recycle();
		}

	
		@Override
		public int getCount() {
			return mImageIds.length;
		}
	

		@Override
		public Object getItem(int position) {
			// The position serves as both item and id, since the data is just an index into the
			// fixed array.
			return position;
		}
	

		@Override
		public long getItemId(int position) {
			return position;
		}
	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = new ImageView(cont);
	
			imgView.setImageResource(mImageIds[position]);

			// Each thumbnail is a square 23% of the screen height; an 800 px tall screen gives 184
			// x 184. FIT_XY then stretches the image to fill that square.
			imgView.setLayoutParams(new
			Gallery.LayoutParams((int) (mScreenHeight * 0.23f), (int) (mScreenHeight * 0.23f)));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundResource(GalItemBg);

			return imgView;
		}
	}
}
