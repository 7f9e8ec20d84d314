/*
 * Lists study materials in a RecyclerView and picks one of three row layouts from each material's
 * type: 0 or null for documents, 1 for images and 2 for videos. Each branch of onBindViewHolder
 * fills the views of its own layout, and then every row gets the teacher name and a formatted
 * upload date. Clicks are not handled here. The caller's single OnClickListener is set on the
 * download button, the image or the video area, and it tells rows apart by the material stored in
 * that view's tags.
 */
package com.melderio.example.student.adapter.batch;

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

public class StudyMaterialDetailsStudentAdapter extends RecyclerView.Adapter<StudyMaterialDetailsStudentAdapter.MyViewHolder> {
    /**
     * One listener is shared by all rows and must read the tags set in onBindViewHolder to know
     * what was tapped. Image and video views carry the material as their plain tag, while the
     * document button carries two keyed tags.
     */
    private View.OnClickListener onClickListener;
    private ArrayList<MaterialResponseData.Material> materialdetailsresponse;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Each document row's bind overwrites this field, and it is read only to choose that row's
     * button label.
     */
    private String url;

    public StudyMaterialDetailsStudentAdapter(Context context, ArrayList<MaterialResponseData.Material> batchestaff_pending, View.OnClickListener onClickListener) {
        this.materialdetailsresponse = batchestaff_pending;
        this.context = context;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)

                .build();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, so the three branches match the document, image and
        // video type codes.
        if (viewType == 0) {
            v = inflater.inflate(R.layout.item_studymaterial_download, parent, false);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.item_studymaterial_download_image, parent, false);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.item_studymaterial_download_video, parent, false);
        }


        holder = new MyViewHolder(v);

        return holder;


    }

    @Override
    public int getItemViewType(int position) {
        // A null type is treated as 0, the document layout. onBindViewHolder fills the document
        // fields for it as well.
        return materialdetailsresponse.get(position).getType() != null ? (materialdetailsresponse.get(position).getType()) : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        MaterialResponseData.Material material = materialdetailsresponse.get(position);

        // The null check comes first, so the comparison with 0 never unboxes a null type.
        if (material.getType() == null || material.getType() == 0) {
            url = APIClient.getBaseUrl() + material.getLink();
            holder.file_name.setText(material.getName());
            // The extension check ignores case, so a link ending in .pdf or .PDF shows View on
            // Lollipop (API 21) and newer. Any other file, and a PDF on an older version, shows
            // Download.
            if (url.toLowerCase().endsWith(".pdf")) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.downloadFile.setText("View");
                } else {
                    holder.downloadFile.setText("Download");
                }
            } else {
                holder.downloadFile.setText("Download");
            }
            // The material and the holder are stored under two resource ids that serve only as tag
            // keys, so the click listener can read both back from the button.
            holder.downloadFile.setTag(R.id.txtAmount, material);
            holder.downloadFile.setTag(R.id.txtDate, holder);
            holder.downloadFile.setOnClickListener(onClickListener);
        } else if (material.getType() != null && material.getType() == 1) {
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + material.getLink(), holder.imvImage, options);
            holder.imvImage.setOnClickListener(onClickListener);
            holder.imvImage.setTag(material);
        } else if (material.getType() != null && material.getType() == 2) {
            holder.llVideo.setOnClickListener(onClickListener);
            holder.llVideo.setTag(material);
            holder.file_name.setText(material.getName());
            // TextUtils.isEmpty treats null as empty, so when Util.getThumbnailUrl returns nothing
            // for the link, the server's default video image is shown instead.
            if (!TextUtils.isEmpty(Util.getThumbnailUrl(material.getLink()))) {
                // A non-empty link of exactly 11 characters is prefixed with the short youtu.be
                // share address before its thumbnail is requested, while a link of any other
                // length is passed unchanged. For example, an 11-character link becomes that share
                // address followed by those same 11 characters.
                if (!TextUtils.isEmpty(material.getLink()) && material.getLink().length() == 11) {
                    String url = "https://youtu.be/" + material.getLink();
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(url), holder.imvVideo, options);
                } else {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(material.getLink()), holder.imvVideo, options);
                }
            } else {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + "uploads/video-default.png", holder.imvVideo, options);

            }
        }

        // These lines run for every type, so each layout must contain these views. The teacher
        // name is cleared when there is no teacher.
        if (material.getTeacherId() != null) {
            holder.txt_teacher_name1.setText(material.getTeacherId().getName());
        } else {
            holder.txt_teacher_name1.setText("");
        }
        // Parses created_at with the first pattern, which expects milliseconds and a literal Z,
        // and shows it as the day, the abbreviated month and a 12-hour time with an AM or PM
        // marker.
        String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", material.getCreated_at());
        holder.upload_time2.setText("Uploaded on " + date);
        holder.imvMore.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return materialdetailsresponse.size();
    }

    /**
     * Every lookup runs whatever the layout, so a view the inflated layout lacks stays null. Each
     * bind branch touches only its own layout's views plus the shared ones.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView file_name, upload_time2, downloadFile, txt_teacher_name1;
        public ImageView imvMore, imvImage, imvVideo;
        private RelativeLayout llVideo;
        public LinearLayout llMore;

        public MyViewHolder(View itemView) {
            super(itemView);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
            upload_time2 = (TextView) itemView.findViewById(R.id.upload_time2);
            downloadFile = (TextView) itemView.findViewById(R.id.download_the_file);
            txt_teacher_name1 = (TextView) itemView.findViewById(R.id.txt_teacher_name1);
            imvImage = (ImageView) itemView.findViewById(R.id.imvImage);
            imvVideo = (ImageView) itemView.findViewById(R.id.imvVideo);
            imvMore = (ImageView) itemView.findViewById(R.id.imvMore);
            llMore = (LinearLayout) itemView.findViewById(R.id.llMore);
            llVideo = (RelativeLayout) itemView.findViewById(R.id.llVideo);

        }
    }
}
