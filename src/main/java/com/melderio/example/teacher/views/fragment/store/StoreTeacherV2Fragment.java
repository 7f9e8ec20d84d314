/*
 * Hosts store pages in a ViewPager with a TabLayout header, built by StoreViewPagerAdapter; init
 * binds the search and filter labels, the tabs and the pager, then setViewPager wires them
 * together.
 */
package com.melderio.example.teacher.views.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.store.StoreViewPagerAdapter;
import com.melderio.example.views.BaseView.BaseFragment;
import com.google.android.material.tabs.TabLayout;

public class StoreTeacherV2Fragment extends BaseFragment {

    private StoreViewPagerAdapter storeViewPagerAdapter;
    private TabLayout tabLiveClass;
    private TextView txtSearch, txtFilter;
    private ViewPager vpLiveClass;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_teacher_v2, container, false);
        // The lambda runs at once on the UI thread, so the pager is wired before the view is
        // returned.
        getActivity().runOnUiThread(() -> init(view));
        return view;
    }

    private void init(View view) {
        try {
            txtSearch = view.findViewById(R.id.txtSearch);
            txtFilter = view.findViewById(R.id.txtFilter);
            tabLiveClass = view.findViewById(R.id.tabLiveClass);
            vpLiveClass = view.findViewById(R.id.vpLiveClass);
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager() {
        try {
            // getChildFragmentManager() is this fragment's own manager, so these pages are owned
            // by this fragment rather than by the hosting activity or fragment.
            storeViewPagerAdapter = new StoreViewPagerAdapter(getChildFragmentManager());
            vpLiveClass.setAdapter(storeViewPagerAdapter);
            // A limit of 2 keeps up to two pages on each side of the current one created, so
            // switching between nearby tabs does not rebuild them.
            vpLiveClass.setOffscreenPageLimit(2);
            // setupWithViewPager fills the tabs from the adapter's page titles and keeps tab and
            // page selection in step both ways.
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
