/* Stand-in for the pinch-to-zoom library (not served by any registry): only the members this app calls. */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for an ImageView: pinch zooms around the fingers, dragging pans. The image is
 * switched to a MATRIX scale type, starting from the transform it was shown with; it can't be
 * zoomed out below that, and lifting all fingers while below it snaps back.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private static final float MAX_ZOOM = 5f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView imageView;
    private float startScale = 1f;
    private float lastX, lastY;
    private int lastPointerCount;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float target = current * detector.getScaleFactor();
                target = Math.max(startScale * 0.5f, Math.min(startScale * MAX_ZOOM, target));
                float factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        if (view != imageView) {
            attach((ImageView) view);
        }
        scaleDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        if (count > 0) {
            x /= count;
            y /= count;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (count == lastPointerCount) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    apply();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                count = 0;
                if (currentScale() < startScale) {
                    matrix.set(startMatrix);
                    apply();
                }
                break;
            default:
                break;
        }
        if (count > 1 && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        lastX = x;
        lastY = y;
        lastPointerCount = count;
        return true;
    }

    private void attach(ImageView view) {
        imageView = view;
        // Keep the picture where the current scale type drew it.
        startMatrix.set(view.getImageMatrix());
        startMatrix.getValues(values);
        startScale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
        matrix.set(startMatrix);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        apply();
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }
}
