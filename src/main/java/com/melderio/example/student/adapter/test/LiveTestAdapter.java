/*
 * Fills RecyclerView rows from the testv2_student_list_row layout with a test's name, its free or
 * paid type, its availability end time and the attempts left. Button state is worked out in
 * onBindViewHolder by a sequence of if blocks. Later blocks override earlier ones, and a final
 * join check can replace everything before it. A single click listener passed in at construction
 * serves both buttons. The buttons hold the bean and their final label as tags, which is how the
 * listener knows which test and action were picked. The adapter keeps the caller's list itself.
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

public class LiveTestAdapter extends RecyclerView.Adapter<LiveTestAdapter.QuestionMessageViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    /**
     * Positions index this list directly and its size is the row count, so the adapter must be
     * notified whenever it changes.
     */
    private List<TestAllStudentData.TestsBean> list;
    private DisplayImageOptions options;

    public LiveTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestAllStudentData.TestsBean> list) {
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
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so layout attributes resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_student_list_row, parent, false);
        // Forces full list width and content height, whatever params the layout gave.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try {
            TestAllStudentData.TestsBean bean = list.get(position);
            // The bean goes under a different tag key per button; the shared listener reads it
            // from the tapped view.
            holder.mbButton1.setTag(R.id.txt_subject, bean);
            holder.mbButton2.setTag(R.id.txt_subject_parent, bean);
            holder.mbButton1.setOnClickListener(onClickListener);
            holder.mbButton2.setOnClickListener(onClickListener);

            holder.txtTestName.setText(bean.getName());

            // The else branch hides the time view again, so a recycled row that showed a time does
            // not keep it for a test without auto-unpublish.
            if (bean.getPublish_settings().isAuto_unpublish()) {
                holder.txtTestTime.setVisibility(View.VISIBLE);
                holder.txtTestTime.setText("Available till "
                        + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", bean.getPublish_settings().getUnpublish_at()));
            } else {
                holder.txtTestTime.setVisibility(View.GONE);
            }
            // Limit 0 is shown as unlimited; otherwise the limit minus the attempts used, e.g.
            // limit 4 and 1 attempted shows "Attempts Left: 3".
            if (bean.getPublish_settings().getAttempts() == 0) {
                holder.txtTestAttempt.setText("Attempts Left: Unlimited");
            } else {
                holder.txtTestAttempt.setText("Attempts Left: " + ((bean.getPublish_settings().getAttempts()) - (bean.getAttempted())));
            }

            // Codes "0" and "1" map to Free and Paid, and any other value is printed raw; the
            // later purchase and lock checks match the words "paid" and "Locked" instead.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("0")) {
                holder.txtType.setText("Free");

            } else if (bean.getPublish_settings().getType().equalsIgnoreCase("1")) {
                holder.txtType.setText("Paid");

            } else {
                holder.txtType.setText(bean.getPublish_settings().getType());

            }

            // The blocks below run in sequence, each able to override earlier settings. For
            // non-negative counts, one of the blocks at 265, 276 and 281 always sets the first
            // button's visibility and the second's label.
            if (bean.getPublish_settings().getAttempts() == 0) {
                holder.mbButton1.setVisibility(View.GONE);
                holder.mbButton2.setText("Attempt");
            }

            // Unlimited limit with attempts used, e.g. limit 0 and attempted 1: View Results plus
            // Attempt.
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
            // When the used count equals a non-zero limit, e.g. 2 of 2, this undoes the block
            // above, hiding results and relabelling the second button View Results.
            if (bean.getAttempted() == bean.getPublish_settings().getAttempts() && bean.getPublish_settings().getAttempts() != 0) {
                holder.mbButton1.setVisibility(View.GONE);
                holder.mbButton2.setText("View Results");

            }
            // An unbought paid test shows the price after the rupee sign on the second button and
            // hides the first.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("paid") && !bean.isPurchased()) {
                holder.mbButton2.setText("Purchase for \u20b9" + bean.getPublish_settings().getPrice());
                holder.mbButton1.setVisibility(View.GONE);

            }

            // A bought paid test shows Attempt and hides results whatever the counts, unless the
            // join block resets the buttons.
            if (bean.getPublish_settings().getType().equalsIgnoreCase("paid") && bean.isPurchased()) {
                holder.mbButton2.setText("Attempt");
                holder.mbButton1.setVisibility(View.GONE);

            }
            if (bean.getPublish_settings().getType().equalsIgnoreCase("Locked") && !bean.isJoin()) {

                holder.mbButton2.setText("Join the batch to unlock");
                holder.mbButton1.setVisibility(View.GONE);

            }
            // Runs last: for a joined student it discards the purchase and locked prompts and
            // rebuilds the buttons from the attempt counts only.
            if (bean.isJoin()) {
                holder.mbButton2.setText("Attempt");

                if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() > 0) {

                    if (bean.getAttempted() == bean.getPublish_settings().getAttempts() && bean.getPublish_settings().getAttempts() != 0) {
                        holder.mbButton1.setVisibility(View.GONE);
                        holder.mbButton2.setText("View Results");

                    } else {
                        // The first button's View Results text was already set at 282 under the
                        // same counts.
                        holder.mbButton1.setVisibility(View.VISIBLE);
                    }


                } else if (bean.getAttempted() > 0 && bean.getPublish_settings().getAttempts() == 0) {
                    holder.mbButton1.setVisibility(View.VISIBLE);
                    holder.mbButton1.setText("View Results");
                    holder.mbButton2.setText("Attempt");


                } else {
                    // Nothing attempted yet, so only Attempt remains.
                    holder.mbButton1.setVisibility(View.GONE);

                }

            }

            // The final button labels are stored so the click handler can tell which action was chosen
            holder.mbButton1.setTag(R.id.txt_teacher_name, holder.mbButton1.getText().toString().trim());
            holder.mbButton2.setTag(R.id.tvTeacherName, holder.mbButton2.getText().toString().trim());
        } catch (Exception e) {
            // Any exception while binding is printed and the row keeps whatever had been set
            // before it.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Row count follows the list's current size; an empty list shows nothing.
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private TextView txtTestName, txtType, txtTestTime, txtTestAttempt;
        private MaterialButton mbButton1, mbButton2;


        /**
         * Finds the row's child views once, so they are reused on each bind.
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
