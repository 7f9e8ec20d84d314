/*
 * Supplies a ViewPager with five fixed pages for a batch's study material, in the order tests,
 * videos, documents, photos and live classes. The adapter receives one list of material beans, and
 * getItem splits it by each bean's numeric type so that the video, document and photo pages each
 * get their own filtered list, while the test and live class pages get none. A fragment is stored
 * in its field both when getItem creates it and when instantiateItem returns it, including
 * fragments the FragmentManager restores from saved state. getCurrentFrag reads those fields to
 * give the host a page's instance.
 */
package com.melderio.example.student.adapter.batch;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.student.dao.BatchMaterialData.MaterialsBean;
import com.melderio.example.student.view.fragment.batch.DocumentMaterialFragment;
import com.melderio.example.student.view.fragment.batch.LiveClassMaterialFragment;
import com.melderio.example.student.view.fragment.batch.PhotoMaterialFragment;
import com.melderio.example.student.view.fragment.batch.TestMaterialFragment;
import com.melderio.example.student.view.fragment.batch.VideoMaterialFragment;

import java.util.ArrayList;
import java.util.List;

public class BatchMaterialStudentViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the positions handled in getItem and getPageTitle, which are 0 to 4; getItem
     * returns null for any other position.
     */
    private static int TAB_COUNT = 5;
    private TestMaterialFragment testMaterialFragment;
    private VideoMaterialFragment videoMaterialFragment;
    private DocumentMaterialFragment documentMaterialFragment;
    private PhotoMaterialFragment photoMaterialFragment;
    private LiveClassMaterialFragment liveClassMaterialFragment;
    /**
     * The caller's list is kept by reference and is not copied, so changes made to it before a
     * page is built show up in that page's filtered list.
     */
    private List<MaterialsBean> materialsList;
    public BatchMaterialStudentViewPagerAdapter(FragmentManager fragmentManager, List<MaterialsBean> materialsList) {
        super(fragmentManager);
        this.materialsList = materialsList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                testMaterialFragment = new TestMaterialFragment();
                return testMaterialFragment;
            case 1:
                List<MaterialsBean> videoList = new ArrayList<>();
                // Each call filters the whole list again, keeping only type 2 beans for the video
                // tab. A null materialsList throws here for positions 1 to 3.
                for (MaterialsBean bean : materialsList) {
                    if (bean.getType() == 2) {
                        videoList.add(bean);
                    }
                }
                // Type codes map to pages as 2 to videos, 0 to documents and 1 to photos, and a
                // bean with any other type appears on none of the pages. For example, beans with
                // types 0, 2, 1, 2 give the video page two beans, the document page one and the
                // photo page one.
                videoMaterialFragment = new VideoMaterialFragment(videoList);
                return videoMaterialFragment;
            case 2:
                List<MaterialsBean> documentList = new ArrayList<>();
                for (MaterialsBean bean : materialsList) {
                    if (bean.getType() == 0) {
                        documentList.add(bean);
                    }
                }
                documentMaterialFragment = new DocumentMaterialFragment(documentList);
                return documentMaterialFragment;
            case 3:
                List<MaterialsBean> imageList = new ArrayList<>();
                for (MaterialsBean bean : materialsList) {
                    if (bean.getType() == 1) {
                        imageList.add(bean);
                    }
                }
                photoMaterialFragment = new PhotoMaterialFragment(imageList);
                return photoMaterialFragment;
            case 4:
                liveClassMaterialFragment = new LiveClassMaterialFragment();
                return liveClassMaterialFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Tests";
            case 1:
                return "Videos";
            case 2:
                return "Documents";
            case 3:
                return "Photos";
            case 4:
                return "Live Classes";
            default:
                return super.getPageTitle(position);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Calling super first lets FragmentStatePagerAdapter reuse a fragment restored from saved
        // state, or build one through getItem. Each cast assumes the position holds the fragment
        // class that getItem creates for it.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                testMaterialFragment = (TestMaterialFragment) fragment;
                break;
            case 1:
                videoMaterialFragment = (VideoMaterialFragment) fragment;
                break;
            case 2:
                documentMaterialFragment = (DocumentMaterialFragment) fragment;
                break;
            case 3:
                photoMaterialFragment = (PhotoMaterialFragment) fragment;
                break;
            case 4:
                liveClassMaterialFragment = (LiveClassMaterialFragment) fragment;
                break;
        }
        return fragment;
    }

    /**
     * Returns whatever the fields last held. The fields are not cleared when the pager removes a
     * page, so the result can be a fragment that is no longer attached.
     */
    public Fragment getCurrentFrag(int position) {
        try {
            // Only positions 0 and 1 are handled. Case 0 falls through to case 1 when
            // testMaterialFragment is null, so it may return the video fragment. Every other position
            // gives null.
            switch (position) {
                case 0:
                    if (testMaterialFragment != null) {
                        return testMaterialFragment;
                    }
                case 1:
                    if (videoMaterialFragment != null) {
                        return videoMaterialFragment;
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void getStreamedLiveClass(String status) {

    }

}
