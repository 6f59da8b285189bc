/*
 * Decodes drawables from one packed asset file and applies them to views. Each int key holds a
 * base index plus a flag nibble per density. getDrawable takes the first density present, in the
 * order initDrawable set for the device, reads that entry's bytes through an offset table, scales
 * them to the screen, and wraps them as a nine-patch or plain drawable. Results are shared through
 * the ImageCache singleton, keyed by the decimal key, and the load* helpers log failures instead
 * of throwing.
 */
package com.zentero.qcoinpay.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentero.framework.LogUtil;

import java.io.DataInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoadResource {
	private static final String TAG = "LoadResource";
	private static Lock LOCK;
	private static LoadResource instance;
	private static ImageCache mImageCache;

	// 找到第几个文件夹
	private static int deviceDrawableFolder = 0;
	// 桌面当前所在的density
	private static int deviceDensity = 0;
	// 移位顺序记录
	private static int[] findStep;
	/**
	 * Context from the first getInstance call; later contexts are ignored until destroy.
	 */
	private Context mContext;
	/**
	 * Key layout: the low 16 bits are a base index into the offset table. In each density nibble,
	 * 0x4 marks the variant as present, 0x3 adds to the index, and 0x8 marks a nine-patch.
	 */
	private static final int MASK_START_POS = 0X0000FFFF;
	private static final int MASK_POSITION = 0X00000003;
	private static final int MASK_FILL = 0X00000004;
	private static final int MASK_NINE_PATCH = 0X00000008;

	// 以下这几个是判断当前density所在位置，以及找文件的过程，都可以用二进制移位的方式处理。
	private static final int GSXHDPI = 0x0F000000;
	private static final int GSXXHDPI = 0x00F00000;
	private static final int GSXXXHDPI = 0x000F0000;

	public static LoadResource getInstance(Context context) {
		if (instance == null) {
			LOCK = new ReentrantLock();
			try {
				LOCK.lock();
				if (instance == null) {
					instance = new LoadResource(context);
				}
			} finally {
				LOCK.unlock();
			}
		}
		// Half the heap limit is requested, but ImageCache.getInstance returns any existing
		// singleton and then ignores these params.
		if (mImageCache == null) {
			ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
			params.setMemCacheSizePercent(0.5f);
			mImageCache = ImageCache.getInstance(params);
		}
		return instance;
	}

	/**
	 * Statics are nulled so the next getInstance builds a new instance, while the ImageCache
	 * singleton survives and comes back emptied.
	 */
	public void destroy() {
		mImageCache.clearCache();
		LOCK = null;
		instance = null;
		mImageCache = null;
	}

	private LoadResource(Context context) {
		mContext = context;
	}

	private Drawable getDrawable(Context context, int drawableKey) {
		Drawable ret = null;
		DataInputStream is = null;
		if (drawableKey != 0) {
			// Once initDrawable has run, deviceDensity is non-zero, so the density table is set up
			// only for the first key.
			if (deviceDensity == 0) { // 获取当前density以及应该读的文件夹
				initDrawable(context);
			}

			// 二进制移动查找文件夹
			int offset = 0;
			int density = 240;
			boolean ninePatch = false;
			// Tries each density in findStep order and stops at the first whose flag bit is set in
			// the key; if none match, offset stays 0 and density 240, so table entry 0 is read.
			for (int i = 0; i < findStep.length; i++) {
				// Moves the device folder bit to that step's nibble and then up 16 bits: on a 320
				// device, step 0 gives 0x04000000 and step -1 gives 0x40000000.
				int keyFilter = (findStep[i] > 0) ? deviceDrawableFolder >> (findStep[i] * 4) : deviceDrawableFolder << (-findStep[i] * 4);
				keyFilter <<= 16;
				if ((drawableKey & keyFilter) == keyFilter) {
					offset = drawableKey & MASK_START_POS; // 找到文件夹了，截取起始ID
					if ((GSXHDPI & keyFilter) == keyFilter) {
						density = 320;
						drawableKey >>= 24;
					} else if ((GSXXHDPI & keyFilter) == keyFilter) {
						density = 480;
						drawableKey >>= 20;
					} else if ((GSXXXHDPI & keyFilter) == keyFilter) {
						density = 640;
						drawableKey >>= 16;
					} else {
						density = 240;
						drawableKey >>= 28;
					}
					// Example: key 0x06000010 on a 320 device matches 0x04000000, so offset is
					// 0x10. Then key>>24 is 6, and 6&3 = 2 makes offset 18; 6&8 = 0 means it is
					// not a nine-patch.
					offset += (drawableKey & MASK_POSITION); // ID偏移
					ninePatch = ((drawableKey & MASK_NINE_PATCH) == MASK_NINE_PATCH); // 是否九宫格
					break;
				}
			}

			Bitmap bitmap = null;
			try {
				is = new DataInputStream(context.getAssets().open("360sdk_res/res7.dat"));
				// The file begins with an int table of byte offsets: entry 18's data starts at the
				// int read at byte 72 and ends where the int at byte 76 says the next entry
				// starts.
				is.skip(offset * 4);
				int start = is.readInt();
				int size = is.readInt() - start;
				// offset*4+8 bytes have already been consumed, so this skip lands on the entry's
				// first byte.
				is.skip(start - offset * 4 - 8);

				int readed = 0;
				byte buffer[] = new byte[size];
				// Loops because read may return fewer bytes than asked for; it stops at size bytes
				// or at end of stream.
				while (true) {
					int read = is.read(buffer, readed, size - readed);
					if (-1 == read) {
						break;
					}
					readed += read;
					if (readed == size) {
						break;
					}
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Scales from the folder density to the screen's, so a 240 image on a 480 screen
				// is decoded at twice its width and height.
				opts.inTargetDensity = deviceDensity;
				opts.inDensity = density;
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, size, opts);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != is) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Read and decode failures were only printed above, so the caller gets null.
			if (bitmap == null) {
				return ret;
			}

			if (ninePatch) { // 九宫格拉伸
				// The chunk is the nine-patch data the decoder kept from the image; its padding
				// becomes the content insets.
				byte[] chunk = bitmap.getNinePatchChunk();
				Rect paddings = new Rect();
				readPaddingFromChunk(chunk, paddings);
				ret = new NinePatchDrawable(context.getResources(), bitmap, chunk, paddings, null);
			} else {
				ret = new BitmapDrawable(context.getResources(), bitmap);
			}
		}

		return ret;
	}

	/**
	 * 设置对应机型的density以及参数
	 * 
	 * @param context
	 */
	public static void initDrawable(Context context) {
		deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
		// Each density maps to its own folder bit and a search order; for example, 160 looks at
		// 240, then 320, 480 and 640.
		switch (deviceDensity) {
		case 120:
			deviceDrawableFolder = 0x00400000; // 文件夹标
			findStep = new int[] { 2, 3, 4, 5 }; // 移位顺序
			break;
		case 160:
			deviceDrawableFolder = 0x00040000;
			findStep = new int[] { 1, 2, 3, 4 };
			break;
		case 240:
			deviceDrawableFolder = 0x00004000;
			findStep = new int[] { 0, 1, 2, 3 };
			break;
		case 320:
			deviceDrawableFolder = 0x00000400;
			findStep = new int[] { 0, -1, 1, 2 };
			break;
		case 480:
			deviceDrawableFolder = 0x00000040;
			findStep = new int[] { 0, -2, -1, 1 };
			break;
		case 640:
			deviceDrawableFolder = 0x00000004;
			findStep = new int[] { 0, -3, -2, -1 };
			break;
		// Unlisted densities use the 240 folder bit but search 240, 480, 320 and then 640.
		default:
			deviceDrawableFolder = 0x00004000;
			findStep = new int[] { 0, 2, 1, 3 };
		}
	}

	/**
	 * Reads left, right, top and bottom as ints at bytes 12, 16, 20 and 24 of the chunk.
	 */
	public static void readPaddingFromChunk(byte[] data, Rect p) {
		p.left = getInt(data, 12);
		p.right = getInt(data, 16);
		p.top = getInt(data, 20);
		p.bottom = getInt(data, 24);
	}

	private static int getInt(byte[] bytes, int i) {
		// Little-endian: bytes 0x10, 0x01, 0, 0 give 0x0110, which is 272.
		return (bytes[i] & 0xFF) | (bytes[i + 1] & 0xFF) << 8 | (bytes[i + 2] & 0xFF) << 16 | (bytes[i + 3] & 0xFF) << 24;
	}

	/**
	 * 加载适配TextView的Drawable
	 */
	public void loadCompoundTextView(TextView view, int leftDrawableKey, int topDrawableKey, int rightDrawableKey, int bottomDrawableKey) {
		Drawable leftDrawable = null;
		Drawable topDrawable = null;
		Drawable rightDrawable = null;
		Drawable bottomDrawable = null;
		try {
			leftDrawable = getTextCompoundDrawable(leftDrawableKey);
			topDrawable = getTextCompoundDrawable(topDrawableKey);
			rightDrawable = getTextCompoundDrawable(rightDrawableKey);
			bottomDrawable = getTextCompoundDrawable(bottomDrawableKey);
			// A key of 0 decodes to null, which leaves that side empty.
			view.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * 获得TextView的Drawable
	 * 
	 * @param id
	 * @return
	 */
	private Drawable getTextCompoundDrawable(int id) {
		Drawable drawable = null;
		if (mImageCache != null) {
			// A hit returns a fresh Drawable from the cached one's constant state, so each view
			// gets its own instance over shared image data; a miss decodes the key and caches the
			// result.
			Drawable value = mImageCache.getBitmapFromMemCache(String.valueOf(id));
			if (value != null) {
				drawable = value.getConstantState().newDrawable();
			} else {
				drawable = getDrawable(mContext, id);
				mImageCache.addBitmapToCache(String.valueOf(id), drawable);
			}
		} else {
			drawable = getDrawable(mContext, id);
		}
		return drawable;
	}

	/**
	 * 从缓存中获得Drawable
	 * @param id
	 * @return
	 */
	public Drawable getResourceDrawable(int id) {
		Drawable drawable = null;
		if (mImageCache != null) {
			Drawable value = mImageCache.getBitmapFromMemCache(String.valueOf(id));
			if (value != null) {
				drawable = value.getConstantState().newDrawable();
			} else {
				drawable = getDrawable(mContext, id);
				// A null decode is not cached, so a failing key is decoded again on each call.
				mImageCache.addBitmapToCache(String.valueOf(id), drawable);
			}
		} else {
			drawable = getDrawable(mContext, id);
		}
		return drawable;
	}

	/**
	 * 加载ImageView
	 */
	public void loadImageView(ImageView view, int drawableKey) {
		try {
			Drawable drawable = getResourceDrawable(drawableKey);
			view.setImageDrawable(drawable);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * 加载到View
	 */
	public void loadViewBackgroundDrawable(View view, int drawableKey) {
		try {
			Drawable drawable = getResourceDrawable(drawableKey);
			view.setBackgroundDrawable(drawable);
		} catch (Exception e) {
			LogUtil.e(TAG, "--Exception--", e);
		}
	}

	/**
	 * 加载到CheckBox
	 */
	public void loadCheckBoxButtonDrawable(CheckBox view, int drawableNormal, int drawablePress, int drawableDisable) {
		try {
			Drawable drawableNor = getResourceDrawable(drawableNormal);
			Drawable drawablePre = getResourceDrawable(drawablePress);
			Drawable drawableDis = getResourceDrawable(drawableDisable);
			StateListDrawable sld = new StateListDrawable();
			// StateListDrawable uses the first matching state, so order matters. Checked or
			// focused while enabled shows the press image, plain enabled shows the normal one,
			// focused while disabled shows the press one, and the empty set shows the disabled
			// image in every other case.
			sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, drawablePre);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, drawablePre);
			sld.addState(new int[] { android.R.attr.state_enabled }, drawableNor);
			sld.addState(new int[] { android.R.attr.state_focused }, drawablePre);
			sld.addState(new int[] {}, drawableDis);
			view.setButtonDrawable(sld);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * 加载到View
	 */
	public void loadViewBackgroundDrawable(View view, int drawableNormal, int drawablePress, int drawableDisable) {
		try {
			Drawable drawableNor = getResourceDrawable(drawableNormal);
			Drawable drawablePre = getResourceDrawable(drawablePress);
			Drawable drawableDis = getResourceDrawable(drawableDisable);
			StateListDrawable sld = new StateListDrawable();
			// Same order as the CheckBox version, with pressed in place of checked.
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawablePre);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, drawablePre);
			sld.addState(new int[] { android.R.attr.state_enabled }, drawableNor);
			sld.addState(new int[] { android.R.attr.state_focused }, drawablePre);
			sld.addState(new int[] {}, drawableDis);
			view.setBackgroundDrawable(sld);
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}
}
