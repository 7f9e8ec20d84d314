/*
 * Supplies the three tabs of a course detail pager: playlist, documents and tests. The playlist
 * tab is built from the course bean. Each section becomes a header entry (type 0) and each lesson
 * becomes a row entry (type 1) numbered within its section, and everything is then ordered by
 * section id. The fragment fields are refreshed in instantiateItem, so they also point at
 * fragments the FragmentManager restores. setDocumentData and setTestData push lesson material and
 * tests into those fragments once they exist. Tab titles come from the current activity's
 * resources.
 */
package com.melderio.example.student.adapter.store;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.dao.PlaylistData;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.view.fragment.store.DocumentFragment;
import com.melderio.example.student.view.fragment.store.PlaylistFragment;
import com.melderio.example.student.view.fragment.store.TestsFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CoursePlaylistPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases 0 to 2 handled by getItem, instantiateItem and getPageTitle.
     */
    private static int TAB_COUNT = 3;
    private PlaylistFragment playlistFragment;
    private DocumentFragment documentFragment;
    private TestsFragment testsFragment;
    private StoreDetailData.CourseBean courseBean;

    public CoursePlaylistPagerAdapter(FragmentManager fm, StoreDetailData.CourseBean courseBean) {
        super(fm);
        this.courseBean = courseBean;
    }

    @Override
    public Fragment getItem(int position) {

        // The pager calls this only when no saved fragment exists for the position. The playlist
        // is therefore rebuilt from the course bean each time a new fragment is needed.
        switch (position) {

            case 0:

                List<PlaylistData> list = new ArrayList<>();

                // Headers are added before any lesson. The final stable sort relies on this order
                // to place each header ahead of its lessons.
                for (StoreDetailData.CourseBean.SectionsBean bean : courseBean.getSections()) {
                    PlaylistData data = new PlaylistData();
                    data.setSection_name(bean.getName());
                    data.setSection_id(bean.getId());
                    list.add(data);
                    data.setType(0);
                }

                List<StoreDetailData.CourseBean.LessonsBean> list2 = new ArrayList<>();
                // Sorting a copy leaves the course bean's own lesson list in its original order.
                list2.addAll(courseBean.getLessons());

                // Collections.sort is stable, so lessons sharing a section id keep their original
                // relative order.
                Collections.sort(list2, new Comparator<StoreDetailData.CourseBean.LessonsBean>() {
                    @Override
                    public int compare(StoreDetailData.CourseBean.LessonsBean lhs, StoreDetailData.CourseBean.LessonsBean rhs) {
                        return lhs.getSection_id() - rhs.getSection_id();
                    }
                });

                // Per-section counter. For sorted section ids 2, 2, 5, the lessons get counts 1, 2
                // and 1.
                int i = 1;
                for (int j = 0; j < list2.size(); j++) {

                    StoreDetailData.CourseBean.LessonsBean lessonsBean = list2.get(j);
                    PlaylistData data = new PlaylistData();

                    data.set_id(lessonsBean.get_id());
                    data.setDescription(lessonsBean.getDescription());
                    data.setMaterial(lessonsBean.getMaterial());
                    data.setVideo(lessonsBean.getVideo());
                    data.setTest(lessonsBean.getTest());
                    data.setSection_id(lessonsBean.getSection_id());
                    data.setType(1);

                    // Numbering restarts at 1 for each new section
                    if (j != 0 && list2.get(j).getSection_id() != list2.get(j - 1).getSection_id()) {
                        i = 1;
                    }
                    data.setCount(i);

                    data.setName(lessonsBean.getName());
                    list.add(data);
                    i++;
                }

                // Stable, so the header added earlier stays first among entries with equal ids.
                // For example, header 2, header 5, lesson 2, lesson 2, lesson 5 become header 2,
                // lesson, lesson, header 5, lesson.
                Collections.sort(list, new Comparator<PlaylistData>() {
                    @Override
                    public int compare(PlaylistData lhs, PlaylistData rhs) {
                        return lhs.getSection_id() - rhs.getSection_id();
                    }
                });

                // The field is set here and again in instantiateItem, which also covers fragments
                // restored without calling getItem.
                playlistFragment = new PlaylistFragment(list);
                return playlistFragment;

            case 1:
                documentFragment = new DocumentFragment();
                return documentFragment;

            case 2:
                testsFragment = new TestsFragment();
                return testsFragment;
        }

        // Only reached for positions outside 0 to 2, which getCount never offers.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the restored fragment for this position if there is one, and
        // calls getItem otherwise. Recording the result here keeps the setters below aimed at the
        // fragment actually shown.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

        switch (position) {

            case 0:
                playlistFragment = (PlaylistFragment) createdFragment;
                break;

            case 1:
                documentFragment = (DocumentFragment) createdFragment;
                break;

            case 2:
                testsFragment = (TestsFragment) createdFragment;
                break;
        }

        return createdFragment;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                // Titles are read through Env.currentActivity, so it must be set before the tab
                // strip asks for them.
                return Env.currentActivity.getResources().getString(R.string.Playlist);

            case 1:
                return Env.currentActivity.getResources().getString(R.string.documents);

            case 2:
                return Env.currentActivity.getResources().getString(R.string.Tests);

        }

        // Falls back to the superclass title for any other position.
        return super.getPageTitle(position);
    }

    /**
     * Does nothing until the documents tab has been instantiated. Exceptions thrown by the
     * fragment are printed rather than passed on.
     */
    public void setDocumentData(StoreDetailData.CourseBean.LessonsBean.MaterialBean materialBean) {

        try {

            if (documentFragment != null) {
                documentFragment.setDataOnUi(materialBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until the tests tab has been instantiated, and prints rather than rethrows
     * errors from the fragment.
     */
    public void setTestData(StoreDetailData.CourseBean.LessonsBean.TestBean testBean) {

        try {

            if (testsFragment != null) {
                testsFragment.setDataOnUi(testBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
