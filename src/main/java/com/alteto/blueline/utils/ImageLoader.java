package com.alteto.blueline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows web images in ImageViews. Images are downloaded off the UI thread and kept in a memory
 * cache that all instances share, so an ImageLoader is cheap to make (adapters make one per row).
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	// The url each view was last asked to show, so that a recycled row is not given an older image.
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context c) {
	}

	// A null or empty url leaves the view as it is.
	public void DisplayImage(final String url, final ImageView view) {
		views.put(view, url);
		if (url == null || url.equals(""))
			return;
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null)
					return;
				cache.put(url, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	// The decoded image, or null when the url cannot be fetched or decoded.
	static Bitmap download(String url) {
		try {
			byte[] bytes = Utils.urlToImageBLOB(url);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			System.out.println("image download failed: " + url + " " + e);
			return null;
		}
	}
}
