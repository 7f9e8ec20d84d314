/*
 * Runs the teacher's live-class list screen: a tab strip bound to a ViewPager whose pages come
 * from LiveClassViewPagerAdapter, plus a create button and a back button. Create opens
 * NewLiveClassActivity for a result, but only when the config grants live-class creation or admin
 * rights. When a result returns, the activity moves the pager to the tab that matches the result
 * code. It then passes the result to the fragment on the selected tab, if that fragment has the
 * expected type.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.liveclass.LiveClassViewPagerAdapter;
import com.melderio.example.teacher.views.fragment.liveclass.ScheduledFragment;
import com.melderio.example.teacher.views.fragment.liveclass.StreamedFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class LiveClassTeacherActivity extends BaseActivity {

    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private LiveClassViewPagerAdapter liveClassViewPagerAdapter;
    private FloatingActionButton fbCreateNew;
    private ImageButton imbBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class);
        // onCreate already runs on the UI thread, so runOnUiThread runs init at once, after the
        // layout is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Views are looked up before the listeners and the pager are wired, because both use these
     * fields. If any step throws, the exception is printed and the later steps are skipped.
     */
    private void init(){
        try {

            tabLiveClass = findViewById(R.id.tabLiveClass);
            vpLiveClass = findViewById(R.id.vpLiveClass);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            imbBack=findViewById(R.id.imbBack);
            // The back button goes through the same onClick as the create button, by a method
            // reference.
            imbBack.setOnClickListener(this::onClick);
            setClickListener();
            setViewPager();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setClickListener(){
        try {

            fbCreateNew.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    private void setViewPager() {
        try {
            liveClassViewPagerAdapter = new LiveClassViewPagerAdapter(getSupportFragmentManager());
            vpLiveClass.setAdapter(liveClassViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(0);
            // Tabs are bound after the adapter is set, so the tab strip takes its tabs from the
            // adapter's pages.
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fbCreateNew:

                if (Config.getIsLiveClassCreate()||Config.getIsAdmin()) {
                    // Sends request code 104. Note that onActivityResult below branches on the
                    // result code, and NewLiveClassActivity returns 104 after a successful create.
                    startActivityForResult(new Intent(Env.currentActivity, NewLiveClassActivity.class), 104);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code: 104 selects the first page and 106 the second. The 504 that
        // the new-class screen returns on back press falls to default, so nothing changes.
        switch (resultCode) {
            case 104:
                vpLiveClass.setCurrentItem(0, true);
                // The fragment at the tab strip's selected position gets the result only if it is
                // a ScheduledFragment. Any other type is ignored.
                Fragment current_fragment = liveClassViewPagerAdapter.getCurrentFrag(tabLiveClass.getSelectedTabPosition());
                if (current_fragment instanceof ScheduledFragment) {
                    current_fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 106:
                vpLiveClass.setCurrentItem(1, true);
                Fragment current_fragment2 = liveClassViewPagerAdapter.getCurrentFrag(tabLiveClass.getSelectedTabPosition());
                // Same pattern as above, but the result is forwarded only to a StreamedFragment.
                if (current_fragment2 instanceof StreamedFragment) {
                    current_fragment2.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                break;
        }
    }

}
