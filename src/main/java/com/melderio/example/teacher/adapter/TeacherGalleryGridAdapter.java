/*
 * Fills a grid of gallery uploads, where each cell is either a picture or a video thumbnail with a
 * play badge, and each has a delete button. The image and the delete button both use one host
 * click listener and carry the upload bean as their tag, so the host tells taps apart by the
 * view's id and reads the item from the tag. Whether delete shows depends on the isHide flag given
 * at construction together with the admin setting in Config. Any exception while binding a cell is
 * printed, and the cell is left only partly bound.
 */
package com.melderio.example.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeacherGalleryGridAdapter extends RecyclerView.Adapter<TeacherGalleryGridAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    /**
     * When true, delete buttons are hidden from anyone who is not an admin; admins always see
     * them.
     */
    private boolean isHide = false;
    private Activity activity;
    private int size = 0;
    private DisplayImageOptions options;
    private List<GalleryData.UploadsBean> list;
    private View.OnClickListener onClickListener;

    public TeacherGalleryGridAdapter(Context context, View.OnClickListener onClickListener, List<GalleryData.UploadsBean> list, boolean isHide) {
        this.mContext = context;
        this.list = list;
        this.isHide = isHide;
        this.onClickListener = onClickListener;

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_gridview_layout, parent, false);
        // Replaces the inflated layout's params so each cell fills its column's width and takes
        // only its content's height.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(TeacherGalleryGridAdapter.ScheduledAdapterViewHolders holder, int position) {
        try {
            GalleryData.UploadsBean uploadsBean = list.get(position);
            // Type 0 is a picture loaded from the API base URL plus its link. Type 1 is a video
            // whose thumbnail URL comes from Util.getThumbnailUrl, and that load only runs when
            // the link is not empty. Any other type matches neither branch.
            if (uploadsBean.getType() == 0) {
                holder.imvPlay.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + uploadsBean.getLink(), holder.imvImage, options);
            } else if (uploadsBean.getType() == 1) {
                holder.imvPlay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(uploadsBean.getLink())) {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(uploadsBean.getLink()),
                            holder.imvImage, options);
                }
            }
            holder.imvImage.setOnClickListener(onClickListener);
            holder.imvDelete.setOnClickListener(onClickListener);
            // A host that also takes long presses (the teacher's gallery) gets them on the image.
            if (onClickListener instanceof View.OnLongClickListener)
                holder.imvImage.setOnLongClickListener((View.OnLongClickListener) onClickListener);
            // The tags hold the bean, so the shared listener can tell which upload was tapped
            // without knowing its position.
            holder.imvImage.setTag(uploadsBean);
            holder.imvDelete.setTag(uploadsBean);
            // Both branches set visibility because a recycled cell keeps its last state. For
            // example, isHide true with a non-admin gives GONE, while isHide false gives VISIBLE
            // for every user.
            if (isHide && !Config.getIsAdmin())
                holder.imvDelete.setVisibility(View.GONE);
            else
                holder.imvDelete.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The cell count follows the list reference passed in, so the host must call a notify
        // method after it changes that list.
        return list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private ImageView imvImage;
        private ImageView imvDelete;
        private ImageView imvPlay;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            imvImage = (ImageView) itemView.findViewById(R.id.imvImage);
            imvDelete = (ImageView) itemView.findViewById(R.id.imvDelete);
            imvPlay = (ImageView) itemView.findViewById(R.id.imvPlay);

        }

    }

}
