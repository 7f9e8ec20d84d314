/* Stand-in for the blur view library (not served by any registry): only the members this app calls. */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame whose background is a blurred copy of what the source view (given to setupWith) draws
 * behind it. The copy is taken at 1/8 size, blurred, and stretched back; children draw on top.
 */
public class BlurView extends FrameLayout {

    private static final int DOWNSCALE = 8;

    private ViewGroup source;
    private Drawable frameClearDrawable;
    private BlurAlgorithm algorithm;
    private float radius = 16f;
    private boolean fixedTransformationMatrix;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destination = new Rect();
    private int[] offset;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Blurs what this view group draws; the setters below complete the setup. */
    public BlurView setupWith(ViewGroup source) {
        this.source = source;
        invalidate();
        return this;
    }

    /** Painted first into the copy, so transparent parts of the source don't stay empty. */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        this.frameClearDrawable = drawable;
        invalidate();
        return this;
    }

    public BlurView setBlurAlgorithm(BlurAlgorithm algorithm) {
        this.algorithm = algorithm;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = radius;
        invalidate();
        return this;
    }

    /** True when this view never moves inside the source, so its offset is worked out once. */
    public BlurView setHasFixedTransformationMatrix(boolean fixed) {
        this.fixedTransformationMatrix = fixed;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return; // we are inside our own snapshot: leave ourselves out of it
        }
        if (source != null && algorithm != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap blurred = snapshot();
            if (blurred != null) {
                destination.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(blurred, null, destination, paint);
            }
        }
        super.draw(canvas);
    }

    private Bitmap snapshot() {
        int w = Math.max(1, getWidth() / DOWNSCALE);
        int h = Math.max(1, getHeight() / DOWNSCALE);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) w / getWidth(), (float) h / getHeight());
        if (offset == null || !fixedTransformationMatrix) {
            offset = offsetInSource();
        }
        canvas.translate(-offset[0], -offset[1]);
        if (frameClearDrawable != null) {
            Rect bounds = frameClearDrawable.copyBounds(); // usually the window's own drawable
            frameClearDrawable.setBounds(0, 0, source.getWidth(), source.getHeight());
            frameClearDrawable.draw(canvas);
            frameClearDrawable.setBounds(bounds);
        }
        capturing = true;
        try {
            source.draw(canvas);
        } catch (RuntimeException e) {
            Log.w("BlurView", "Cannot draw the source into the blur copy", e);
            return null;
        } finally {
            capturing = false;
        }
        return algorithm.blur(bitmap, radius);
    }

    /** Position of this view inside the source view, in pixels. */
    private int[] offsetInSource() {
        int x = 0, y = 0;
        View view = this;
        while (view != null && view != source) {
            x += view.getLeft() - view.getScrollX();
            y += view.getTop() - view.getScrollY();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) { // source is not an ancestor: compare window positions
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            source.getLocationInWindow(theirs);
            return new int[]{mine[0] - theirs[0], mine[1] - theirs[1]};
        }
        return new int[]{x, y};
    }
}
