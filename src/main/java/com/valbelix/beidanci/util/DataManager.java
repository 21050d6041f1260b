package com.valbelix.beidanci.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valbelix.beidanci.net.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images into ImageViews through a hard LRU cache and a soft cache, both emptied
 * after 10 s without a load. An Integer tag on the view names the drawable shown until the image
 * has arrived.
 */
public class DataManager {
	private static final int PURGE_DELAY = 10 * 1000;
	/**
	 * At most three downloads run at once; the rest wait in the queue.
	 */
	private static final ExecutorService downloads = Executors.newFixedThreadPool(3);

	/**
	 * Static, so it is shared by all DataManager instances, and clearCache empties it for every
	 * one of them.
	 */
	static final Map<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private final LruBitmapCache hardBitmapCache = new LruBitmapCache(this, 5, 0.75f, true);
	private final Handler purgeHandler = new Handler(Looper.getMainLooper());
	private final Runnable purger = new CleanupRunnable(this);
	// The url each view was last asked to show; rows and grid cells are recycled. Main thread only.
	private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();

	public DataManager(Context context) {
	}

	public void loadImage(String url, ImageView view) {
		// Removing first keeps a single pending purge, so each load restarts the 10 s.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, PURGE_DELAY);
		// Recorded before the lookup, so an older download for this recycled view will not
		// overwrite it.
		boundUrls.put(view, url);
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		Object placeholder = view.getTag();
		if (placeholder instanceof Integer) {
			view.setImageResource((Integer) placeholder);
		} else {
			// Cleared so a recycled view does not keep showing its previous image.
			view.setImageDrawable(null);
		}
		// An empty url shows only the placeholder and starts no download.
		if (!TextUtils.isEmpty(url)) {
			downloads.execute(new ImageLoad(url, view));
		}
	}

	void clearCache() {
		hardBitmapCache.clear();
		softBitmapCache.clear();
	}

	private Bitmap getCachedBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = hardBitmapCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// A soft hit is returned without being moved into the hard cache.
		SoftReference<Bitmap> reference = softBitmapCache.get(url);
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap == null) {
				// Drops entries whose bitmap the GC has reclaimed.
				softBitmapCache.remove(url);
			}
		}
		return bitmap;
	}

	/**
	 * Downloads on a worker thread, then caches the bitmap and sets it on the main thread if the
	 * view still shows this url.
	 */
	private class ImageLoad implements Runnable {
		final String url;
		final ImageView view;

		ImageLoad(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		public void run() {
			// Runs on a pool thread; on failure the placeholder stays.
			final Bitmap bitmap = download(url);
			if (bitmap == null) {
				return;
			}
			purgeHandler.post(new Runnable() {
				@Override
				public void run() {
					// Cached even when the view has moved on, so the next request for url is a
					// hit.
					hardBitmapCache.put(url, bitmap);
					// Read on the main thread; a view rebound to another url is left alone.
					if (url.equals(boundUrls.get(view))) {
						view.setImageBitmap(bitmap);
					}
				}
			});
		}

		private Bitmap download(String url) {
			HttpURLConnection connection = null;
			try {
				// resolveUrl lets the server override apply to images as well.
				connection = (HttpURLConnection) new URL(NetworkUtils.resolveUrl(url)).openConnection();
				InputStream in = connection.getInputStream();
				try {
					// Returns null for data it cannot decode, e.g. an HTML error page; nothing is
					// shown then.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
