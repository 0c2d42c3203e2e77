/*
 * Renders a bitmap in grayscale by drawing it through a zero-saturation color filter onto a pooled
 * bitmap of the same size and config. Equality, hash and disk cache key are the same for every
 * instance, so all instances count as equal.
 */
package com.heytap.lab.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class GrayscaleTransformation extends BaseBitmapTransformation {

    @Override
    protected Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform,
                                     int outWidth, int outHeight) {
        // 请求图片格式
        Bitmap.Config config = toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;

        // The result keeps the source's dimensions, so a 400x300 input gives a 400x300 output.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        copyDensity(toTransform, result);
        Canvas canvas = new Canvas(result);

        ColorMatrix saturation = new ColorMatrix();
        // Saturation 0 reduces each pixel's color to a gray level and leaves alpha untouched.
        saturation.setSaturation(0);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        // Build.ID gives the same value for every instance, which matches equals treating all
        // instances as equal.
        return Build.ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes are the Build.ID string encoded with the inherited CHARSET, so the key
        // changes only if Build.ID changes.
        messageDigest.update(Build.ID.getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "GrayscaleTransformation()";
    }
}
