/*
 * A Glide bitmap transformation that tints a loaded image with one colour. It keeps the source
 * size and uses a pooled bitmap when one is available.
 */
package com.pelviria.util.glidetransformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the colour over the image (SRC_ATOP), e.g. a translucent black to darken it.
 */
public class ColorFilterTransformation extends BitmapTransformation {
    private int color;

    public ColorFilterTransformation(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Some bitmaps report no config; those are drawn into ARGB_8888 instead.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // Glide's pool may have no bitmap of this size and config, so a fresh one is created.
        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

        Canvas canvas = new Canvas(result);
        // The image is drawn at the origin at full size, so outWidth and outHeight play no part in
        // the result.
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so images tinted with different colours are cached
        // apart.
        return "ColorFilterTransformation(color=" + color + ")";
    }
}
