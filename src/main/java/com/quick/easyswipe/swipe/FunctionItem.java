/*
 * Grid entry for a function, with icon resource, order and span. The helper casts the loaded
 * drawable to a bitmap drawable, so other drawable types throw.
 */
package com.quick.easyswipe.swipe;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.quick.easyswipe.swipe.common.BaseItem;

public class FunctionItem extends BaseItem {
    public int iconResId;
    public int order;
    public int spanX;
    public int spanY;

    public static BitmapDrawable getDrawableState(final Context context, final int drawableId) {
        return (BitmapDrawable) context.getResources().getDrawable(drawableId);
    }
}
