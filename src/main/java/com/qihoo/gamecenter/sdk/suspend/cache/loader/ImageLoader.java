package com.qihoo.gamecenter.sdk.suspend.cache.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Shows images from URLs (the avatar): fetched off the main thread, set on it, kept in memory on request. */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static ImageLoader instance;
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final Map<ImageView, Future<?>> tasks = new HashMap<ImageView, Future<?>>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Shows the image at url in view; a null or empty url leaves the view as it is. */
    public void displayImage(final String url, final ImageView view, final boolean cacheInMemory) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (cache.containsKey(url)) {
            view.setImageBitmap(cache.get(url));
            return;
        }
        tasks.put(view, executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tasks.remove(view) != null && bitmap != null) {
                                if (cacheInMemory) {
                                    cache.put(url, bitmap);
                                }
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, url + ": " + e);
                }
            }
        }));
    }

    public void cancelAll() {
        for (Future<?> task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    public void clearCache() {
        cache.clear();
    }
}
