package com.zentero.qcoinpay.imageutils;

/**
 * The image cache's LRU map; the platform's serves.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
