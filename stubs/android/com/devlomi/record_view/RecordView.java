/* Stand-in for the record view library (not served by any registry): only the members this app calls. */
package com.devlomi.record_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar shown while the RecordButton is held: a running timer and a "slide to cancel" hint.
 * Reports start, cancel (slid far enough left; a basket then drops away), finish with the length,
 * or a press shorter than a second. Hidden (invisible) when not recording.
 */
public class RecordView extends LinearLayout {

    private static final long MIN_RECORD_MS = 1000;

    private final Chronometer timer;
    private final TextView slideHint;
    private final ImageView basket;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private long startedAt;
    private boolean recording;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);

        basket = new ImageView(context);
        basket.setImageResource(android.R.drawable.ic_menu_delete);
        basket.setVisibility(GONE);
        addView(basket);

        timer = new Chronometer(context);
        timer.setPadding(pad, 0, pad, 0);
        addView(timer);

        slideHint = new TextView(context);
        // The hint text is fixed in this stub, while the library lets setSlideToCancelText change
        // it.
        slideHint.setText("<  Slide to cancel");
        slideHint.setPadding(pad, 0, pad, 0);
        addView(slideHint);

        setVisibility(INVISIBLE);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        this.basketListener = listener;
    }

    void startRecording() {
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
        slideHint.setTranslationX(0);
        basket.setVisibility(GONE);
        timer.setVisibility(VISIBLE);
        timer.setBase(startedAt);
        timer.start();
        setVisibility(VISIBLE);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    /** dx: how far the finger moved since the press (negative = left). */
    void slide(float dx) {
        if (!recording) {
            return;
        }
        // The cancel distance is fixed here at a third of the bar's width, or 150 dp before
        // layout, while the library lets setCancelBounds set it.
        float limit = getWidth() > 0 ? getWidth() / 3f : 150 * getResources().getDisplayMetrics().density;
        slideHint.setTranslationX(Math.min(0, dx));
        if (-dx > limit) {
            cancel();
        }
    }

    void release() {
        if (!recording) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startedAt;
        stop();
        setVisibility(INVISIBLE);
        if (recordListener == null) {
            return;
        }
        // A press under a second always ends in onLessThanSecond here, while the library can let
        // short recordings finish through setLessThanSecondAllowed.
        if (length < MIN_RECORD_MS) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(length);
        }
    }

    void cancel() {
        if (!recording) {
            return;
        }
        stop();
        if (recordListener != null) {
            recordListener.onCancel();
        }
        timer.setVisibility(GONE);
        basket.setVisibility(VISIBLE);
        basket.setTranslationY(0);
        basket.setAlpha(1f);
        basket.animate().translationY(getHeight() > 0 ? getHeight() : 100).alpha(0f).setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        basket.animate().setListener(null);
                        basket.setVisibility(GONE);
                        setVisibility(INVISIBLE);
                        if (basketListener != null) {
                            basketListener.onAnimationEnd();
                        }
                    }
                }).start();
    }

    private void stop() {
        recording = false;
        timer.stop();
    }
}
