/*
 * Hosts a single fragment, built from the static tab supplier, inside a bare FrameLayout and
 * passes every activity result on to it. A test must set tab before launching the activity.
 */
package com.melderio.example.teacher.institute;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melderio.example.views.BaseView.BaseActivity;

import java.util.function.Supplier;

/**
 * Stands in for the teacher dashboard (not in the build yet) as the host of one of its tabs: it
 * shows the fragment and forwards activity results to it, as the dashboard does.
 */
public class FragmentHost extends BaseActivity {

    /**
     * The activity is created by the framework with no arguments, so the fragment to show comes
     * from this static field; if it is null, onCreate throws when it calls tab.get().
     */
    static Supplier<Fragment> tab;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction needs a container id, and generateViewId gives the otherwise
        // id-less frame one.
        root.setId(View.generateViewId());
        setContentView(root);
        fragment = tab.get();
        // commitNow attaches the fragment at once, so its view exists when onCreate returns.
        getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, results of activities started through the host would not reach the
        // fragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }
}
