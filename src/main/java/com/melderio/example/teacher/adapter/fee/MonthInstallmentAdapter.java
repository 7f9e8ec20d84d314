/*
 * Edits a list of installment entries, each with a number, due date and amount, in rows from
 * item_add_installment. Binding writes the bean's values into the row and opens a date picker when
 * the date is tapped. It also installs a text watcher that copies typed amounts back into the same
 * bean, so the list itself holds the editing state. Deletion goes through the shared click
 * listener with the row position as the tag, and the delete icon is hidden while only one entry
 * remains.
 */
package com.melderio.example.teacher.adapter.fee;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.MonthInstallmentData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;

import java.util.Calendar;
import java.util.List;

public class MonthInstallmentAdapter extends RecyclerView.Adapter<MonthInstallmentAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<MonthInstallmentData> list;

    /**
     * The list is kept by reference, and edits from the rows are written into its beans directly.
     */
    public MonthInstallmentAdapter(Context mContext, List<MonthInstallmentData> mContacts, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = mContacts;
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_installment, parent, false);
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holder, int position) {
        // Any exception during binding is caught and printed, and that row keeps its earlier
        // contents.
        try {
            final MonthInstallmentData testsBean = list.get(position);
            // Detaching first also means that setting the amount text below cannot fire a watcher
            // and write into a bean.
            if (holder.amountWatcher != null) {
                holder.edtAmount.removeTextChangedListener(holder.amountWatcher);
                holder.amountWatcher = null;
            }

            // With a single entry the delete icon is hidden, so that entry cannot be removed from
            // its row. With more entries, the icon carries the position so the listener knows
            // which one was tapped.
            if (list.size() == 1){
                holder.imvDelete.setVisibility(View.GONE);
            }else {
                holder.imvDelete.setVisibility(View.VISIBLE);
                holder.imvDelete.setOnClickListener(onClickListener);
                holder.imvDelete.setTag(position);
            }

            // Fields are filled only when the bean's count equals its 1-based position; for
            // example, the bean at position 2 must have count 3. A mismatched bean leaves the
            // recycled holder's old text in place and gets no watcher.
            if (position+1 == testsBean.getCount()) {
                holder.txtDate.setText(testsBean.getDate());
                // The amount is converted to text by concatenation before the watcher is attached,
                // so this call does not write back.
                holder.edtAmount.setText(testsBean.getAmount()+"");

                holder.txtName.setText("Installment "+testsBean.getCount());
                holder.txtDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on today's date each time, not on the date already
                        // shown.
                        Calendar mcurrentDate = Calendar.getInstance();
                        int mYear = mcurrentDate.get(Calendar.YEAR);
                        int mMonth = mcurrentDate.get(Calendar.MONTH);
                        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog mDatePicker = new DatePickerDialog(Env.currentActivity, new DatePickerDialog.OnDateSetListener() {
                            String date = "";

                            @Override
                            public void onDateSet(DatePicker datepicker, int selectedyear,
                                                  int selectedmonth, int selectedday) {

                                // DatePicker months are zero-based, so month index 2 becomes 3
                                // before Util.setZeroNumber formats it. The result is
                                // day/month/year, with the year left as given.
                                holder.txtDate.setText(Util.setZeroNumber(selectedday) + "/" + Util.setZeroNumber(selectedmonth + 1) + "/" + selectedyear);
                                // The bean stores exactly the text displayed, read back from the
                                // view and trimmed.
                                String date = holder.txtDate.getText().toString().trim();
                                testsBean.setDate(date);
                            }
                        }, mYear, mMonth, mDay);
                        // Env.currentActivity supplies both the dialog's context and its title
                        // string, so it must refer to a live activity when the date is tapped.
                        mDatePicker.setTitle(Env.currentActivity.getResources().getString(R.string.Please_Select_Date));
                        mDatePicker.show();
                    }
                });

                // The watcher is kept on the holder and removed at the start of each bind, so a
                // recycled EditText writes only into the bean of the row it currently shows.
                holder.amountWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String amount = s.toString().trim();
                        // Empty input leaves the previous amount in place instead of setting zero.
                        // Non-numeric or too-large input is ignored and also leaves the previous amount.
                        if(!TextUtils.isEmpty(amount)){
                            try {
                                // Every keystroke that parses updates the bean at once, so typing
                                // 1, 12, 120 sets the amount to 1, then 12, then 120.
                                testsBean.setAmount(Integer.parseInt(amount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                // Attached last, so only edits made after binding reach the bean.
                holder.edtAmount.addTextChangedListener(holder.amountWatcher);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private EditText edtAmount;
        /**
         * The watcher currently attached to edtAmount, or null when the last bind did not add one.
         */
        private TextWatcher amountWatcher;
        private ImageView imvDelete;
        public TextView txtName, txtDate;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            edtAmount = itemView.findViewById(R.id.edtAmount);
            txtDate = itemView.findViewById(R.id.txtDate);
            imvDelete = itemView.findViewById(R.id.imvDelete);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
