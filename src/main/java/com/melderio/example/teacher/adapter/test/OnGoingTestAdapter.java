/*
 * Shows running tests in a RecyclerView, using the same row layout as CompletedTestAdapter. Unlike
 * that adapter, it shows a free or paid label, primary-colour text and, when enabled, a notice
 * about automatic unpublishing. Each bind reads getPublish_settings() for the label and the
 * notice, getType() for the test-type name and getTags() for the underlined tag line. Clicks on
 * the option button and the main button go to the constructor's listener, and each button is
 * tagged with the row's TestsBean.
 */
package com.melderio.example.teacher.adapter.test;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OnGoingTestAdapter extends RecyclerView.Adapter<OnGoingTestAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    private List<TestAllData.TestsBean> list;

    public OnGoingTestAdapter(Context context, View.OnClickListener onClickListener, List<TestAllData.TestsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_teacher_list_row, parent, false);
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holders, final int position) {
        try {
            TestAllData.TestsBean testsBean = list.get(position);
            holders.imbOption.setOnClickListener(onClickListener);
            holders.imbOption.setTag(testsBean);
            // The two buttons carry the same TestsBean, so the listener must tell them apart by
            // the clicked view.
            holders.mbButton.setTag(testsBean);
            holders.mbButton.setOnClickListener(onClickListener);

            // The visibility and colours for this list are set on each bind: the free/paid label
            // is shown, and the type, time and tag text is in colorPrimary.
            holders.txtType.setVisibility(View.VISIBLE);
            holders.txtTestType.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holders.txtTestTime.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holders.txtTestTags.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holders.mbButton.setText(mContext.getResources().getString(R.string.view_report));

            holders.txtTestName.setText(testsBean.getName());
            // The publish type string is compared ignoring case. "0" shows Free, "1" shows Paid,
            // and any other string is shown as it is.
            if (testsBean.getPublish_settings().getType().equalsIgnoreCase("0")) {
                holders.txtType.setText("Free");
            } else if (testsBean.getPublish_settings().getType().equalsIgnoreCase("1")) {
                holders.txtType.setText("Paid");
            } else {
                holders.txtType.setText(testsBean.getPublish_settings().getType());
            }


            // With auto-unpublish on, the time line is made visible, but its text is set only when
            // unpublish_at is non-empty. With it off, the line is hidden.
            if (testsBean.getPublish_settings().isAuto_unpublish()) {
                holders.txtTestTime.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(testsBean.getPublish_settings().getUnpublish_at())) {
                    // The unpublish time uses the same input and output patterns as the other
                    // dates in these lists.
                    holders.txtTestTime.setText("Will be unpublished automatically at " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", testsBean.getPublish_settings().getUnpublish_at()));
                }
            } else {
                holders.txtTestTime.setVisibility(View.GONE);
            }

            // The type label mapping is the same as in CompletedTestAdapter: 0 Quiz, 1
            // Practice/Mock, 2 Last Year, 3 Live Test. Other values leave the text unchanged.
            switch (testsBean.getType()) {
                case 0:
                    holders.txtTestType.setText("Quiz");
                    break;
                case 1:
                    holders.txtTestType.setText("Practice/Mock");
                    break;
                case 2:
                    holders.txtTestType.setText("Last Year");
                    break;
                case 3:
                    holders.txtTestType.setText("Live Test");
                    break;
            }

            if (testsBean.getTags() == null || testsBean.getTags().size() <= 0) {
                holders.txtTestTags.setVisibility(View.GONE);
            } else {
                // For example, a single tag X builds "Tags: X, ". trim and the comma check leave
                // "Tags: X", which is then underlined in full.
                String tags = "Tags: ";
                for (TestAllData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {
                    tags = tags + tagsBean.getName() + ", ";
                }
                tags = tags.trim();
                if (tags.endsWith(",")) {
                    tags = tags.substring(0, tags.length() - 1);
                }
                SpannableString content = new SpannableString(tags);
                content.setSpan(new UnderlineSpan(), 0, tags.length(), 0);
                holders.txtTestTags.setText(content);
                holders.txtTestTags.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception is printed, and the row keeps whatever was bound before it was thrown.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtTestName, txtTestType, txtTestTime, txtTestTags, txtType;
        private MaterialButton mbButton;
        private ImageButton imbOption;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            imbOption = itemView.findViewById(R.id.imbOption);
            txtTestName = itemView.findViewById(R.id.txtTestName);
            txtTestType = itemView.findViewById(R.id.txtTestType);
            txtTestTime = itemView.findViewById(R.id.txtTestTime);
            txtTestTags = itemView.findViewById(R.id.txtTestTags);
            txtType = itemView.findViewById(R.id.txtType);
            mbButton = itemView.findViewById(R.id.mbButton);
        }
    }
}
