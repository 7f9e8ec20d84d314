/*
 * Supplies the two tabs of a chat edit screen: position 0 is a student picker and position 1 is a
 * teacher picker. Each picker gets one of the two sets passed to the constructor. It keeps a
 * reference to each fragment as it is created or restored, so getCurrentFrag can return the live
 * tab to the host screen. Tab titles come from string resources through the activity held in
 * Env.currentActivity.
 */
package com.melderio.example.teacher.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.chat.StudentEditListChatFragment;
import com.melderio.example.teacher.views.fragment.chat.TeacherEditListChatFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.HashSet;

public class ChatEditViewPagerAdapter extends FragmentStatePagerAdapter {

       /**
        * Static and not final. getCount returns whatever this holds, which is 2 in the shown code.
        */
       private static int TAB_COUNT = 2;
    /**
     * Passed into the student fragment as is; the teacher set is passed the same way. Both pickers
     * therefore share these sets with whoever built the adapter.
     */
    private HashSet<String> addedStudent;
    private HashSet<String> addedTeach;
        private StudentEditListChatFragment studentEditListChatFragment;
        private TeacherEditListChatFragment teacherEditListChatFragment;

        public ChatEditViewPagerAdapter(FragmentManager supportFragmentManager, HashSet<String> addedStudent, HashSet<String> addedTeach) {
            super(supportFragmentManager);
            this.addedStudent = addedStudent;
            this.addedTeach = addedTeach;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    studentEditListChatFragment = new StudentEditListChatFragment(addedStudent);
                    fragment = studentEditListChatFragment;
                    break;
                case 1:
                    teacherEditListChatFragment = new TeacherEditListChatFragment(addedTeach);
                    fragment = teacherEditListChatFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Needs Env.currentActivity to be set when the title is asked for.
                    return Env.currentActivity.getResources().getString(R.string.students);
                case 1:
                    return Env.currentActivity.getResources().getString(R.string.teachers);
            }
            // Positions other than 0 and 1 fall back to the base class title.
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    studentEditListChatFragment = (StudentEditListChatFragment) fragment;
                    break;
                case 1:
                    teacherEditListChatFragment = (TeacherEditListChatFragment) fragment;
                    break;
            }
            return fragment;
        }

        /**
         * Returns the cached fragment for position 0 or 1, or null if that tab has not been
         * created yet or the position is out of range.
         */
        public Fragment getCurrentFrag(int position) {

            try {
                switch (position) {
                    case 0:
                        if (studentEditListChatFragment != null)
                            return studentEditListChatFragment;
                        return null;
                    case 1:
                        if (teacherEditListChatFragment != null)
                            return teacherEditListChatFragment;
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
