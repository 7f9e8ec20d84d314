/*
 * Shows a list of study-material items in a RecyclerView, and each item's numeric type picks one
 * of three row layouts: a file row for type 0, 4 or null, an image row for type 1 and a video row
 * for type 2. getItemViewType, onCreateViewHolder and onBindViewHolder use the same type numbers,
 * so a change to one must be made in all three. Clicks are not handled here. Each clickable view
 * gets the listener passed to the constructor, along with tags that carry the item and, for some
 * views, its holder. The adapter keeps the caller's list object itself, so the caller must call
 * the notify methods after changing it.
 */
package com.melderio.example.teacher.adapter.study_material;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.dao.MaterialResponseData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StudyMaterialDetailsAdapter extends RecyclerView.Adapter<StudyMaterialDetailsAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * This is the caller's list object. Every count and every position lookup reads it directly.
     */
    private ArrayList<MaterialResponseData.Material> materialdetailsresponse;
    private String url;
    private Context context;
    /**
     * Both image loads and video thumbnail loads use these options. Results are cached in memory
     * and on disk, and the EXIF orientation is applied.
     */
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public StudyMaterialDetailsAdapter(Context context, ArrayList<MaterialResponseData.Material> materialdetailsresponse, View.OnClickListener onClickListener) {
        this.materialdetailsresponse = materialdetailsresponse;
        this.context = context;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        // viewType is the value that getItemViewType returns. Types 0 and 4 inflate the same file
        // layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_studymaterial_download, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_studymaterial_download_image, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_studymaterial_download_video, parent, false);
        }else if (viewType == 4){
            view = inflater.inflate(R.layout.item_studymaterial_download, parent, false);
        }

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        int key = 0;
        // A null type maps to 0, so such rows use the file layout. onBindViewHolder binds the file
        // fields for them as well.
        key = materialdetailsresponse.get(position).getType()!=null?materialdetailsresponse.get(position).getType():0;
        return key;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        MaterialResponseData.Material materialdetailresponse = materialdetailsresponse.get(position);

        // This branch must match getItemViewType, which maps null, 0 and 4 to the file layout. The
        // null check comes first, so the later getType() comparisons never unbox null.
        if (materialdetailresponse.getType()==null||materialdetailresponse.getType()== 0||materialdetailresponse.getType()== 4) {
            // url is a field that every file-layout bind overwrites. It only holds the link of the row
            // bound last, not the row that gets clicked.
            url = APIClient.getBaseUrl() + materialdetailresponse.getLink();
            holder.file_name.setText(materialdetailresponse.getName());
            // The test runs on the lower-cased full URL, so a link ending in ".PDF" also counts as
            // a PDF. PDFs get the View label on Lollipop (API 21) and later. Other files, and PDFs
            // on older devices, get Download.
            if (url.toLowerCase().endsWith(".pdf")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.downloadFile.setText(context.getResources().getString(R.string.View));
                } else {
                    holder.downloadFile.setText(context.getResources().getString(R.string.Download));
                }
            } else {
                holder.downloadFile.setText(context.getResources().getString(R.string.Download));
            }
            // Here the item goes under key txtAmount and the holder under txtDate. imvMore below
            // uses the same two keys the other way round, so the listener must read each view's
            // tags by that view's own key pairing.
            holder.downloadFile.setTag(R.id.txtAmount, materialdetailresponse);
            holder.downloadFile.setTag(R.id.txtDate, holder);
            holder.downloadFile.setOnClickListener(onClickListener);
        } else if (materialdetailresponse.getType()!=null&&materialdetailresponse.getType() == 1) {
            // As for file rows, the image URL is the API base URL joined with the item's relative
            // link.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + materialdetailresponse.getLink(), holder.imvImage, options);
            holder.imvImage.setOnClickListener(onClickListener);
            // Image rows and video rows use the plain setTag, so the listener gets the item from
            // getTag() with no key.
            holder.imvImage.setTag(materialdetailresponse);
        } else if (materialdetailresponse.getType()!=null&&materialdetailresponse.getType() == 2) {
            holder.llVideo.setOnClickListener(onClickListener);
            holder.llVideo.setTag(materialdetailresponse);
            try {
                // An empty or null thumbnail URL falls back to the server's default video picture.
                if (!TextUtils.isEmpty(Util.getThumbnailUrl(materialdetailresponse.getLink()))) {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(materialdetailresponse.getLink()), holder.imvVideo, options);
                } else {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + "uploads/video-default.png", holder.imvVideo, options);
                }
            } catch (Throwable e) {
                // Any Throwable from the thumbnail lookup or load is only printed, so the name,
                // teacher and date are still bound below.
                e.printStackTrace();
            }
            holder.file_name.setText(materialdetailresponse.getName());
        }
        // This runs for every type and clears the text when there is no teacher, so a recycled row
        // does not show the previous row's teacher name.
        if(materialdetailresponse.getTeacherId()!=null){
            holder.txt_teacher_name1.setText(materialdetailresponse.getTeacherId().getName());
        } else {
            holder.txt_teacher_name1.setText("");
        }
        // This common block uses txt_teacher_name1, upload_time2 and imvMore for every type, so
        // all three layouts must contain those ids.
        String dateTime1 = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", materialdetailresponse.getCreated_at());
        // The Uploaded_on string is joined straight to the formatted time, with no separator added
        // here.
        holder.upload_time2.setText(context.getResources().getString(R.string.Uploaded_on) + dateTime1);

        holder.imvMore.setOnClickListener(onClickListener);
        holder.imvMore.setTag(R.id.txtDate, materialdetailresponse);
        holder.imvMore.setTag(R.id.txtAmount, holder);
    }

    @Override
    public int getItemCount() {

        return materialdetailsresponse.size();
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for ids that the
     * inflated layout lacks, so each bind branch touches only the views of its own layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView file_name,upload_time2,txt_teacher_name1;
        public TextView downloadFile;
        public ImageView imvVideo, imvImage, imvMore;
        public LinearLayout llMore;
        private RelativeLayout llVideo;

        public MyViewHolder(View itemView) {
            super(itemView);
            file_name = itemView.findViewById(R.id.file_name);
            upload_time2 = itemView.findViewById(R.id.upload_time2);
            downloadFile = itemView.findViewById(R.id.download_the_file);
            txt_teacher_name1 = itemView.findViewById(R.id.txt_teacher_name1);
            imvImage = itemView.findViewById(R.id.imvImage);
            imvVideo = itemView.findViewById(R.id.imvVideo);
            imvMore = itemView.findViewById(R.id.imvMore);
            llMore = itemView.findViewById(R.id.llMore);
            llVideo = itemView.findViewById(R.id.llVideo);
        }
    }
}
