/*
 * Shows each test as a row with its name, an optional availability deadline, attempts left, price
 * type and two action buttons. The button labels and visibility come from the attempt count, the
 * attempt limit, the pricing, the purchase state and the batch-join state. onBindViewHolder runs a
 * chain of separate if blocks in which later blocks overwrite what earlier ones set, then applies
 * a join override, and only then stores the final button labels as tags. One click listener serves
 * both buttons and reads the bean and the label from keyed tags.
 */
package com.melderio.example.student.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class QuizeTestAdapter extends RecyclerView.Adapter<QuizeTestAdapter.QuestionMessageViewHolders> {
  private Context mContext;
  private View.OnClickListener onClickListener;
  private List<TestAllStudentData.TestsBean> list;
  private DisplayImageOptions options;

  public QuizeTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestAllStudentData.TestsBean> list) {
    this.mContext = mContext;
    this.onClickListener = onClickListener;
    this.list = list;
    options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
  }


  @Override
  public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_student_list_row, parent, false);
    layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new QuestionMessageViewHolders(layoutView);
  }

  @Override
  public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
    try {
      TestAllStudentData.TestsBean data = list.get(position);
      // Keyed tags let the shared listener tell the buttons apart: button one holds the bean under
      // txt_subject, button two under txt_subject_parent.
      holder.mbButton1.setTag(R.id.txt_subject, data);
      holder.mbButton2.setTag(R.id.txt_subject_parent, data);
      holder.mbButton1.setOnClickListener(onClickListener);
      holder.mbButton2.setOnClickListener(onClickListener);

      holder.txtTestName.setText(data.getName());
      // The deadline appears only when auto-unpublish is on. Otherwise GONE removes the field from
      // the layout.
      if (data.getPublish_settings().isAuto_unpublish()) {
        holder.txtTestTime.setVisibility(View.VISIBLE);
        holder.txtTestTime.setText("Available till " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", data.getPublish_settings().getUnpublish_at()));
      } else {
        holder.txtTestTime.setVisibility(View.GONE);
      }

      // A limit of 0 means unlimited. Otherwise the count left is the limit minus the attempts
      // made, so a limit of 3 with 1 attempt shows "Attempts Left: 2".
      if (data.getPublish_settings().getAttempts() == 0)
        holder.txtTestAttempt.setText("Attempts Left: Unlimited");
      else
        holder.txtTestAttempt.setText("Attempts Left: " + (data.getPublish_settings().getAttempts() - data.getAttempted()));

      // Code 0 shows Free and code 1 shows Paid, and any other value is shown as received. The
      // purchase checks below compare the type to the text "paid", not to the code.
      if (data.getPublish_settings().getType().equalsIgnoreCase("0")) {//Free
        holder.txtType.setText("Free");
      } else if (data.getPublish_settings().getType().equalsIgnoreCase("1")) {
        holder.txtType.setText("Paid");
      } else {
        holder.txtType.setText(data.getPublish_settings().getType());
      }


      // The blocks from here to the join check depend on their order, because each may overwrite
      // an earlier label or visibility. With a limit of 3 and 3 attempts, the attempted-with-limit
      // block first shows View Results plus Attempt, then the exhausted block hides button one and
      // relabels button two View Results.
      if (data.getPublish_settings().getAttempts() == 0) { //Unlimited
        holder.mbButton1.setVisibility(View.GONE);
        holder.mbButton2.setText("Attempt");
      }

      if (data.getAttempted() > 0 && data.getPublish_settings().getAttempts() == 0) { //Attempted
        holder.mbButton1.setVisibility(View.VISIBLE);
        holder.mbButton1.setText("View Results");
        holder.mbButton2.setText("Attempt");
      }

      if (data.getAttempted() == 0 && data.getPublish_settings().getAttempts() > 0) {
        holder.mbButton1.setVisibility(View.GONE);
        holder.mbButton2.setText("Attempt");
      }

      if (data.getAttempted() > 0 && data.getPublish_settings().getAttempts() > 0) {
        holder.mbButton1.setVisibility(View.VISIBLE);
        holder.mbButton1.setText("View Results");
        holder.mbButton2.setText("Attempt");
      }

      if (data.getAttempted() == data.getPublish_settings().getAttempts() && data.getPublish_settings().getAttempts() != 0) {
        holder.mbButton1.setVisibility(View.GONE);
        holder.mbButton2.setText("View Results");
      }

      // An unpurchased paid test replaces any earlier label with its price, and a purchased one
      // goes back to Attempt. Both cases hide button one.
      if (data.getPublish_settings().getType().equalsIgnoreCase("paid") && !data.isPurchased()) {
        holder.mbButton2.setText("Purchase for ₹" + data.getPublish_settings().getPrice());
        holder.mbButton1.setVisibility(View.GONE);
      }

      if (data.getPublish_settings().getType().equalsIgnoreCase("paid") && data.isPurchased()) {
        holder.mbButton2.setText("Attempt");
        holder.mbButton1.setVisibility(View.GONE);
      }

      // The join prompt applies only to users who have not joined, because the next block
      // overwrites it for joined users.
      if (data.getPublish_settings().getType().equalsIgnoreCase("Locked") && !data.isJoin()) {
        holder.mbButton2.setText("Join the batch to unlock");
        holder.mbButton1.setVisibility(View.GONE);
      }


      // This block runs last among the label blocks, so for a joined user it replaces the purchase
      // and lock labels and recomputes button one from the attempt counts alone.
      if (data.isJoin()) {
        holder.mbButton2.setText("Attempt");
        if (data.getAttempted() > 0 && data.getPublish_settings().getAttempts() > 0) { //Attempted
          if (data.getAttempted() == data.getPublish_settings().getAttempts() && data.getPublish_settings().getAttempts() != 0) {
            holder.mbButton1.setVisibility(View.GONE);
            holder.mbButton2.setText("View Results");
          } else {
            // Button one keeps the View Results text already set by the earlier
            // attempted-with-limit block, because the same condition held there.
            holder.mbButton1.setVisibility(View.VISIBLE);
          }
        } else if (data.getAttempted() > 0 && data.getPublish_settings().getAttempts() == 0) {
          holder.mbButton1.setVisibility(View.VISIBLE);
          holder.mbButton1.setText("View Results");
          holder.mbButton2.setText("Attempt");
        } else {
          holder.mbButton1.setVisibility(View.GONE);
        }

      }


      // This must follow every label change, since it records the final trimmed labels under their
      // own keys for the listener to branch on.
      holder.mbButton1.setTag(R.id.txt_teacher_name, holder.mbButton1.getText().toString().trim());
      holder.mbButton2.setTag(R.id.tvTeacherName, holder.mbButton2.getText().toString().trim());


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    // A null list throws here, because no try wraps this call.
    return list.size();

  }

  public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
    private TextView txtTestName, txtType, txtTestTime, txtTestAttempt;
    private MaterialButton mbButton1, mbButton2;

    public QuestionMessageViewHolders(View view) {
      super(view);
      txtTestName = view.findViewById(R.id.txtTestName);
      txtType = view.findViewById(R.id.txtType);
      txtTestTime = view.findViewById(R.id.txtTestTime);
      txtTestAttempt = view.findViewById(R.id.txtTestAttempt);
      mbButton1 = view.findViewById(R.id.mbButton1);
      mbButton2 = view.findViewById(R.id.mbButton2);

    }
  }
}
