package ir.dornerix.jetmember.classes;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps.
 */
public class Blur {

    /**
     * Returns a blurred copy of bitmap: each pixel becomes the mean of the square of side
     * 2 * radius + 1 around it, as a horizontal pass and then a vertical one. The source is left as
     * it was.
     */
    public static Bitmap blurRenderScript(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, radius, 1, width);
        boxBlur(pass, pixels, height, width, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs each of lines lines of length pixels, whose neighbours are step apart and whose starts
     * are lineStep apart, channel by channel, with the edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                for (int k = i - radius; k <= i + radius; k++) {
                    int pixel = in[start + Math.max(0, Math.min(length - 1, k)) * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (c * 8)) & 0xff;
                    }
                }
                int blurred = 0;
                for (int c = 0; c < 4; c++) {
                    blurred |= (sum[c] / (2 * radius + 1)) << (c * 8);
                }
                out[start + i * step] = blurred;
            }
        }
    }
}
