/*
 * One shared instance holds two maps: cache maps a URL to its decoded bitmap, and requests maps a
 * view to its pending request handle. displayImage reads the cache and fills requests, the
 * response handler removes the view's entry again, and cancelAll and clearCache empty the two
 * maps.
 */
package com.qihoo.gamecenter.sdk.suspend.cache.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.BaseResponseHandler;
import com.zentero.framework.net.IRequestHandle;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Shows images from URLs (the avatar): fetched and decoded off the main thread through the
 * framework's HTTP stack, set on the main thread, kept in memory when asked.
 */
public class ImageLoader {
    private static ImageLoader instance;
    /**
     * Grows by one entry for each URL loaded with cacheInMemory true; only clearCache empties it.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    /**
     * Holds at most one handle per view; a new request for the same view replaces the stored
     * handle.
     */
    private final Map<ImageView, IRequestHandle> requests = new HashMap<ImageView, IRequestHandle>();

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
        // A cached URL is shown at once and no request is made.
        if (cache.containsKey(url)) {
            view.setImageBitmap(cache.get(url));
            return;
        }
        requests.put(view, new AsyncHttpRequest(view.getContext().getApplicationContext()).get(url,
                new BaseResponseHandler() {
                    @Override
                    public Object processResponse(Header[] headers, HttpEntity entity) {
                        // Produces the decoded Bitmap, or null when the body is missing or cannot
                        // be decoded; this is the object that onSuccess receives and casts.
                        byte[] data = getEntityByteArray(entity);
                        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    }

                    @Override
                    public void onSuccess(Header[] headers, Object bitmap) {
                        // A null from remove means cancelAll has already dropped this view, so a
                        // late answer does not change the image; a null bitmap also leaves the
                        // view as it is.
                        if (requests.remove(view) != null && bitmap != null) {
                            if (cacheInMemory) {
                                cache.put(url, (Bitmap) bitmap);
                            }
                            view.setImageBitmap((Bitmap) bitmap);
                        }
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        // A failure only forgets the request; the view keeps whatever it showed
                        // before.
                        requests.remove(view);
                    }
                }));
    }

    public void cancelAll() {
        // Cancels every pending request before clearing the map, so no stored handle is lost
        // without being cancelled.
        for (IRequestHandle request : requests.values()) {
            request.cancel();
        }
        requests.clear();
    }

    public void clearCache() {
        cache.clear();
    }
}
