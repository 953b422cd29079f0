/*
 * Draws an app's icon into a fresh 96 by 96 ARGB bitmap. The lazily made singleton holds no state,
 * so every call renders a new bitmap.
 */
package com.quick.easyswipe.swipe.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Loads an app's icon as a bitmap.
 */
public class IconLoader {
    private static final int SIZE = 96;
    private static IconLoader instance;

    public static synchronized IconLoader getInstance() {
        if (instance == null) {
            instance = new IconLoader();
        }
        return instance;
    }

    public Bitmap loadImage(String packageName, Context context) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            // Any failed lookup, such as an unknown package, yields null instead of a bitmap.
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // These bounds stretch the drawable over the whole bitmap, whatever its intrinsic size.
        drawable.setBounds(0, 0, SIZE, SIZE);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
