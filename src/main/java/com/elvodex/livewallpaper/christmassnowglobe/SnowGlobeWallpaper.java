/*
 * Runs a live wallpaper that paints a snow globe scene: a centred background picture, a framed
 * photo and fireplace frame on the blank scene, up to 400 snowflakes, and two glare overlays. The
 * service gives each request a WeatherEngine, which reads the display size and the shared
 * preferences, loads the bitmaps, then redraws through a Handler loop that reposts itself every 40
 * ms while visible. Accelerometer samples mark the active flakes as shaking when movement is fast
 * enough. A preference change, surface change or return to visibility reloads state and restarts
 * the loop. Setup order matters: screen size is read before bitmaps are chosen, and bitmaps are
 * loaded before offsets and flakes are computed from them.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Date;
import java.util.Random;

/**
 * The Handler below belongs to the service and drives the redraw loop of each engine it creates.
 */
public class SnowGlobeWallpaper extends WallpaperService {
	
	/**
	 * Name of the preferences file that every setting is read from, opened in private mode in
	 * setPreferences.
	 */
	public static final String SHARED_PREFS_NAME="weather_settings";
	private final Handler mHandler = new Handler();
	/**
	 * Called when the service is first created.
	 */
	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each request gets a new engine with its own bitmaps and flake array, and its constructor
		// does all loading at once.
		return new WeatherEngine();
	}

	/**
	 * Owns all scene state. It is both the preference listener and the accelerometer listener, so
	 * both register it as this.
	 */
	class WeatherEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener
	{
		//screen and orientation variables
		private int mScreenWidth;
		private int mScreenHeight;
		private int mOrientation;
		/**
		 * Time of the last accepted sensor sample in ms. Starting at -1 lets the first sample
		 * always pass the 100 ms gate, and last_x..last_z start at zero.
		 */
		private long lastUpdate = -1;
		private float last_x, last_y, last_z;
		/**
		 * Compared against the scaled movement speed in onSensorChanged; see the worked numbers
		 * there.
		 */
		private static final int SHAKE_THRESHOLD = 600;

		
		//snow flake variables
		private int mSnowFlakeCount = 400;
		/**
		 * The size constants double as indexes into mSnowFlakeBitmaps (0, 1, 2). SNOWSIZE_MIXED
		 * lets each flake's own type pick the image.
		 */
		private int mSnowSize = SNOWSIZE_MIXED;
		private static final int SNOWSIZE_SMALL=0;
		private static final int SNOWSIZE_MEDIUM=1;
		private static final int SNOWSIZE_LARGE=2;
		private static final int SNOWSIZE_MIXED=3;
		/**
		 * setPreferences reads this again before the constructor checks it, so the stored setting
		 * overrides this default.
		 */
		private boolean mEnableShake=true;
		private boolean mAlwaysSnowing=false;
		
		/**
		 * Three flake images. Index 0 also supplies the width and height passed to every
		 * SnowFlake.
		 */
		private Bitmap mSnowFlakeBitmaps[] = new Bitmap[3];
		/**
		 * All 400 flakes always exist, but only the first mSnowFlakeCount are drawn and updated.
		 * The settings give 50, 100, 200 or 400, so the count never passes the array length.
		 */
		private SnowFlake[] mSnowFlakes = new SnowFlake[400];
		
		private Bitmap mBackgroundBitmap;
		private Bitmap mFireplaceBitmap;
		
		/**
		 * Reused on every frame by drawFireplacePicture, so no rectangles are allocated while
		 * drawing.
		 */
		private Rect mSrcRect = new Rect(0,0,100,100);
		private Rect mDestRect = new Rect(0,0,100,100);
		
		private int mFrameCount=0;
		/**
		 * Negative shifts that centre the larger background and frame bitmaps on the screen;
		 * setOffsets sets them.
		 */
		private int mLeftOffset;
		private int mTopOffset;
		
		private Bitmap mGlareTopLeft;
		private Bitmap mGlareTopRight;
		
		/**
		 * Photo drawn inside the fireplace frame. decodeFile yields null for a file it cannot
		 * read, and drawFireplacePicture checks for that.
		 */
		private Bitmap mPhotoBitmap;
		/**
		 * Photo box in screen pixels, set by setPhotoOffsets. All four stay zero until a known
		 * screen size is matched.
		 */
		private int mPhotoLeft=0;
		private int mPhotoTop=0;
		private int mPhotoWidth=0;
		private int mPhotoHeight=0;
		
		/**
		 * One generator shared by every flake, seeded from the clock when the engine is built.
		 */
		private Random mGenerator;
		
		//the possible background images
		private static final int BACKGROUND_BLANK=0;
		private static final int BACKGROUND_CABIN=1;
		private static final int BACKGROUND_CAR=2;
		private static final int BACKGROUND_TREE=3;
		/**
		 * Only BACKGROUND_BLANK draws the photo and fireplace frame. The other three show just
		 * their background picture.
		 */
		private int mCurrentBackground=BACKGROUND_BLANK;
		
		private SharedPreferences mPrefs;
		
		
		/**
		 * Latest accelerometer sample, kept as fields so last_x..last_z can be copied from it
		 * afterwards.
		 */
		private float x, y, z;
		
		/**
		 * Starts true so the first drawFrame reschedules itself. It is cleared on hide or surface
		 * loss, which stops the loop from posting.
		 */
		private boolean mVisible = true;
		private SensorManager mSensorManager;
		 
		/**
		 * Order matters here. Dimensions pick the asset sizes; setPreferences loads the background
		 * that setOffsets measures; setBackgroundImages loads the flake bitmap whose size
		 * setSnowFlakes reads.
		 */
		WeatherEngine() {
			//get seed for random generator
			mGenerator = new Random(new Date().getTime());
			
			setScreenDimensions();
			setPreferences();
			setBackgroundImages();
			setOffsets();
			setSnowFlakes();
			
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// setPreferences has already set mEnableShake from storage. When the device has no
			// accelerometer, registerListener returns false and the listener is removed again.
			if (mEnableShake) {
				boolean accelSupported = mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
	
				if (!accelSupported) {
					// no accelerometer on this device
					mSensorManager.unregisterListener(this, 
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
				}
			}			
		}
		
		/**
		 * Reads the display, not the surface. getOrientation returns a Surface.ROTATION_ constant,
		 * and later code compares it with ROTATION_0.
		 */
		private void setScreenDimensions() {
			final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay(); 
			mScreenWidth = display.getWidth(); 
			mScreenHeight = display.getHeight(); 
			mOrientation = display.getOrientation();
		}
		
		/**
		 * Loads the images that do not depend on the background setting. ROTATION_0 gets the big
		 * fireplace frame and any other rotation the small one.
		 */
		private void setBackgroundImages() {
			
			//the fireplace, snowflakes and glares are the same for every background.
			if (mOrientation == Surface.ROTATION_0)
			{
				// Both sides must be at least 600 px for the 1024 asset. For example, a 480x800
				// screen fails on width and gets the 854 version.
				if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_big_1024x1024);
				} else {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_big_854x854);
				}
			}

			else {
				if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_small_1024x1024);
				} else {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_small_854x854);
				}
			}

			mSnowFlakeBitmaps[0] = BitmapFactory.decodeResource(getResources(),R.drawable.snowflake_1);
			mSnowFlakeBitmaps[1] = BitmapFactory.decodeResource(getResources(),R.drawable.snowflake_2);
			mSnowFlakeBitmaps[2] = BitmapFactory.decodeResource(getResources(),R.drawable.snowflake_3);
			
			mGlareTopLeft = BitmapFactory.decodeResource(getResources(),R.drawable.glare_topleft_854x854);
			mGlareTopRight = BitmapFactory.decodeResource(getResources(),R.drawable.glare_topright_854x854);
		}
		
		/**
		 * Opens the preferences, registers for changes, and turns every stored setting into
		 * fields, decoding the chosen background and photo. It needs mScreenWidth and
		 * mScreenHeight set first.
		 */
		private void setPreferences() {
			
			//get reference to the preferences, listen for when they change
			mPrefs = SnowGlobeWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME ,MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			
		   //get background image
		   String background = mPrefs.getString("background", "Background 1");
		   
		   // Only these four strings are matched, and each picks its 1024 or 854 asset by the same
		   // 600 px rule.
		   if (background.equals("Background 1")) {
			   mCurrentBackground=BACKGROUND_BLANK;
			   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
				   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_1024x1024);
				} else {
					mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_854x854);
				}
		   } else if (background.equals("Background 2")) {
			   mCurrentBackground=BACKGROUND_CABIN;
			   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
				   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_cabin_1024x1024);
				} else {
					mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_cabin_854x854);
				}
		   } else if (background.equals("Background 3")) {
			   mCurrentBackground=BACKGROUND_CAR;
			   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
				   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_car_1024x1024);
				} else {
					mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_car_854x854);
				}
		   } else if (background.equals("Background 4")) {
			   mCurrentBackground=BACKGROUND_TREE;
			   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
				   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_tree_1024x1024);
				} else {
					mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_tree_854x854);
				}
		   } 
		   
		   // "blank" marks that no file was chosen, so the bundled default photo is decoded
		   // instead.
		   String filePath = mPrefs.getString("file_path", "blank");
		   
		   if (filePath.equals("blank")) {
			   mPhotoBitmap=null;
			   mPhotoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.default_framed_image);
		   } else {
			   mPhotoBitmap = BitmapFactory.decodeFile(filePath);
		   }
		   
		   //whether the wallpaper shakes when the device is shaken
		   mEnableShake=mPrefs.getBoolean("shake",true);
		   
		   //whether or not the snow always is falling
		   mAlwaysSnowing=mPrefs.getBoolean("snowfall",false);
		   
		   //how many falling snow flakes (not shaken snow flakes)
		   String snowCount = mPrefs.getString("snow_count", "High");
		   // Any value other than Low, Medium or High gives the full 400 flakes.
		   if (snowCount.equals("Low")) {
			   mSnowFlakeCount=50;
		   } else if (snowCount.equals("Medium")) {
			   mSnowFlakeCount=100;
		   } else if (snowCount.equals("High")) {
			   mSnowFlakeCount=200;
		   } else {
			   mSnowFlakeCount=400;
		   }
		   
		   //how big the snow flakes are
		   String snowSize = mPrefs.getString("snow_size", "Mixed Sizes");
		   // Any unmatched value falls through to large flakes.
		   if (snowSize.equals("Mixed Sizes")) {
			   mSnowSize=SNOWSIZE_MIXED;
		   } else if (snowSize.equals("Small")) {
			   mSnowSize=SNOWSIZE_SMALL;
		   } else if (snowSize.equals("Medium")) {
			   mSnowSize=SNOWSIZE_MEDIUM;
		   } else {
			   mSnowSize=SNOWSIZE_LARGE;
		   }
		}
		
		//The bitmap that holds the snowflake to draw will be set at the
		//time of drawing
		private void setSnowFlakes() {
			// All 400 flakes are built once, whatever the count setting, so a higher count later
			// needs no new objects. The bitmap is chosen per frame, so size changes need no
			// rebuild either.
			for (int i = 0; i < 400; i++) {
					mSnowFlakes[i] = new SnowFlake(i,
												mGenerator,
												mScreenWidth,
												mScreenHeight,
												mSnowFlakeBitmaps[0].getWidth(),
												mSnowFlakeBitmaps[0].getHeight(),
												4);
			
			}
		}
		
		//offsets for the background images
		private void setOffsets() {
			// Half the overflow, negated. An 854 px wide bitmap on a 480 px screen gives
			// -((854-480)/2) = -187, which centres it.
			mLeftOffset = -((mBackgroundBitmap.getWidth() - mScreenWidth)/2);
			mTopOffset = -((mBackgroundBitmap.getHeight() - mScreenHeight)/2);
			
			setPhotoOffsets();
		}
	
		private void setPhotoOffsets() {
			// Each known screen size gets its own photo box, and any other size keeps the previous
			// values. Portrait scales from the width: 480x800 gives left 120, top 159, width 240,
			// height 180.
			if (mOrientation==Surface.ROTATION_0)
			{
				switch(mScreenWidth) {
				case 240:{
					mPhotoLeft = (int)(mScreenWidth * 0.25f);
					mPhotoTop = (int)(mScreenWidth * 0.18f);
					mPhotoWidth = (int)(mScreenWidth * 0.5f);
					mPhotoHeight = (int)(mScreenWidth * 0.333f);
					break;
				}
				case 320: {
					mPhotoLeft = (int)(mScreenWidth * 0.25f);
					mPhotoTop = (int)(mScreenWidth * 0.26f);
					mPhotoWidth = (int)(mScreenWidth * 0.5f);
					mPhotoHeight = (int)(mScreenWidth * 0.333f);
					break;
				}
				case 480: {
					// A width of 480 is split by height into 800 and 854 layouts. Other heights
					// leave the fields unchanged.
					switch(mScreenHeight) {
					case 800: {
						mPhotoLeft = (int)(mScreenWidth * 0.25f);
						mPhotoTop = (int)(mScreenWidth * 0.333f);
						mPhotoWidth = (int)(mScreenWidth * 0.5f);
						mPhotoHeight = (int)(mScreenWidth * 0.375f);
						break;
					}
					case 854: {
						mPhotoLeft = (int)(mScreenWidth * 0.26f);
						mPhotoTop = (int)(mScreenWidth * 0.38f);
						mPhotoWidth = (int)(mScreenWidth * 0.5f);
						mPhotoHeight = (int)(mScreenWidth * 0.375f);
						break;
					}
					}
					break;
				}
				case 600: {
						mPhotoLeft = (int)(mScreenWidth * 0.25f);
						mPhotoTop = (int)(mScreenWidth * 0.375f);
						mPhotoWidth = (int)(mScreenWidth * 0.5f);
						mPhotoHeight = (int)(mScreenWidth * 0.375f);
						break;
				}
				}
			}	else {
				// Landscape scales from the height instead. A screen 480 high and 800 wide gives
				// left 288, top 96, width 240, height 159.
				switch(mScreenHeight) {
				case 240:{
					mPhotoLeft = (int)(mScreenHeight * 0.43f);
					mPhotoTop = (int)(mScreenHeight * 0.19f);
					mPhotoWidth = (int)(mScreenHeight * 0.5f);
					mPhotoHeight = (int)(mScreenHeight * 0.333f);
					break;
				}
				case 320:{
					mPhotoLeft = (int)(mScreenHeight * 0.52f);
					mPhotoTop = (int)(mScreenHeight * 0.2f);
					mPhotoWidth = (int)(mScreenHeight * 0.45f);
					mPhotoHeight = (int)(mScreenHeight * 0.333f);
					break;
				}
				case 480: {
					switch(mScreenWidth) {
					case 800:{
						mPhotoLeft = (int)(mScreenHeight * 0.6f);
						mPhotoTop = (int)(mScreenHeight * 0.2f);
						mPhotoWidth = (int)(mScreenHeight * 0.5f);
						mPhotoHeight = (int)(mScreenHeight * 0.333f);
						break;
					}
					case 854:{
						mPhotoLeft = (int)(mScreenHeight * 0.65f);
						mPhotoTop = (int)(mScreenHeight * 0.2f);
						mPhotoWidth = (int)(mScreenHeight * 0.5f);
						mPhotoHeight = (int)(mScreenHeight * 0.333f);
						break;
					}
					}
					break;
				}
				case 600: {
					mPhotoLeft = (int)(mScreenHeight * 0.6f);
					mPhotoTop = (int)(mScreenHeight * 0.2f);
					mPhotoWidth = (int)(mScreenHeight * 0.5f);
					mPhotoHeight = (int)(mScreenHeight * 0.333f);
					break;
				}
				}
				
				}
		}
		
		//when the preferences change, set the new values here
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Set the background bitmap
			
			//First, clear out the old one
			mBackgroundBitmap = null;
			
			// Reads through mPrefs, the object registered in setPreferences, and ignores key.
			// Every setting is reapplied whatever changed, so both bitmaps are decoded again.
			String background = mPrefs.getString("background", "Background 1");
			if (background.equals("Background 1")) {
				   mCurrentBackground=BACKGROUND_BLANK;
				   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_1024x1024);
					} else {
						mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_854x854);
					}
			   } else if (background.equals("Background 2")) {
				   mCurrentBackground=BACKGROUND_CABIN;
				   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_cabin_1024x1024);
					} else {
						mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_cabin_854x854);
					}
			   } else if (background.equals("Background 3")) {
				   mCurrentBackground=BACKGROUND_CAR;
				   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_car_1024x1024);
					} else {
						mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_car_854x854);
					}
			   } else if (background.equals("Background 4")) {
				   mCurrentBackground=BACKGROUND_TREE;
				   if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					   	mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_tree_1024x1024);
					} else {
						mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_tree_854x854);
					}
			   } 
			   
			   String filePath = mPrefs.getString("file_path", "blank");
			   if (filePath.equals("blank")) {
				   mPhotoBitmap =null;
				   mPhotoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.default_framed_image);
			   } else {
				   mPhotoBitmap =null;
				   mPhotoBitmap = BitmapFactory.decodeFile(filePath);
			   }
			   
			   //turn accelerometer sensor on or off
			   mEnableShake=mPrefs.getBoolean("shake", true);
				if (mEnableShake) {
					// A listener that is already registered would be refused, and then removed below.
					mSensorManager.unregisterListener(this, 
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					boolean accelSupported = mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
		
					if (!accelSupported) {
						// no accelerometer on this device
						mSensorManager.unregisterListener(this, 
								mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					}
				} else {
					// With shaking off the sensor is released, so onSensorChanged stops being
					// called.
					mSensorManager.unregisterListener(this, 
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));			
				}
				   
			   //how many snow flakes are falling (not shaken)
				   String snowCount = mPrefs.getString("snow_count", "High");
				   if (snowCount.equals("Low")) {
					   mSnowFlakeCount=50;
				   } else if (snowCount.equals("Medium")) {
					   mSnowFlakeCount=100;
				   } else if (snowCount.equals("High")) {
					   mSnowFlakeCount=200;
				   } else {
					   mSnowFlakeCount=400;
				   }
				   

				   mAlwaysSnowing=mPrefs.getBoolean("snowfall", false);
				   // Turning continuous snow on marks every active flake as shaking at once.
				   // Turning it off leaves the existing flags as they are.
				   if (mAlwaysSnowing) {
						for (int i = 0; i < mSnowFlakeCount; i++) {
							mSnowFlakes[i].shaking=true;
						}
					}
				   //how big the snow flakes are
				   String snowSize = mPrefs.getString("snow_size", "Mixed Sizes");
				   if (snowSize.equals("Mixed Sizes")) {
					   mSnowSize=SNOWSIZE_MIXED;
				   } else if (snowSize.equals("Small")) {
					   mSnowSize=SNOWSIZE_SMALL;
				   } else if (snowSize.equals("Medium")) {
					   mSnowSize=SNOWSIZE_MEDIUM;
				   } else {
					   mSnowSize=SNOWSIZE_LARGE;
				   }
				 
				   
			//re-center all the images
			setOffsets();
			
			//make sure the display updates
			mHandler.removeCallbacks(mDrawEverything);
			// Dropping the pending post and drawing now restarts the 40 ms loop from this moment,
			// with only one callback queued.
			drawFrame();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent receives no taps.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removes the preference listener and any queued frame, so neither calls into the
			// destroyed engine.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawEverything);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Set before drawFrame so its reschedule check sees the new state.
			mVisible = visible;
			if (visible) {
				mHandler.removeCallbacks(mDrawEverything);
				drawFrame();
				// turn on listener
				
				if (mEnableShake) {
					// The constructor or a setting change may have registered the listener already,
					// and a second registration would be refused.
					mSensorManager.unregisterListener(this, 
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					boolean accelSupported = mSensorManager.registerListener(this,
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
		
					if (!accelSupported) {
						// no accelerometer on this device
						mSensorManager.unregisterListener(this, 
								mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					}
				}	
			} else {
				// stop drawing
				mHandler.removeCallbacks(mDrawEverything);
				// and stop listening to the accelerometer until shown again
				mSensorManager.unregisterListener(this, 
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// The display is reread rather than trusting width and height, then the scene is
			// recentred, the frame reloaded for the new rotation and the active flakes set
			// shaking.
			super.onSurfaceChanged(holder, format, width, height);
			
			//get new width/height
			setScreenDimensions();
			
			// reset offsets
			setOffsets();
			
			//set fireplace
			mFireplaceBitmap = null;
			if (mOrientation == Surface.ROTATION_0)
			{	
				if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_big_1024x1024);
				} else {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_big_854x854);
				}
			} else {
				if (mScreenWidth >= 600 && mScreenHeight >= 600) {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_small_1024x1024);
				} else {
					mFireplaceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fireplace_frame_small_854x854);
				}
			}
			
			//set snow
			for (int i = 0; i < mSnowFlakeCount; i++) {
					mSnowFlakes[i].shaking = true;
			}
			
			//make sure the display gets updated
			mHandler.removeCallbacks(mDrawEverything);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so drawFrame no longer reschedules onto a surface that is gone.
			mVisible = false;
			mSensorManager.unregisterListener(this, 
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			mHandler.removeCallbacks(mDrawEverything);
		}

		/**
		 * Page scrolling is ignored, so the centred scene stays fixed across home-screen pages.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
		} 
				
		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event) {
				// Samples 100 ms or less after the last accepted one are dropped. Because of this
				// gate, diffTime is always at least 101 ms.
				long curTime = System.currentTimeMillis();
				// only allow one update every 100ms.
				if ((curTime - lastUpdate) > 100) {
				  long diffTime = (curTime - lastUpdate);
				  lastUpdate = curTime;
		
				  x = event.values[SensorManager.DATA_X];
				  y = event.values[SensorManager.DATA_Y];
				  z = event.values[SensorManager.DATA_Z];
		
				  // Change in the summed axes per time, scaled. A change of 6 over 120 ms gives
				  // 6/120*10000 = 500, below the threshold; 9 over 120 ms gives 750 and shakes.
				  // Opposite changes on two axes cancel in the sum.
				  float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;
		
				  if (speed > SHAKE_THRESHOLD) {
					//shake it up
					 for (int i = 0; i < mSnowFlakeCount; i++) {
							 mSnowFlakes[i].shaking = true;
					}
				}
		
				// Updated only for accepted samples, so the next comparison spans the same
				// interval as diffTime.
				last_x = x;
				last_y = y;
				last_z = z;
			  }
		}

		// hit test for taps; nothing is tappable yet
		private boolean tappableAt(int xPos, int yPos)
		{
			return false;
		}

		@Override
		public void onTouchEvent(MotionEvent eV)
		{
			int xPos=0;
			int yPos=0;
			
			// Only a finger lift is handled, and its position is truncated to whole pixels.
			switch (eV.getAction())
			{
			case MotionEvent.ACTION_UP:
				xPos = (int)eV.getX();
				yPos = (int)eV.getY();
				tappableAt(xPos,yPos);
				break;
			}
		}

		/**
		 * drawFrame posts this to schedule the next frame. removeCallbacks matches this same
		 * instance, so it must stay one shared field.
		 */
		private Runnable mDrawEverything = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
        
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// lockCanvas returns null when the surface is not ready. That frame is skipped,
				// but the loop still reschedules.
				c = holder.lockCanvas();
				if (c != null) {
					c.save();
					c.drawColor(Color.BLACK);
					
					// Layer order: background, then the photo, then the fireplace frame painted
					// over it, then flakes, with glares on top.
					drawBackground(c);
					drawFireplacePicture(c);
					drawFireplace(c);
					drawSnowFlakes(c);
					drawGlares(c);
					
					c.restore();
				}
			} finally {
				// Posting in finally releases the canvas even when a draw call throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing first keeps at most one pending post. The 40 ms delay caps the rate at
			// about 25 frames per second.
			mHandler.removeCallbacks(mDrawEverything);
			if (mVisible) {
				mHandler.postDelayed(mDrawEverything, 40);
			}
			mFrameCount++;
		}
		
		private void drawBackground(Canvas c)
		{
			// Drawn at the centring offsets, so its overflow is cut evenly from both sides.
			c.drawBitmap(mBackgroundBitmap, mLeftOffset, mTopOffset, null);
		}
		
		private void drawFireplace(Canvas c) 
		{
			// The frame uses the same offsets as the background, so the two stay aligned.
			if (mCurrentBackground==BACKGROUND_BLANK)
				c.drawBitmap(mFireplaceBitmap, mLeftOffset,mTopOffset, null);
		}
		
		private void drawFireplacePicture(Canvas c) 
		{
			if (mCurrentBackground==BACKGROUND_BLANK && mPhotoBitmap != null) {
				// The whole photo is scaled into the box, so its shape changes unless its aspect
				// ratio matches the box.
				mSrcRect.set(0,0,mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight());
				mDestRect.set(mPhotoLeft,mPhotoTop, mPhotoLeft + mPhotoWidth, mPhotoTop + mPhotoHeight);
				c.drawBitmap(mPhotoBitmap, mSrcRect,mDestRect, null);
			}
		}
		
		private void drawSnowFlakes(Canvas c)
		{
			// Each flake is drawn at its current spot and then updated, so its movement shows on
			// the next frame.
			if (mSnowSize==SNOWSIZE_SMALL) {
				for (int i = 0; i < mSnowFlakeCount; i++) {
					c.drawBitmap(mSnowFlakeBitmaps[0], mSnowFlakes[i].left, mSnowFlakes[i].top, null);
					mSnowFlakes[i].update(mGenerator,mScreenWidth,mScreenHeight,mAlwaysSnowing);
				}
			} else if (mSnowSize==SNOWSIZE_MEDIUM) {
				for (int i = 0; i < mSnowFlakeCount; i++) {
					c.drawBitmap(mSnowFlakeBitmaps[1], mSnowFlakes[i].left, mSnowFlakes[i].top, null);
					mSnowFlakes[i].update(mGenerator,mScreenWidth,mScreenHeight,mAlwaysSnowing);
				}
			} else if (mSnowSize==SNOWSIZE_LARGE) {
				for (int i = 0; i < mSnowFlakeCount; i++) {
					c.drawBitmap(mSnowFlakeBitmaps[2], mSnowFlakes[i].left, mSnowFlakes[i].top, null);
					mSnowFlakes[i].update(mGenerator,mScreenWidth,mScreenHeight,mAlwaysSnowing);
				}
			} else if (mSnowSize==SNOWSIZE_MIXED) {
				for (int i = 0; i < mSnowFlakeCount; i++) {
					// In mixed mode each flake's type is the index into the three bitmaps.
					c.drawBitmap(mSnowFlakeBitmaps[mSnowFlakes[i].type], mSnowFlakes[i].left, mSnowFlakes[i].top, null);
					mSnowFlakes[i].update(mGenerator,mScreenWidth,mScreenHeight,mAlwaysSnowing);
				}				
			}
		}
	
		private void drawGlares(Canvas c) 
		{
			// The left glare shifts left by 5.8% of the screen height, so an 800 px high screen
			// gives -46. The right glare's x puts its right edge on the screen's right edge: an
			// 854 px image on a 480 px screen starts at -374.
			c.drawBitmap(mGlareTopLeft, -(int)(0.058f * mScreenHeight), 0, null);
			c.drawBitmap(mGlareTopRight, -(mGlareTopRight.getWidth() - mScreenWidth), 0, null);
		}
	}
}
