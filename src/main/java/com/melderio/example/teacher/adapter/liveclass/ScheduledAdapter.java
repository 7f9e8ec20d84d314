/*
 * Lists scheduled live classes in one row layout. Each row shows the class name, a "By" teacher
 * line and a platform icon chosen from the class type code. Its Edit and View buttons both call
 * the caller's listener and carry the class as their tag. The last row gets extra bottom margin.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.LiveClassData;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class ScheduledAdapter extends RecyclerView.Adapter<ScheduledAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private List<LiveClassData.ScheduledBean> list;
    /**
     * One listener for both buttons of every row; the handler reads the class from the clicked
     * view's tag.
     */
    private View.OnClickListener onClickListener;

    public ScheduledAdapter(Context mContext, View.OnClickListener onClickListener, List<LiveClassData.ScheduledBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduled_list_row, parent, false);
        // Replaces the inflated root's params with full width and wrap-content height for the
        // RecyclerView.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
        try {
            LiveClassData.ScheduledBean bean = list.get(position);

            holder.txtClassName.setText(bean.getName());
            // A null teacher leaves the teacher line empty.
            holder.txtTeacherName.setText(bean.getTeacher_id() != null ? "By " + bean.getTeacher_id().getName() : "");

            // Each tag is set on every bind, so a recycled holder's buttons point at the class now
            // shown.
            holder.mbEdit.setTag(bean);
            holder.mbView.setTag(bean);
            holder.mbEdit.setOnClickListener(onClickListener);
            holder.mbView.setOnClickListener(onClickListener);

            // Types 0 and 1 hide the icon, and 2 through 6 each show their own drawable. Any other
            // code leaves the icon as the recycled holder had it, and a null type throws before
            // the margin below is set.
            switch (bean.getType()) {
                case 0:
                    holder.imvType.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.imvType.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.imvType.setVisibility(View.VISIBLE);
                    // The icon is set as the view's background, not its image source.
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_zoom_icon));
                    break;
                case 3:
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_meet));
                    break;
                case 4:
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_teams));
                    break;
                case 5:
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cisco));
                    break;
                case 6:
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_facebook));
                    break;
            }

            // Fresh wrap-content params are built on every bind rather than reusing the row's
            // existing ones.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (position == list.size() - 1) {
                // Converts 65 dp to pixels with the screen density; for example, density 2.0 gives
                // 130 px below the last row.
                params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics()));
            } else {
                // Resets the margin to zero so a holder that was last before recycling loses its
                // extra space.
                params.setMargins(0, 0, 0, 0);
            }

            holder.llMainLayout.setLayoutParams(params);
        } catch (Exception e) {
            // A failure is printed, and the row keeps whatever was bound before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per holder so binding does not search the layout again.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtClassName, txtTeacherName;
        private MaterialButton mbEdit, mbView;
        private ImageView imvType;
        private LinearLayout llMainLayout;

        public ScheduledAdapterViewHolders(@NonNull View itemView) {
            super(itemView);
            txtClassName = itemView.findViewById(R.id.txtClassName);
            mbEdit = itemView.findViewById(R.id.mbEdit);
            mbView = itemView.findViewById(R.id.mbView);
            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
            imvType = itemView.findViewById(R.id.imvType);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
