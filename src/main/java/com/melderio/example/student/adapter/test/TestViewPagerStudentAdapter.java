/*
 * Serves a three-tab pager of mock tests, quizzes and year papers, where each fragment is built
 * over the same test list. getItem builds fresh fragments, instantiateItem records whichever
 * fragment the pager actually uses at each position, and getCurrentFrag hands those recorded
 * references to callers. Tab titles come from string resources through the activity held by
 * Env.currentActivity, which must be set before titles are requested.
 */
package com.melderio.example.student.adapter.test;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.view.fragment.test.LiveTestFragment;
import com.melderio.example.student.view.fragment.test.MockTestFragment;
import com.melderio.example.student.view.fragment.test.QuizTestFragment;
import com.melderio.example.student.view.fragment.test.TestPeparFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.List;

public class TestViewPagerStudentAdapter extends FragmentStatePagerAdapter {
  private LiveTestFragment liveTestFragment;
  private MockTestFragment mockTestFragment;
  private QuizTestFragment quizTestFragment;
  private TestPeparFragment testPeparFragment;
  private List<TestAllStudentData.TestsBean> arrayList;
  /**
   * Positions 0 to 2 are the only ones that getItem, getPageTitle and getCurrentFrag handle.
   */
  private static int TAB_COUNT = 3;

  public TestViewPagerStudentAdapter(FragmentManager fm, List<TestAllStudentData.TestsBean> arrayList) {
    super(fm);
    this.arrayList = arrayList;
  }

  @Override
  public Fragment getItem(int index) {
    switch (index) {
         case 0:
        // The base adapter calls this only when it holds no fragment for the position, and
        // instantiateItem refreshes the stored reference afterward anyway.
        return mockTestFragment = new MockTestFragment(arrayList);
      case 1:
        return quizTestFragment = new QuizTestFragment(arrayList);
      case 2:
        return testPeparFragment = new TestPeparFragment(arrayList);
      default:
        break;
    }

    return null;
  }

  @Override
  public int getCount() {
    return TAB_COUNT;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return Env.currentActivity.getResources().getString(R.string.mock_tests);
      case 1:
        return Env.currentActivity.getResources().getString(R.string.quizzes);
      case 2:
        return Env.currentActivity.getResources().getString(R.string.year_perpar);
    }

    // Any position outside 0 to 2 falls back to the base class title.
    return super.getPageTitle(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The base class may return a fragment restored from saved state without calling getItem, so
    // the references are captured here to stay current after recreation.
    Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
    // save the appropriate reference depending on position
    switch (position) {
        case 0:
        mockTestFragment = (MockTestFragment) createdFragment;
        break;
      case 1:
        quizTestFragment = (QuizTestFragment) createdFragment;
        break;
      case 2:
        testPeparFragment = (TestPeparFragment) createdFragment;
        break;
    }
    return createdFragment;
  }

  public Fragment getCurrentFrag(int pos) {
    try {
      switch (pos) {
         case 0:
          return mockTestFragment;
        case 1:
          return quizTestFragment;
        case 2:
          return testPeparFragment;
        default:
          break;
      }
      // This is null for an index outside 0 to 2, or for a page that has not been instantiated
      // yet.
      return null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
