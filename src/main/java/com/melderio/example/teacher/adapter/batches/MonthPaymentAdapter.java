/*
 * Binds a list of month payment entries to rows that show a date and an editable amount. Each edit
 * is written straight back into the entry object in the list. Every bind swaps the row's text
 * watcher so a recycled row feeds only the entry it currently shows. The edit button carries the
 * row position, so one shared click listener can serve every row.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.MonthPaymentData;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class MonthPaymentAdapter extends RecyclerView.Adapter<MonthPaymentAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * The list is held by reference, so amount edits land in the caller's own entry objects
     * without any callback.
     */
    private List<MonthPaymentData> list;
    public MonthPaymentAdapter(Context context, List<MonthPaymentData> list, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MonthPaymentAdapter.QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_payment, parent, false);
        // Forces full width and content height, whatever the layout file declares for its root.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        return new MonthPaymentAdapter.QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthPaymentAdapter.QuestionMessageViewHolders holder, final int position) {
        try {
            MonthPaymentData testsBean = list.get(position);
            holder.txtDate.setText(testsBean.getDate());
            // The first bind of a holder has no watcher yet, hence the null check.
            if (holder.amountWatcher != null) {
                holder.edtAmount.removeTextChangedListener(holder.amountWatcher);
            }
            // This runs while no watcher is attached, so loading the stored amount does not call
            // setAmount on any entry.
            holder.edtAmount.setText(testsBean.getAmount());
            holder.imvEdit.setOnClickListener(onClickListener);
            // The shared listener reads this tag to learn which row's edit button was pressed.
            holder.imvEdit.setTag(position);

            // The previous watcher is removed before the text is set, and a new one bound to
            // this row's data is added, so a recycled EditText only writes to the current row.
            holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Whitespace is trimmed before storing, so typing " 250 " stores "250", and an
                    // emptied field stores an empty string.
                    String amt=editable.toString().trim();
                  testsBean.setAmount(amt);
                }
            };
            holder.edtAmount.addTextChangedListener(holder.amountWatcher);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        public TextView txtDate;
        private EditText edtAmount;
        private MaterialButton imvEdit;
        private TextWatcher amountWatcher;

        public QuestionMessageViewHolders(View v) {
            super(v);
            edtAmount=(EditText) v.findViewById(R.id.edtAmount);
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            imvEdit = (MaterialButton) v.findViewById(R.id.imvEdit);

        }

    }
}
