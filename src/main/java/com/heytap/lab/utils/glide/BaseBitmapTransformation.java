/*
 * Wraps Glide's Transformation contract for bitmap subclasses. transform checks the requested size
 * and replaces Integer.MIN_VALUE with the source's dimensions. It then calls the subclass's
 * transformBitmap with the application context and Glide's bitmap pool, and wraps any new bitmap
 * as a pooled resource.
 */
package com.heytap.lab.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BaseBitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // A width or height of 0 or below, other than Target.SIZE_ORIGINAL, throws here before any
        // bitmap is touched.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE asks for the source bitmap's own size
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        // Example: a 400x300 source with a request of 200 by Integer.MIN_VALUE gives a 200x300
        // target.
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;

        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
        final Resource<Bitmap> result;
        // When the transformed bitmap equals the source, the incoming resource is returned as is
        // rather than wrapped a second time.
        if (!toTransform.equals(transformed)) {
            result = BitmapResource.obtain(transformed, pool);
        } else {
            result = resource;
        }
        return result;
    }

    protected abstract Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    /**
     * Subclasses call this on a pooled result so it keeps the source's density.
     */
    void copyDensity(Bitmap original, Bitmap result) {
        result.setDensity(original.getDensity());
    }
}
