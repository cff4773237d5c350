package com.solletra.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Blurs a bitmap into a new one of the requested size, used for blurred window backgrounds. Three
 * box blurs in each direction come close to a gaussian blur. The source is left as it was, so the
 * caller may recycle it.
 */
public class BlurFilter {

    private static final int RADIUS = 25;
    private static final int PASSES = 3;

    private final BitmapPool pool;

    public BlurFilter(Context context) {
        pool = Glide.get(context).getBitmapPool();
    }

    public Resource<Bitmap> transform(Bitmap source, int outWidth, int outHeight) {
        // createScaledBitmap may return the source itself when the size is unchanged.
        Bitmap scaled = Bitmap.createScaledBitmap(source, outWidth, outHeight, true);
        int[] pixels = new int[outWidth * outHeight];
        scaled.getPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        if (scaled != source) {
            scaled.recycle();
        }

        int[] transposed = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            // Each call blurs the rows and writes them as columns, so the second call blurs the
            // columns and turns the image back.
            blurRows(pixels, transposed, outWidth, outHeight);
            blurRows(transposed, pixels, outHeight, outWidth);
        }

        Bitmap blurred = Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
        return BitmapResource.obtain(blurred, pool);
    }

    /**
     * Averages each pixel with RADIUS neighbours on both sides of its row, keeping a running sum
     * per channel. Pixels past the edge repeat the edge pixel.
     */
    private static void blurRows(int[] in, int[] out, int width, int height) {
        int window = RADIUS * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int color = in[row + clamp(i, width)];
                a += color >>> 24;
                r += (color >> 16) & 0xff;
                g += (color >> 8) & 0xff;
                b += color & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                int added = in[row + clamp(x + RADIUS + 1, width)];
                int removed = in[row + clamp(x - RADIUS, width)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(size - 1, index));
    }
}
