/*
 * Keeps decoded drawables in one process-wide LruCache keyed by string, weighing each entry by its
 * bitmap's byte size against a budget fixed by the first getInstance call. Drawables of type
 * RecyclingBitmapDrawable are flagged as cached while stored and unflagged when they leave. Static
 * helpers measure bitmaps, locate and size external cache storage, and turn keys into MD5 hex
 * names.
 */
package com.zentero.qcoinpay.imageutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.utils.PPUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

    private static final String TAG = "ImageCache";

    // 默认内存缓存大小
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

    // 是否开启内存缓存
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    /**
     * Null when the params disable the memory cache; each method checks it, so a disabled cache
     * stores nothing and every lookup returns null.
     */
    private LruCache mMemoryCache;

    private ImageCacheParams mCacheParams;

    /**
     * Built by the first getInstance call and never reset here, so params passed to later calls
     * are ignored.
     */
    private static ImageCache imageCache;

    public static class ImageCacheParams {

        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

        /**
         * 获取应用内存的百分比
         * 
         * @param percent
         *            百分比（0.05 至 0.8）
         */
        public void setMemCacheSizePercent(float percent) {
            // Bounds are inclusive; any value outside them throws before memCacheSize changes.
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException(
                        "setMemCacheSizePercent - percent must be "
                                + "between 0.05 and 0.8 (inclusive)");
            }
            // A fraction of the heap limit in bytes: for example, 0.5 with a 64 MB maxMemory gives
            // 33554432. The product is a float rounded to int.
            memCacheSize = Math.round(percent
                    * Runtime.getRuntime().maxMemory());
        }
    }

    /**
     * 创建一个新的ImageCache对象根据指定的缓存参数
     * 
     * @param cacheParams
     *            缓存参数
     */
    private ImageCache(ImageCacheParams cacheParams) {
        init(cacheParams);
    }

    private void init(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        if (mCacheParams.memoryCacheEnabled) {
            // Entries are weighed by getBitmapSize in bytes, so memCacheSize acts as a byte
            // budget.
            mMemoryCache = new LruCache(mCacheParams.memCacheSize) {
                @Override
                protected int sizeOf(Object key, Object value) {
                    int size = getBitmapSize((Drawable) value);
                    // A bitmap measuring 0 still weighs 1, so no entry is free.
                    return size == 0 ? 1 : size;
                }

                @Override
                protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                    // Undoes the setIsCached(true) from addBitmapToCache once an entry leaves the
                    // cache or is replaced.
                    if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                        ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                    }
                }
            };
        }
    }

    /**
     * 如果还没有ImageCache就创建一个
     * 
     * @param cacheParams
     * @return 本对象
     */
    public static ImageCache getInstance(ImageCacheParams cacheParams) {
        if (imageCache == null) {
            imageCache = new ImageCache(cacheParams);
        }
        return imageCache;
    }

    /**
     * 加入缓存
     * 
     * @param data
     *            Unique identifier for the image
     * @param value
     *            The bitmap drawable to cache
     */
    public void addBitmapToCache(String data, Drawable value) {
        // A null key or drawable is dropped without touching the cache, for example when decoding
        // failed.
        if (data == null || value == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null) {
            // Flagged before insertion, so the drawable is marked cached for the whole time the
            // cache holds it.
            if (RecyclingBitmapDrawable.class.isInstance(value)) {
                ((RecyclingBitmapDrawable) value).setIsCached(true);
            }
            mMemoryCache.put(data, value);
        }
    }

    /**
     * Get from memory cache.
     * 
     * @param data
     *            Unique identifier for which item to get
     * @return The bitmap drawable if found in cache, null otherwise
     */
    public Drawable getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Drawable memValue = (Drawable) mMemoryCache.get(data);
            if (memValue != null) {
                return memValue ;
            }
        }

        return null;
    }

    @TargetApi(12)
    public static int getBitmapSize(Drawable value) {
    	Bitmap bitmap = null;
    	// A BitmapDrawable is measured through its own bitmap; any other drawable is first
    	// converted with PPUtils.drawableToBitmap just to be measured.
    	if (BitmapDrawable.class.isInstance(value)) {
    		bitmap = ((BitmapDrawable)value).getBitmap();
    	} else {
    		bitmap = PPUtils.drawableToBitmap(value);
    	}
    	// Where ImageUtils.hasHoneycombMR1 holds, getByteCount is used; otherwise the size is row
    	// bytes times height, so 400 row bytes by 50 rows gives 20000.
    	if (ImageUtils.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取外部缓存
     * 
     * @param context
     * @return
     */
    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        // Otherwise the path is assembled under external storage as Android/data/<package>/cache/.
        if (ImageUtils.hasFroyo()) {
            return context.getExternalCacheDir();
        }

        final String cacheDir = "/Android/data/" + context.getPackageName()
                + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath()
                + cacheDir);
    }

    /**
     * 如果外部存储可以移动返回true
     * 
     * @return
     */
    @TargetApi(9)
    public static boolean isExternalStorageRemovable() {
        if (ImageUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        // Without the API check, storage is treated as removable.
        return true;
    }

    /**
     * 获取使用空间
     * 
     * @param path
     * @return
     */
    @TargetApi(9)
    public static long getUsableSpace(File path) {
        if (ImageUtils.hasGingerbread()) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        // Both factors are cast to long before multiplying: 4096-byte blocks times 1,000,000
        // blocks is 4,096,000,000, which is beyond int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            // Empties every drawable held; there is no disk layer to clear.
            mMemoryCache.evictAll();
            LogUtil.d(TAG, "Memory cache cleared");
        }
    }

    /**
     * 创建哈希值
     * @param key
     * @return
     */
    public static String hashKeyForDisk(String key) {
        // Produces the MD5 of the key's bytes in the default charset as 32 lowercase hex digits.
        // If MD5 is unavailable, it falls back to the decimal String.hashCode, which may be
        // negative. A null key throws.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps each byte in 0..255, and the leading zero keeps two digits per byte:
            // byte 10 gives "a", which is written "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
