package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.DataInputStream;

/**
 * Loads a drawable from a packed asset (the layout of LoadResource's res7.dat): a big-endian int
 * table whose entry n is the start of image n and entry n+1 its end, then the PNGs. The key's low 16
 * bits are the table index; its high half holds one nibble per folder (240, 320, 480, 640 from the
 * top), 0x4 meaning present, with 0x3 added to the index. Null when the key or entry is missing.
 */
public class ResourceDrawableLoader {
    private static final int[] DENSITIES = {240, 320, 480, 640};

    public static Drawable loadDrawable(Context context, String assetPath, int key) {
        for (int i = 0; i < DENSITIES.length; i++) {
            int nibble = (key >>> (28 - 4 * i)) & 0xF;
            if ((nibble & 0x4) != 0) {
                return read(context, assetPath, (key & 0xFFFF) + (nibble & 0x3), DENSITIES[i]);
            }
        }
        return null;
    }

    private static Drawable read(Context context, String assetPath, int index, int density) {
        try (DataInputStream in = new DataInputStream(context.getAssets().open(assetPath))) {
            in.skipBytes(index * 4);
            int start = in.readInt();
            byte[] data = new byte[in.readInt() - start];
            in.skipBytes(start - index * 4 - 8);
            in.readFully(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = density;
            opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            Log.e("ResourceDrawableLoader", assetPath + " #" + index, e);
            return null;
        }
    }
}
