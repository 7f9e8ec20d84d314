/*
 * Feeds the home banner pager. For each stored path it inflates a slider page, loads the picture
 * from the server base URL plus that path, and adds the page to the container. The pager removes a
 * page through destroyItem when it scrolls away, and isViewFromObject matches pages by the view
 * identity returned from instantiateItem.
 */
package com.melderio.example.student.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The institute's banners on the student home, one picture per page; the list holds the stored
 * pictures' paths.
 */
public class StudentHomeSliderAda extends PagerAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private List<String> bannerList;

    public StudentHomeSliderAda(Context context, List<String> bannerList) {
        inflater = LayoutInflater.from(context);
        this.bannerList = bannerList;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // The page count follows the list passed in, so an empty list shows no pages.
        return bannerList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.student_home_slider_layout, container, false);
        AppCompatImageView sliderImageView = view.findViewById(R.id.sliderImageView);
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bannerList.get(position), sliderImageView, options);
        // Index 0 places the page first among the container's children. The pager positions pages
        // itself, so this index does not set the page order.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
