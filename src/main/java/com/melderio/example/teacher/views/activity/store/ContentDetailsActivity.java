/*
 * Inflates the content-details layout when the screen is created; taps routed to onClick do
 * nothing, so the screen has no click behavior of its own.
 */
package com.melderio.example.teacher.views.activity.store;

import android.os.Bundle;
import android.view.View;

import com.melderio.example.R;
import com.melderio.example.views.BaseView.BaseActivity;

public class ContentDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);
    }
    @Override
    public void onClick(View view) {

    }
}
