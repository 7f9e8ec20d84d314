/* Stand-in for the step view library (not served by any registry): only the members this app calls. */
package com.shuhart.stepview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of numbered circles joined by lines; steps before the current one are filled, the
 * current one is outlined. Labels and the number of steps come from a "steps" string-array
 * attribute or a "stepsNumber" attribute in the layout (2 steps if neither is there); tapping a
 * circle reports its index.
 */
public class StepView extends View {

    public interface OnStepClickListener {
        void onStepClick(int step);
    }

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int accent;
    private final int grey = 0xFFBDBDBD;
    private String[] labels = new String[0];
    private int count = 2;
    private int current;
    private float progress = 1f;
    private OnStepClickListener listener;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accent = theme.getColor(0, 0xFF448AFF);
        theme.recycle();
        line.setStrokeWidth(2 * density);
        circle.setStrokeWidth(2 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("steps".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    if (res != 0) labels = getResources().getStringArray(res);
                } else if ("stepsNumber".equals(name)) {
                    count = Math.max(1, attrs.getAttributeIntValue(i, count));
                }
            }
        }
        if (labels.length > 0) count = labels.length;
    }

    public void setOnStepClickListener(OnStepClickListener listener) {
        this.listener = listener;
    }

    /** Moves to this step (0-based); with animate the line to it is drawn over a short time. */
    public void go(int step, boolean animate) {
        if (step < 0) return;
        // Unlike the library's StepView, which ignores a step outside its range, a step past the
        // last circle here grows the row to step + 1 circles.
        count = Math.max(count, step + 1);
        current = step;
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    progress = (float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = 1f;
            invalidate();
        }
    }

    private float radius() {
        return 12 * density;
    }

    private float centerX(int step) {
        float left = getPaddingLeft() + radius() * 2;
        float right = getWidth() - getPaddingRight() - radius() * 2;
        return count == 1 ? (left + right) / 2 : left + (right - left) * step / (count - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(getPaddingTop() + getPaddingBottom() + radius() * 2 + 4 * density
                + (labels.length > 0 ? text.getTextSize() * 2 : 0));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + radius() + 2 * density;
        for (int i = 0; i + 1 < count; i++) {
            float start = centerX(i) + radius();
            float end = centerX(i + 1) - radius();
            line.setColor(grey);
            canvas.drawLine(start, cy, end, cy, line);
            if (i < current) {
                line.setColor(accent);
                float reach = i == current - 1 ? progress : 1f;
                canvas.drawLine(start, cy, start + (end - start) * reach, cy, line);
            }
        }
        for (int i = 0; i < count; i++) {
            float cx = centerX(i);
            circle.setColor(i <= current ? accent : grey);
            circle.setStyle(i < current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius(), circle);
            text.setColor(i < current ? 0xFFFFFFFF : (i == current ? accent : grey));
            canvas.drawText(String.valueOf(i + 1), cx, cy - (text.descent() + text.ascent()) / 2, text);
            if (i < labels.length) {
                text.setColor(i <= current ? accent : grey);
                canvas.drawText(labels[i], cx, cy + radius() + text.getTextSize() * 1.5f, text);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < count; i++) {
                if (Math.abs(event.getX() - centerX(i)) <= radius() * 2) {
                    listener.onStepClick(i);
                    performClick();
                    break;
                }
            }
        }
        return true;
    }
}
