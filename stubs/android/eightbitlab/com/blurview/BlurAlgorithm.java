/* Stand-in for the blur view library (not served by any registry): only the members this app calls. */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

/** Blurs a bitmap; may blur in place and return the same bitmap. */
public interface BlurAlgorithm {
    Bitmap blur(Bitmap bitmap, float radius);
}
