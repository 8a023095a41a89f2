/*
 * Picasso transformation that redraws an image with saturation set to zero, giving a grayscale
 * copy of the same size.
 */
package com.jalleno.promoincloud.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class GrayScaleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        // The output keeps the source size.
        int height = source.getHeight();
        Bitmap b = Bitmap.createBitmap(source.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter( colorFilter);
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned; the
        // source must not be used after this.
        source.recycle();
        return b;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so gray copies are cached apart from the
        // originals.
        return "gray_scale";
    }
}
