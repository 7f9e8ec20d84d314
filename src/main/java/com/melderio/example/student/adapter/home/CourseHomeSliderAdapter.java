/*
 * Builds one ViewPager page per recommended course. Each page inflates a course card, loads its
 * thumbnail from the server base URL plus the stored picture path, and fills the name, price and
 * button text from the course cost. The pager calls instantiateItem and destroyItem as pages enter
 * and leave, and isViewFromObject ties each returned view back to its page. Taps on the card or
 * the button go to the listener given by the caller, which reads the course from the view's tag.
 */
package com.melderio.example.student.adapter.home;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.student.dao.StoreStudentData;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The recommended courses on the student home, one card per page. The card and its button carry
 * the course bean as their tag for HomeFragment's listener, which opens the playlist or the store
 * details.
 */
public class CourseHomeSliderAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private List<StoreStudentData.CoursesBean> courseList;
    private View.OnClickListener onClickListener;

    public CourseHomeSliderAdapter(Context context, List<StoreStudentData.CoursesBean> courseList, View.OnClickListener onClickListener, FragmentActivity activity) {
        inflater = LayoutInflater.from(context);
        this.courseList = courseList;
        this.onClickListener = onClickListener;
        // One options object is shared by every page. Images are kept in memory and on disk so
        // swiping back does not reload them, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.course_home_row, container, false);
        StoreStudentData.CoursesBean rowBean = courseList.get(position);

        AppCompatImageView imvThumbNail = view.findViewById(R.id.imvThumbNail);
        TextView txtName = view.findViewById(R.id.txtName);
        RelativeLayout rlMain = view.findViewById(R.id.rlMain);
        TextView txtPrice = view.findViewById(R.id.txtPrice);
        MaterialButton mbBuyNow = view.findViewById(R.id.mbBuyNow);

        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getPicture(), imvThumbNail, options);
        txtName.setText(rowBean.getName());

        // As on the teacher's slider, a positive base cost shows "Buy Now" with the price,
        // anything else "Free".
        if (rowBean.getCost() != null && rowBean.getCost().getBase() > 0) {
            mbBuyNow.setText("Buy Now");
            if (rowBean.getCost().getDiscount() > 0) {
                // This is the price after a percentage discount. Base 1000 with discount 20 gives
                // 1000 - 20 / 100f * 1000 = 800.0, and the float result prints with its decimal
                // part.
                float discount = rowBean.getCost().getBase() - rowBean.getCost().getDiscount() / 100f * rowBean.getCost().getBase();
                String base = String.valueOf(rowBean.getCost().getBase());
                SpannableString price = new SpannableString("₹ " + base + "  ₹" + discount);
                // Strikes through the leading "₹ " plus the base digits. For base 1000 that is 2 +
                // 4 = 6 characters, which leaves the discounted price plain.
                price.setSpan(new StrikethroughSpan(), 0, base.length() + 2, 0);
                txtPrice.setText(price);
            } else {
                txtPrice.setText("₹ " + rowBean.getCost().getBase());
            }
        } else {
            mbBuyNow.setText("Free");
        }

        rlMain.setOnClickListener(onClickListener);
        mbBuyNow.setOnClickListener(onClickListener);
        rlMain.setTag(rowBean);
        mbBuyNow.setTag(rowBean);

        // The view returned here is the page key that the pager later passes to destroyItem and
        // isViewFromObject.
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
