/*
 * Downloads bitmaps on a shared three-thread pool and reports through OnImageListener on the main
 * thread. A blank URL gets onEmpty at once. Otherwise onLoading fires, then onSuccess or onError
 * unless the download was cancelled. getInstance creates a new loader each time with its own task
 * list, so cancelAll affects only that loader's downloads.
 */
package com.garmetro.jsypj.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.cache.image.AbBitmapResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片加载：在后台线程下载，回调在主线程执行。每个界面取一个实例，cancelAll 只取消本实例的下载。
 */
public class AbImageLoader {

	/**
	 * Shared by all loaders, so at most three downloads run at once app-wide.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	/**
	 * Guarded by its own monitor; download, the main-thread callback and cancelAll all lock it.
	 */
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();

	private AbImageLoader(Context context) {
		// Keeps the application context so a loader does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static AbImageLoader getInstance(Context context) {
		return new AbImageLoader(context);
	}

	/** 从资源解码一张新的图片（调用者可以回收它） */
	public BitmapDrawable getDrawable(int resId) {
		// Decodes on every call with no caching, so the caller owns the new bitmap.
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/** 下载图片，width/height 大于 0 时按其缩小 */
	public void download(final ImageView imageView, final String url, final int width, final int height,
			final OnImageListener listener) {
		// A null or whitespace-only URL reports onEmpty synchronously and starts no task.
		if (url == null || "".equals(url.trim())) {
			listener.onEmpty(imageView);
			return;
		}
		listener.onLoading(imageView);
		final Handler main = new Handler(Looper.getMainLooper());
		// A one-element array lets the task's callback refer to its own Future, which only exists
		// after submit returns.
		final Future<?>[] self = new Future<?>[1];
		// Submit and add happen under the lock the callback also takes, so the callback's check
		// cannot run between submit and tasks.add.
		synchronized (tasks) {
			self[0] = EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
					final AbBitmapResponse response = new AbBitmapResponse(url);
					response.setBitmap(load(url, width, height));
					main.post(new Runnable() {
						@Override
						public void run() {
							synchronized (tasks) {
								// Delivers only if the task is still in the list. cancelAll clears
								// the list, so a download that finished just before cancellation
								// still reports nothing. The remove also drops finished tasks from
								// the list.
								if (self[0] == null || self[0].isCancelled() || !tasks.remove(self[0])) {
									return;
								}
							}
							if (response.getBitmap() == null) {
								listener.onError(imageView);
							} else {
								listener.onSuccess(imageView, response.getBitmap());
							}
						}
					});
				}
			});
			tasks.add(self[0]);
		}
	}

	private static Bitmap load(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetworkWeb.resolve(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scales only when both limits are positive and the bitmap exceeds either one, and it
			// scales to exactly width by height without keeping the aspect ratio. An 800x600 image
			// with 200,200 becomes 200x200.
			if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			return bitmap;
		} catch (Exception e) {
			LogUtil.d("AbImageLoader", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 取消本实例未完成的下载 */
	public void cancelAll() {
		synchronized (tasks) {
			for (Future<?> task : tasks) {
				// cancel(true) interrupts a download that is already running; queued ones never
				// start.
				task.cancel(true);
			}
			tasks.clear();
		}
	}

	public interface OnImageListener {
		void onLoading(ImageView imageView);

		void onSuccess(ImageView imageView, Bitmap bitmap);

		void onError(ImageView imageView);

		void onEmpty(ImageView imageView);
	}
}
