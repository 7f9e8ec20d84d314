/*
 * Shows the replies of one doubt as a vertical row list and skips the first update, which is the
 * question. Each row sets the reply's remarks and builds a fresh ReplyTeacherAttachmentAdapter
 * over that reply's attachments. The screen's click listener is passed down, so a tapped
 * attachment reaches the same handler.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.DoubtListData;

import java.util.List;

/**
 * The replies to a doubt. It is given all updates; update 0 is the question, shown above the list,
 * so row n shows update n + 1 with its attachments.
 */
public class DoubtsReplyAdapter extends RecyclerView.Adapter<DoubtsReplyAdapter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<DoubtListData.DoubtsBean.UpdatesBean> list;

    public DoubtsReplyAdapter(Context context, View.OnClickListener onClickListener, List<DoubtListData.DoubtsBean.UpdatesBean> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.doubt_reply_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Offset by one: with updates [question, r1, r2], getItemCount gives 2, position 0 binds
        // r1 and position 1 binds r2.
        DoubtListData.DoubtsBean.UpdatesBean reply = list.get(position + 1);
        holder.txtRemarks.setText(reply.getRemarks());
        // A new attachment adapter is set on every bind because the holder is recycled across
        // different replies.
        holder.recycler_viewAttachment.setAdapter(new ReplyTeacherAttachmentAdapter(context, onClickListener, reply.getAttachments()));
    }

    @Override
    public int getItemCount() {
        // The list must hold at least the question; a list holding only the question gives zero
        // rows.
        return list.size() - 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtRemarks;
        private RecyclerView recycler_viewAttachment;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtRemarks = itemView.findViewById(R.id.txtRemarks);
            recycler_viewAttachment = itemView.findViewById(R.id.recycler_viewAttachment);
            // Set once per holder rather than in onBindViewHolder, so recycled rows keep reusing
            // the horizontal layout manager.
            recycler_viewAttachment.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
