/*
 * Stands in for a wallpaper's drawing surface: a Canvas over a real bitmap that records every
 * drawBitmap call as a Draw. engineOf builds an engine whose SurfaceHolder is a proxy. Each
 * lockCanvas moves the current list to previous, starts a new one and returns this canvas, so the
 * draws between two locks form one frame. run drives the engine's loop by advancing the main
 * looper. settle, flakes and flakeWidths compare frames through their small bitmaps.
 */
package com.elvodex.livewallpaper.christmassnowglobe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The surface that Android hands a wallpaper engine, which Robolectric has not: a canvas over a
 * bitmap that keeps the bitmaps drawn in the last frame, in order.
 */
class HostSurface extends Canvas {
	/**
	 * dest is filled only by the Rect form of drawBitmap and is null for the left/top form.
	 */
	record Draw(Bitmap bitmap, float left, float top, Rect dest) {}

	List<Draw> frame = new ArrayList<>();
	List<Draw> previous = new ArrayList<>();
	int frames;
	Bitmap bitmap;
	/** Held here: the preferences keep their listeners, such as the engine, only weakly. */
	SnowGlobeWallpaper.WeatherEngine engine;

	HostSurface(int width, int height) {
		resize(width, height);
	}

	/** An engine of the service that draws on this surface. */
	SnowGlobeWallpaper.WeatherEngine engineOf(SnowGlobeWallpaper service) {
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					// Every holder method other than lockCanvas does nothing and returns null.
					if (method.getName().equals("lockCanvas")) {
						previous = frame;
						frame = new ArrayList<>();
						// frames counts locks, which tells a test whether the engine drew at all.
						frames++;
						return this;
					}
					return null;
				});
		return engine = service.new WeatherEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
	}

	/** Lets the engine's draw loop run for n frames of 40 ms. */
	static void run(int frames) {
		for (int i = 0; i < frames; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	/** Runs frames until no snowflake moves between two of them; returns how many it took. */
	int settle() {
		int n = 0;
		do {
			run(1);
		} while (++n < 3000 && !flakes(frame).equals(flakes(previous)));
		return n;
	}

	/** The snowflakes of a frame (the only bitmaps smaller than the photo), as left/top pairs. */
	static List<List<Float>> flakes(List<Draw> frame) {
		List<List<Float>> flakes = new ArrayList<>();
		for (Draw d : frame)
			if (d.bitmap.getWidth() <= 12)
				flakes.add(List.of(d.left, d.top));
		return flakes;
	}

	/** The sizes of the snowflakes drawn in the last frame, each once, smallest first. */
	List<Integer> flakeWidths() {
		return frame.stream().map(d -> d.bitmap.getWidth()).filter(w -> w <= 12).distinct().sorted().toList();
	}

	/** Turns the surface to a new size, as a rotation does. */
	void resize(int width, int height) {
		// A fresh bitmap, so pixel reads from the new size and earlier drawing is gone.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setBitmap(bitmap);
	}

	int pixel(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		frame.add(new Draw(bitmap, left, top, null));
		super.drawBitmap(bitmap, left, top, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		// dst is copied so that a later change to the caller's Rect does not alter the recorded
		// draw.
		frame.add(new Draw(bitmap, dst.left, dst.top, new Rect(dst)));
		super.drawBitmap(bitmap, src, dst, paint);
	}
}
