/*
 * Displays the playlist as one list that mixes section headers and lesson rows. getItemViewType
 * returns each entry's type, so onCreateViewHolder inflates the header layout for 0 and the row
 * layout for 1. A single holder class looks up every view either layout might hold. Lesson rows
 * show name, description and their count within the section. Each carries its position as a tag
 * for the shared click listener and is tinted primary when selected or grey when not.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.PlaylistData;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<PlaylistData> list;
    private DisplayImageOptions options;

    public PlayListAdapter(Context mContext, View.OnClickListener onClickListener, List<PlaylistData> list) {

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
    public PlayListAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's own context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;

        // Only types 0 and 1 get a layout. Any other type leaves view null, and ViewHolder rejects
        // a null item view.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.playlist_header, parent, false);
                break;

            case 1:
                view = inflater.inflate(R.layout.playlist_row, parent, false);
                break;
        }

        return new PlayListAdapterViewHolders(view);
    }


    public class PlayListAdapterViewHolders extends RecyclerView.ViewHolder {

        /**
         * Headers use only txtTitle, and rows use the other fields. Any view missing from the
         * inflated layout stays null.
         */
        private TextView txtName, txtDescription, txtCount, txtTitle;
        private LinearLayout llMainRow;

        public PlayListAdapterViewHolders(View itemView) {
            super(itemView);

            txtCount = itemView.findViewById(R.id.txtCount);
            txtName = itemView.findViewById(R.id.txtName);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            llMainRow = itemView.findViewById(R.id.llMainRow);
        }

    }

    @Override
    public void onBindViewHolder(final PlayListAdapterViewHolders holder, final int position) {

        try {

            PlaylistData data = list.get(position);

            // Header entries set only their title and get no click listener.
            if (data.getType() == 0) {
                holder.txtTitle.setText(data.getSection_name());
            } else {

                holder.txtName.setText(data.getName());
                holder.txtDescription.setText(data.getDescription());
                holder.txtCount.setText(data.getCount() + "");
                holder.llMainRow.setOnClickListener(onClickListener);
                // The tag is this entry's bind-time position as an Integer, not the entry itself,
                // so the listener has to look the entry up in this same list.
                holder.llMainRow.setTag(position);

                // Both branches set all three colours, so a recycled row never keeps the highlight
                // of an earlier selected entry.
                if (data.isSelected()) {

                    // Colours are read through Env.currentActivity, which must be set while rows
                    // bind.
                    holder.txtName.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                    holder.txtDescription.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                    holder.txtCount.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));

                } else {

                    holder.txtName.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                    holder.txtDescription.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                    holder.txtCount.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Drives onCreateViewHolder's choice of layout, so each entry's type must be 0 or 1.
        return list.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }
}
