/* Stand-in for the blur view library (not served by any registry): only the members this app calls. */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur kept under its usual name, but done in plain Java (RenderScript is deprecated and absent
 * under Robolectric): two passes of a horizontal plus vertical box blur, close to a gaussian.
 */
public class RenderScriptBlur implements BlurAlgorithm {

    /**
     * The context is ignored in this stub, while the library's RenderScriptBlur creates a
     * RenderScript instance from it.
     */
    public RenderScriptBlur(Context context) {
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        // Any radius is accepted here: it is halved, rounded and kept at least 1. The library
        // passes the radius to ScriptIntrinsicBlur, which rejects values of 0 or less and values
        // above 25.
        int r = Math.max(1, Math.round(radius / 2f));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] scratch = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, scratch, w, h, r, 1, w);   // rows
            boxBlur(scratch, pixels, h, w, r, w, 1);   // columns
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its r neighbours on each side along one direction. "lines" lines
     * of "length" pixels; step is the distance between neighbours, lineStep between line starts.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
