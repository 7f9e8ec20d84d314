/* Stand-in for the record view library (not served by any registry): only the members this app calls. */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/** Hold to record: pressing starts, sliding left cancels, releasing finishes (see RecordView). */
public class RecordButton extends AppCompatImageView {

    private RecordView recordView;
    private float downX;

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.ic_btn_speak_now);
        }
        setClickable(true);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                animate().scaleX(1.5f).scaleY(1.5f).setDuration(150).start();
                recordView.startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.slide(event.getRawX() - downX);
                break;
            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                recordView.release();
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                recordView.cancel();
                break;
            default:
                break;
        }
        return true;
    }
}
