/*
 * Binds a list of test entries to rows of the testv2_student_list_row layout. Each row shows the
 * test's name, its free or paid type, when it stops being available and how many attempts are
 * left. onBindViewHolder sets the labels and visibility of two buttons through a chain of if
 * blocks, where later blocks overwrite earlier ones and the join check runs last. Both buttons
 * share the one click listener given to the constructor. Each button carries its test bean and its
 * final label as view tags, so that listener can find the test and the action. The list is held by
 * reference.
 */
package com.melderio.example.student.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LastYearPeprarTestAdapter extends RecyclerView.Adapter<LastYearPeprarTestAdapter.QuestionMessageViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    /**
     * Backing rows: each position indexes this list directly and its size is the item count, so
     * changes to it must be reported to the adapter before the list redraws.
     */
    private List<TestAllStudentData.TestsBean> list;
    private DisplayImageOptions options;

    public LastYearPeprarTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestAllStudentData.TestsBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) //whether to cache pictures to memory
                .cacheOnDisk(true) //whether to cache pictures to SDcard
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent so the row's layout attributes resolve, but with
        // attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_student_list_row, parent, false);
        // Replaces whatever params the layout produced, so each row spans the list's width and its
        // height wraps its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try {
            TestAllStudentData.TestsBean bean = list.get(position);
            // Each button stores the bean under its own tag key, so the shared listener can read
            // the test back from whichever button was tapped.
            holder.mbButton1.setTag(R.id.txt_subject, bean);
            holder.mbButton2.setTag(R.id.txt_subject_parent, bean);
            holder.mbButton1.setOnClickListener(onClickListener);
            holder.mbButton2.setOnClickListener(onClickListener);

            holder.txtTestName.setText(bean.getName());

            // The end time shows only for tests that auto-unpublish, and the else branch hides the
            // view again so a recycled row does not keep another test's time.
            if (bean.getPublish_settings().isAuto_unpublish()) {
                holder.txtTestTime.setVisibility(View.VISIBLE);
                holder.txtTestTime.setText("Available till "
                        + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", bean.getPublish_settings().getUnpublish_at()));
            } else {
                holder.txtTestTime.setVisibility(View.GONE);
            }
            // A limit of 0 means unlimited; otherwise the count left is the limit minus the
            // attempts used, e.g. limit 5 with 2 attempted gives "Attempts Left: 3".
            if (bean.getPublish_settings().getAttempts() == 0) {
                holder.txtTestAttempt.setText("Attempts Left: Unlimited");
            } else {
                holder.txtTestAttempt.setText("Attempts Left: " + ((bean.getPublish_settings().getAttempts()) - (bean.getAttempted())));
            }

            // Type "0" shows Free and "1" shows Paid, and any other type string is shown as it is;
            // the button checks below compare against "paid" and "Locked" instead.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("0")) {
                holder.txtType.setText("Free");

            } else if (bean.getPublish_settings().getType().equalsIgnoreCase("1")) {
                holder.txtType.setText("Paid");

            } else {
                holder.txtType.setText(bean.getPublish_settings().getType());

            }

            // From here each block can overwrite what the ones before it set. For non-negative
            // counts, one of the blocks at 81, 92 and 97 sets the first button's visibility and
            // the second's label, which resets a recycled row.
            if (bean.getPublish_settings().getAttempts() == 0) {
                holder.mbButton1.setVisibility(View.GONE);
                holder.mbButton2.setText("Attempt");
            }

            // Unlimited attempts with some used: results can be opened and another attempt
            // started, e.g. limit 0 and attempted 2.
            if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() == 0) {
                holder.mbButton1.setVisibility(View.VISIBLE);
                holder.mbButton1.setText("View Results");
                holder.mbButton2.setText("Attempt");

            }
            if (bean.getAttempted() == 0 && bean.getPublish_settings().getAttempts() > 0) {
                holder.mbButton1.setVisibility(View.GONE);
                holder.mbButton2.setText("Attempt");

            }
            if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() > 0) {
                holder.mbButton1.setVisibility(View.VISIBLE);
                holder.mbButton1.setText("View Results");
                holder.mbButton2.setText("Attempt");

            }
            // Limit reached: with limit 3 and attempted 3 the block above showed View Results, and
            // this one hides it again and turns the second button into View Results.
            if (bean.getAttempted() == bean.getPublish_settings().getAttempts() && bean.getPublish_settings().getAttempts() != 0) {
                holder.mbButton1.setVisibility(View.GONE);
                holder.mbButton2.setText("View Results");

            }
            // An unbought paid test replaces the attempt label with a purchase prompt, made of the
            // rupee sign followed by the price, and hides results.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("paid") && !bean.isPurchased()) {
                holder.mbButton2.setText("Purchase for \u20b9" + bean.getPublish_settings().getPrice());
                holder.mbButton1.setVisibility(View.GONE);

            }

            // A bought paid test shows Attempt and hides results even if attempts were used,
            // unless the join block below resets the buttons.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("paid") && bean.isPurchased()) {
                holder.mbButton2.setText("Attempt");
                holder.mbButton1.setVisibility(View.GONE);

            }

            if (bean.getPublish_settings().getType().equalsIgnoreCase("Locked") && !bean.isJoin()) {

                holder.mbButton2.setText("Join the batch to unlock");
                holder.mbButton1.setVisibility(View.GONE);

            }
            // This runs last, so for a joined student it overrides the purchase and locked prompts
            // and derives the buttons from the attempt counts alone.
            if (bean.isJoin()) {
                holder.mbButton2.setText("Attempt");

                if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() > 0) {

                    if (bean.getAttempted() == bean.getPublish_settings().getAttempts() && bean.getPublish_settings().getAttempts() != 0) {
                        holder.mbButton1.setVisibility(View.GONE);
                        holder.mbButton2.setText("View Results");

                    } else {
                        // Only visibility is set here; the View Results text comes from the block
                        // at 97, which ran for the same counts.
                        holder.mbButton1.setVisibility(View.VISIBLE);
                    }


                } else if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() == 0) {
                    holder.mbButton1.setVisibility(View.VISIBLE);
                    holder.mbButton1.setText("View Results");
                    holder.mbButton2.setText("Attempt");


                } else {
                    // Reached when nothing has been attempted, leaving only the Attempt button.
                    holder.mbButton1.setVisibility(View.GONE);

                }

            }

            // The final button labels are stored so the click handler can tell which action was chosen
            holder.mbButton1.setTag(R.id.txt_teacher_name, holder.mbButton1.getText().toString().trim());
            holder.mbButton2.setTag(R.id.tvTeacherName, holder.mbButton2.getText().toString().trim());
        } catch (Exception e) {
            // Any exception while binding is only printed, and the row keeps whatever had been set
            // up to that point.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // An empty list yields no rows, so onBindViewHolder is not called.
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private TextView txtTestName, txtType, txtTestTime, txtTestAttempt;
        private MaterialButton mbButton1, mbButton2;


        /**
         * Looks up the child views once per holder, so each bind reuses them instead of searching
         * the row again.
         */
        public QuestionMessageViewHolders(@NonNull View itemView) {
            super(itemView);
            txtTestName = itemView.findViewById(R.id.txtTestName);
            txtType = itemView.findViewById(R.id.txtType);
            txtTestTime = itemView.findViewById(R.id.txtTestTime);
            txtTestAttempt = itemView.findViewById(R.id.txtTestAttempt);
            mbButton1 = itemView.findViewById(R.id.mbButton1);
            mbButton2 = itemView.findViewById(R.id.mbButton2);

        }
    }
}
