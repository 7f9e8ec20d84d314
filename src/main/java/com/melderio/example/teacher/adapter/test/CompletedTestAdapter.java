/*
 * Shows finished tests in a RecyclerView, one row per test, with the name, a test-type label, an
 * underlined tag line and a View report button. The option button and the report button both send
 * clicks to the listener given to the constructor, and each is tagged with the row's TestsBean.
 * The row layout is shared with OnGoingTestAdapter, so this adapter sets its own visibility,
 * colours and button text on every bind.
 */
package com.melderio.example.teacher.adapter.test;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.TestAllData;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CompletedTestAdapter extends RecyclerView.Adapter<CompletedTestAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    private List<TestAllData.TestsBean> list;

    public CompletedTestAdapter(Context context, View.OnClickListener onClickListener, List<TestAllData.TestsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_teacher_list_row, parent, false);
        // Replacing the layout params makes each row fill the list's width and wrap its height,
        // whatever params the inflated root had.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holders, final int position) {
        try {
            TestAllData.TestsBean testsBean = list.get(position);
            holders.imbOption.setOnClickListener(onClickListener);
            // Both buttons carry the same TestsBean through the plain setTag, so the listener must
            // tell them apart by the clicked view, not by the tag.
            holders.imbOption.setTag(testsBean);
            holders.mbButton.setTag(testsBean);
            holders.mbButton.setOnClickListener(onClickListener);

            // These settings are made on each bind rather than once in the holder: the type and
            // time fields are hidden, the type and tag text is blue, and the button reads View
            // report.
            holders.txtType.setVisibility(View.GONE);
            holders.txtTestType.setTextColor(mContext.getResources().getColor(R.color.material_blue900));
            holders.txtTestTime.setVisibility(View.GONE);
            holders.txtTestTags.setTextColor(mContext.getResources().getColor(R.color.material_blue900));
            holders.mbButton.setText(mContext.getResources().getString(R.string.view_report));


            holders.txtTestName.setText(testsBean.getName());
            // getType() picks the label: 0 Quiz, 1 Practice/Mock, 2 Last Year, 3 Live Test. Any
            // other value leaves the text as it was.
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
                // For example, tags A and B build "Tags: A, B, ". trim removes the trailing space
                // and the next step removes the last comma, giving "Tags: A, B".
                String tags = "Tags: ";
                for (TestAllData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {
                    tags = tags + tagsBean.getName() + ", ";
                }
                tags = tags.trim();
                if (tags.endsWith(",")) {
                    tags = tags.substring(0, tags.length() - 1);
                }
                SpannableString content = new SpannableString(tags);
                // The underline covers the whole string, including the "Tags: " prefix.
                content.setSpan(new UnderlineSpan(), 0, tags.length(), 0);
                holders.txtTestTags.setText(content);
                holders.txtTestTags.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception is printed, and the row keeps any values set before it was thrown.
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
