/*
 * Builds one course card page per CoursesBean for a ViewPager, showing a thumbnail, name, price
 * and a buy/free button. instantiateItem inflates and fills a page and adds it to the container,
 * destroyItem removes it, and isViewFromObject matches because the page view itself is the key
 * object. The card body and the button share one click listener and both carry the bean as their
 * tag.
 */
package com.melderio.example.teacher.adapter;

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
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.StoreData;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseTeacherHomeSliderAdapter extends PagerAdapter {

    private Context context;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Overwritten by every page built, so it refers to the most recently instantiated page's
     * thumbnail.
     */
    private AppCompatImageView imvThumbNail;
    private List<StoreData.CoursesBean> bannerList;
    private View.OnClickListener onClickListener;


    public CourseTeacherHomeSliderAdapter(Context context, List<StoreData.CoursesBean> bannerList, View.OnClickListener onClickListener,FragmentActivity activity) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.bannerList = bannerList;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.course_home_row, container, false);

        final StoreData.CoursesBean rowBean = bannerList.get(position);

        imvThumbNail = (AppCompatImageView) view.findViewById(R.id.imvThumbNail);
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        final MaterialButton mbBuyNow = (MaterialButton) view.findViewById(R.id.mbBuyNow);

        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getPicture(), imvThumbNail, options);
        txtName.setText(rowBean.getName());
        if(rowBean.getType().equalsIgnoreCase("free")){
            mbBuyNow.setText("Free");
        }else {
            mbBuyNow.setText("Buy Now");
        }

        // The button label is decided here: "Buy Now" when a cost with a positive base exists,
        // "Free" otherwise.
        if (rowBean.getCost() != null && rowBean.getCost().getBase() > 0) {
            mbBuyNow.setText("Buy Now");
            if (rowBean.getCost().getDiscount() > 0) {
                // Discounted price is base minus discount percent of base. For an integer base of
                // 1000 with discount 20: percent 0.2, f 200.0, discount 800.0, giving the text "₹
                // 1000  ₹800.0".
                float percent = rowBean.getCost().getDiscount() / 100f;
                float f = percent * rowBean.getCost().getBase();
                float discount = rowBean.getCost().getBase() - f;

                String text = "₹ " + rowBean.getCost().getBase() + "  ₹" + discount;
                SpannableString spannableString = new SpannableString(text);

                // strike through the original price including the leading currency sign
                String output = String.valueOf(rowBean.getCost().getBase());
                // The length of the base's digits plus 2 covers the "₹ " prefix: for "1000" the
                // span is 0 to 6, striking "₹ 1000" and leaving "  ₹800.0" plain.
                spannableString.setSpan(new StrikethroughSpan(), 0, output.length() + 2, 0);
                txtPrice.setText(spannableString);
            } else {
                // With no discount the base price is shown plainly, without a span.
                txtPrice.setText("₹ " + rowBean.getCost().getBase());
            }
        } else {
            mbBuyNow.setText("Free");
        }




        rlMain.setOnClickListener(onClickListener);
        mbBuyNow.setOnClickListener(onClickListener);

        // The bean is the tag so the shared listener can tell which course was tapped and from
        // which view.
        rlMain.setTag(rowBean);
        mbBuyNow.setTag(rowBean);


        // Added at index 0; the pager finds pages through isViewFromObject, not by child order.
        container.addView(view, 0);
        return view;
    }

    /**
     * The object is the View returned by instantiateItem, so removing it from the pager detaches
     * the page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
