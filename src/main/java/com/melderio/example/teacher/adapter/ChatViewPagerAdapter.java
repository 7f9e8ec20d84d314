/*
 * Supplies two tabs to a ViewPager through FragmentStatePagerAdapter: a student chat list at
 * position 0 and a teacher chat list at position 1. It keeps a reference to each fragment so
 * getCurrentFrag can hand the live one to callers. getItem creates new fragments, but
 * instantiateItem overwrites the references with whichever fragment the pager actually shows. Tab
 * titles come from string resources through Env.currentActivity.
 */
package com.melderio.example.teacher.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.chat.StudentListChatFragment;
import com.melderio.example.teacher.views.fragment.chat.TeacherListChatFragment;
import com.melderio.example.views.BaseView.Env;

public class ChatViewPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * getItem, getPageTitle and getCurrentFrag handle only positions 0 and 1, matching this count.
     */
    private static int TAB_COUNT = 2;
    private StudentListChatFragment studentListChatFragment;
    private TeacherListChatFragment teacherListChatFragment;

    public ChatViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                studentListChatFragment = new StudentListChatFragment();
                return studentListChatFragment;
            case 1:
                teacherListChatFragment = new TeacherListChatFragment();
                return teacherListChatFragment;
        }
        // Any other position returns null; getCount keeps the pager within 0 and 1.
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return Env.currentActivity.getResources().getString(R.string.students);
        else if (position == 1)
            return Env.currentActivity.getResources().getString(R.string.teachers);
        // Positions other than 0 and 1 fall back to PagerAdapter's default title, which is null.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment recreated from saved state instead of one from
        // getItem, so the fields are reassigned here to track the fragment really on screen.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        if (position == 0) {
            studentListChatFragment = ((StudentListChatFragment) createdFragment);
        } else if (position == 1) {
            teacherListChatFragment = ((TeacherListChatFragment) createdFragment);
        }

        return createdFragment;
    }

    /**
     * Returns the tracked fragment for a tab, or null before that tab has been instantiated or for
     * any other position, so callers must null-check.
     */
    public Fragment getCurrentFrag(int position) {
        try {
            switch (position) {
//        getStudent
                case 0:
                    if (studentListChatFragment != null)
                        return studentListChatFragment;
                    break;

//       getTeacher
                case 1:
                    if (teacherListChatFragment != null)
                        return teacherListChatFragment;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
