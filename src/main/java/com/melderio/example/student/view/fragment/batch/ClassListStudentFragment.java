/*
 * Hosts a tab strip above a swipeable pager whose pages come from ClassStudentViewPagerAdapter,
 * which is built with the from value given at construction. View creation inflates the layout,
 * then init finds the coordinator, tab and pager views and calls setViewPager, which attaches the
 * adapter and links the tabs to the pager.
 */
package com.melderio.example.student.view.fragment.batch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.student.adapter.batch.ClassStudentViewPagerAdapter;
import com.melderio.example.views.BaseView.BaseFragment;
import com.google.android.material.tabs.TabLayout;

public class ClassListStudentFragment extends BaseFragment {


    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private ClassStudentViewPagerAdapter classStudentViewPagerAdapter;
    private String from="";
    private CoordinatorLayout coordinatorLayout;



    /**
     * The value is stored unchanged and read once, in setViewPager, when the pager adapter is
     * built.
     */
    public ClassListStudentFragment(String from) {
        this.from=from;

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_class_list_student, container, false);

        // Activity.runOnUiThread runs the action at once when the caller is already on the main
        // thread, so in that case init has bound the views before the inflated view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });


        return view;
    }

    private void init(View view) {
        try{
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

            tabLiveClass=view.findViewById(R.id.tabLiveClass);
            vpLiveClass=view.findViewById(R.id.vpLiveClass);

            setViewPager();
        }catch (Exception e){e.printStackTrace();}
    }

    private void setViewPager() {
        try {
            // getChildFragmentManager ties the page fragments to this fragment rather than to the
            // activity.
            classStudentViewPagerAdapter=new ClassStudentViewPagerAdapter(getChildFragmentManager(),from);
            vpLiveClass.setAdapter(classStudentViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(0);
            // This is called after setAdapter, so the tabs are filled from the adapter's pages
            // straight away and then follow page swipes.
            tabLiveClass.setupWithViewPager(vpLiveClass);

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {

    }
}
