package net.cybelia.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GaussianBlurUtil {

    // A smaller copy is blurred: it is faster, and the drawable stretches it back over the view.
    private static final int SCALE = 8;
    /**
     * Each pass averages 2 * 4 + 1 = 9 pixels along a row.
     */
    private static final int RADIUS = 4;
    // Three box passes come close to a Gaussian blur.
    private static final int ITERATIONS = 3;

    /**
     * 模糊图片, 用作背景
     */
    public static Drawable BoxBlurFilter(Context context, Bitmap bitmap) {
        // e.g. 1000 x 600 is blurred at 125 x 75; Math.max keeps an image under 8 px from scaling
        // to zero, which createScaledBitmap rejects.
        int width = Math.max(1, bitmap.getWidth() / SCALE);
        int height = Math.max(1, bitmap.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        small.getPixels(in, 0, width, 0, 0, width, height);
        for (int i = 0; i < ITERATIONS; i++) {
            // Each pair blurs rows into out transposed, then blurs out's rows (the original
            // columns) back, so after every pair in holds the image upright again.
            blur(in, out, width, height);
            blur(out, in, height, width);
        }
        // Alpha is blurred too, so transparent edges fade out.
        Bitmap blurred = Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its neighbours along the row and writes the result transposed, so
     * that a second call with width and height swapped blurs along the columns.
     */
    private static void blur(int[] in, int[] out, int width, int height) {
        int count = 2 * RADIUS + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = -RADIUS; i <= RADIUS; i++) {
                    // Neighbours past either end repeat the edge pixel, so the borders don't
                    // darken.
                    int color = in[y * width + Math.min(Math.max(x + i, 0), width - 1)];
                    // >>> keeps alpha unsigned; >> would make it negative for any alpha of 128 or
                    // more.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                // Integer division truncates, and every channel stays within 0-255, so the
                // channels never overlap.
                out[x * height + y] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
