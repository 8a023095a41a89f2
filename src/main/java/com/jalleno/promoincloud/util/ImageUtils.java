package com.jalleno.promoincloud.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageUtils {

    /**
     * Holds the size from the most recent createInvertedBitmap call.
     */
    public static Integer sizeWidth;
    public static Integer sizeHeight;

    public static Bitmap createInvertedBitmap(Bitmap src, Integer width, Integer height) {
        sizeWidth = width;
        sizeHeight = height;
        // Each color channel becomes 255 minus its value and alpha is unchanged. Example: red 200
        // becomes 55.
        float[] colorTransform = {
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
        };
        ColorMatrix colorMatrix = new ColorMatrix(colorTransform);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        // A null width or height fails here when unboxed.
        Bitmap dest = Bitmap.createBitmap(sizeWidth, sizeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(src, 0, 0, paint);
        return dest;
    }

    /**
     * Expands the first width * height luminance bytes into opaque gray ARGB pixels.
     *
     * @param data        byte array holding one luminance byte per pixel
     * @param width       pixel width
     * @param height      pixel height
     * @return array of grayscale pixels
     */
    public static int[] applyGrayScale(byte[] data, final int width, final int height) {
        // data must hold at least len bytes or the loop throws.
        final int len = width * height;
        final int[] pixels = new int[len];
        for (int i = 0; i < len; ++i) {
            final int y;
            final int gray;
            // Masking undoes Java's signed byte: byte -1 becomes 255, not -1.
            y = data[i] & 0xff;
            // Example: y 0x80 gives 0xFF808080, an opaque mid-gray.
            gray = 0xff000000 | y << 16 | y << 8 | y;
            pixels[i] = gray;
        }
        return pixels;
    }
}
