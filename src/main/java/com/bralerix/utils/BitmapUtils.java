/*
 * Decodes and recolours bitmaps and drawables, and blurs a bitmap in Java. blur copies the pixels
 * into an int array and runs boxBlur three times across rows and then down columns. It ping-pongs
 * between two arrays so each pass reads the previous pass's output. index maps a line and a
 * position to the array slot for either direction.
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /** The resource's image painted in one colour, keeping its alpha (SRC_IN). */
    public static Bitmap createTintedBitmap(Resources resources, int resId, int color) {
        Bitmap source = BitmapFactory.decodeResource(resources, resId);
        if (source == null) {
            return null;
        }
        // The copy is ARGB_8888 and the same size; SRC_IN draws the colour only where the source
        // has alpha, so the shape stays and the original colours go.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /** A tinted copy of the drawable resource. */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint off other drawables loaded from the same resource, which would
        // otherwise share its state.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * A blurred copy of the bitmap: three box-blur passes per direction (close to a Gaussian) with
     * the given radius in pixels, capped at 25 like the platform's blur.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        // The radius is rounded and clamped to 1..25: 0.4 becomes 1 and 40 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each pass blurs rows from pixels into buffer and columns back into pixels, so after the
        // loop the result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The window is seeded with the positions -r..r that fall inside the line. count
            // tracks how many are real, so edge pixels average fewer neighbours instead of using
            // padding.
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < length) {
                    int p = src[index(line, i, w, horizontal)];
                    // The unsigned shift keeps alpha in 0..255 even when a high alpha makes the
                    // packed int negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                // Writes the window average for position i; count is at least 1 because i is
                // always inside the window. For example, with r 1 and channel values 10, 20, 30,
                // the outputs are 15, 20 and 25.
                dst[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (green / count) << 8 | (int) (blue / count);
                // Slides the window by dropping i - r and adding i + r + 1, so the next position
                // sees exactly max(0, i+1-r)..min(length-1, i+1+r).
                int out = i - r;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24;
                    red -= (p >> 16) & 0xff;
                    green -= (p >> 8) & 0xff;
                    blue -= p & 0xff;
                    count--;
                }
                int in = i + r + 1;
                if (in < length) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Rows are stored one after another with width w: row mode steps along a row and column
        // mode steps by w. For example, w 4, column 1, i 2 gives 9.
        return horizontal ? line * w + i : i * w + line;
    }
}
