/*
 * Pages through banners for featured courses. Each page is inflated fresh in instantiateItem with
 * a picture, a name and an optional tag label, then removed from the container in destroyItem. The
 * object returned for a page is its view, so isViewFromObject only compares the two for equality.
 * The page's root layout carries the course bean as a tag for the shared click listener. saveState
 * returns null and restoreState does nothing, so pages are always rebuilt from bannerList.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.StoreStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreSliderAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    private Context context;
    private List<StoreStudentData.CoursesBean> bannerList;

    public StoreSliderAdapter(Context context, List<StoreStudentData.CoursesBean> bannerList, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.onClickListener = onClickListener;
        this.bannerList = bannerList;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // Reads the live size of the caller's list, which is held by reference.
        return bannerList.size();

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        // Inflated without attaching; the view is added to the container explicitly further down.
        View view = inflater.inflate(R.layout.store_slider_layout, container, false);
        AppCompatImageView sliderImageView = view.findViewById(R.id.sliderImageView);
        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtTag = view.findViewById(R.id.txtTag);
        RelativeLayout rlMain = view.findViewById(R.id.rlMain);

        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bannerList.get(position).getPicture(), sliderImageView, options);

        txtName.setText(bannerList.get(position).getName());

        // The label is shown only when the course's tag is enabled, and GONE otherwise.
        if (bannerList.get(position).getTags().isEnabled()) {

            txtTag.setVisibility(View.VISIBLE);
            txtTag.setText(bannerList.get(position).getTags().getLink());

        } else {
            txtTag.setVisibility(View.GONE);
        }

        rlMain.setOnClickListener(onClickListener);
        // The tag is the course bean, so the listener learns which banner was tapped.
        rlMain.setTag(bannerList.get(position));

        // ViewPager places pages by their position, not by child index, so adding at index 0 does
        // not change which page appears where.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no state, and restoreState below ignores any state it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
