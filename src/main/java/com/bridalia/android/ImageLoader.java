/*
 * Loads remote pictures into image views on three worker threads and keeps each decoded bitmap in
 * memory by URL. Each view's latest URL is recorded first. When a download ends, the main-thread
 * handler sets the bitmap only if the view still asks for that URL, so a recycled row never gets a
 * late, stale picture. Views are held weakly.
 */
package com.bridalia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the UI thread and keeps them by URL.
 */
public class ImageLoader {

	/**
	 * Entries are only ever added, so each bitmap stays for the loader's lifetime.
	 */
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Blanks a reused view while loading, so it does not keep showing the previous picture.
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed download is not cached, so the next display of that URL tries again.
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// the row may show another person by now
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("ImageLoader", url + ": " + e.toString());
			return null;
		}
	}
}
