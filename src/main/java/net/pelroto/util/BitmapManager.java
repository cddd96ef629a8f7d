package net.pelroto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into image views: fetched on a worker thread, set on the main thread, kept in
 * one cache that every instance shares.
 */
public class BitmapManager {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler main = new Handler(Looper.getMainLooper());
	/** The address each view waits for; touched on the main thread only. */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null);
	}

	public void loadBitmap(final String url, final ImageView imageView, Bitmap defaultBmp) {
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
		if (StringUtils.isBlank(url)) {
			pending.remove(imageView);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		pending.put(imageView, url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = download(url);
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				main.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may have been given another picture meanwhile.
						if (url.equals(pending.get(imageView))) {
							pending.remove(imageView);
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
