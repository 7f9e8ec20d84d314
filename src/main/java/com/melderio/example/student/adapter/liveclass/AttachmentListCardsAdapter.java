/*
 * Shows live-class attachments as cards in a RecyclerView, each with a name, a file or photo
 * indicator and, for images, a thumbnail behind a blurred strip. Each holder looks up its views
 * once from the study_material_card_teacher layout, and onBindViewHolder fills them from the
 * shared materials list. Taps on a card go to the listener passed in, which can read the row's
 * MaterialBean from the card's tag under the key R.id.root.
 */
package com.melderio.example.student.adapter.liveclass;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

public class AttachmentListCardsAdapter extends RecyclerView.Adapter<AttachmentListCardsAdapter.MyViewHolder> {
    /**
     * This must be an Activity and not just a Context, because binding reads the window's decor
     * background for the blur.
     */
    private Activity context;
    private ArrayList<LiveClassAttachData.MaterialBean> materials;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    private float radius = 6f;

    public AttachmentListCardsAdapter(Activity context, ArrayList<LiveClassAttachData.MaterialBean> materials, View.OnClickListener onClickListener) {
        this.materials = materials;
        this.context = context;
        this.onClickListener = onClickListener;
        // Every thumbnail load shares these options, with caching in memory and on disk; EXIF data
        // is read so rotated photos show upright.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public AttachmentListCardsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.study_material_card_teacher, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentListCardsAdapter.MyViewHolder holder, int position) {
        LiveClassAttachData.MaterialBean data = materials.get(position);
        try {
            holder.tvTitle.setText(data.getName());
            holder.root.setOnClickListener(onClickListener);
            // The bean is stored under a key id rather than as the plain tag, so the listener must
            // call getTag(R.id.root) to read it back.
            holder.root.setTag(R.id.root,data);
            holder.ibMenuBar.setVisibility(View.GONE);

            // Type 0 is a file and type 1 an image. Any other value leaves the indicator and photo
            // as the recycled holder last had them.
            if (data.getType()==0) {
                // A recycled holder may still have a thumbnail download in flight from an image
                // row. Cancelling it and clearing the view stops that image from landing on a file
                // card.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);
                // The match ignores case, so "notes.PDF" also gets the PDF icon. A null link
                // throws here, and the catch below then skips the rest of this bind.
                if (data.getLink().toLowerCase().endsWith(".pdf")) {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
                } else {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_white));
                }
            } else if (data.getType()==1) {
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_white));
                // The link is a path relative to the API base URL.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getLink(), holder.iv_photo, options);
            }
            holder.tvTeacherName.setVisibility(View.GONE);

            final Drawable windowBackground = context
                    .getWindow()
                    .getDecorView()
                    .getBackground();

            // The blur view blurs whatever frameLayout draws behind it, and the window background
            // clears each frame. This setup runs again on every bind of the holder.
            holder.blurView.setupWith(holder.frameLayout)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(radius)
                    .setHasFixedTransformationMatrix(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView root;
        private AppCompatImageButton ibMenuBar;
        private FrameLayout frameLayout;
        private ImageView iv_photo, iv_indicator;
        private TextView tvTeacherName;
        private BlurView blurView;
        private TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            root = (CardView) view.findViewById(R.id.root);
            blurView = (BlurView) view.findViewById(R.id.blurView);
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            iv_indicator = (ImageView) view.findViewById(R.id.iv_indicator);
            ibMenuBar = (AppCompatImageButton) view.findViewById(R.id.ibMenuBar);
            tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        }
    }
}
