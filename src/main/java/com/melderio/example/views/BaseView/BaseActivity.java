/*
 * Base class for the app's activities. It keeps the static Env.currentActivity pointing at the
 * activity in front and hides the soft keyboard when a touch lands outside a focused EditText.
 * After back is pressed, it hands that activity to Util.endAct. Subclasses must supply onClick.
 */
package com.melderio.example.views.BaseView;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.utils.L;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set here and again in onResume so the static reference follows whichever activity is in
        // front; set before super.onCreate, which restores saved fragments.
        Env.currentActivity = this;
        super.onCreate(savedInstanceState);
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Focus is read before dispatch, so the keyboard check runs only when an EditText held
        // focus as the touch arrived; the view tested below is whatever holds focus after
        // dispatch.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText)
        {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null)
            {

                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the coordinate space of w's parent so they
                // can be compared with getLeft and getRight. For example, w at screen x 100 with
                // left 20 and rawX 150 gives 150 + 20 - 100 = 70.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // Hide the keyboard when a touch lands outside the focused EditText
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        // The super result is returned unchanged, so hiding the keyboard never consumes the touch.
        return ret;

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Env.currentActivity = this;
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        Util.endAct(Env.currentActivity);
    }
}
