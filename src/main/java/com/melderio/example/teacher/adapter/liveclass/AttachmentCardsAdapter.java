/*
 * Shows live class attachments as cards, each with a title, a file-type indicator, a photo preview
 * for image attachments and a blurred overlay. One click listener serves both the card and its
 * menu button; each view stores the material under a tag keyed by its own view id, and the
 * listener reads the tag with that id. File attachments have their image slot cleared, while image
 * attachments load their preview from the API base URL joined to the link. The adapter keeps the
 * activity, not just a context, because the blur needs the activity's window background.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class AttachmentCardsAdapter extends RecyclerView.Adapter<AttachmentCardsAdapter.MyViewHolder> {
    private ArrayList<LiveClassAttachData.MaterialBean> materials;
    private Activity context;
    /**
     * This blur radius is passed to every card's BlurView.
     */
    private float radius = 6f;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public AttachmentCardsAdapter(Activity context, ArrayList<LiveClassAttachData.MaterialBean> courses,View.OnClickListener onClickListener) {
        this.materials = courses;
        this.context = context;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated from the activity, so it takes its theme from that activity.
        View itemView = LayoutInflater.from(context).inflate(R.layout.study_material_card_teacher, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LiveClassAttachData.MaterialBean course = materials.get(position);

        try {

            holder.tvTitle.setText(course.getName());

            holder. root.setOnClickListener(onClickListener);
            // Keyed tags let the one listener read the material with getTag(R.id.root) here and
            // with getTag(R.id.ibMenuBar) on the menu button.
            holder.root.setTag(R.id.root,course);

            holder.ibMenuBar.setOnClickListener(onClickListener);
            holder.ibMenuBar.setTag(R.id.ibMenuBar,course);

            if (course.getType()==0)
            {
                // Cancelling the pending load and clearing the image stop a preview started for an
                // earlier photo row from appearing on this recycled file card.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);
                // The link is lowercased before the check, so both "a.pdf" and "A.PDF" get the PDF
                // icon.
                if (course.getLink().toLowerCase().endsWith(".pdf")) {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
                }
                else
                {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_white));
                }

            }
            else  if (course.getType()==1)
            {
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_white));
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + course.getLink(), holder.iv_photo,options);


            }

            // The teacher name line is always hidden in this list.
            holder.tvTeacherName.setVisibility(View.GONE);

            // The window background serves as the clear drawable, so transparent areas behind the
            // blurred frame are filled with it.
            final Drawable windowBackground = context.getWindow().getDecorView().getBackground();

            // The blur is set up again on every bind; it blurs the content of frameLayout with
            // RenderScript at the radius above.
            holder.blurView.setupWith(holder.frameLayout)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(radius)
                    .setHasFixedTransformationMatrix(true);

        } catch (Exception e) {
            // Exceptions here are only logged; for example, a null link on a file row throws at
            // the suffix check.
            e.printStackTrace();
        }



    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView  root;
        private BlurView blurView;
        private ImageView iv_photo,iv_indicator;
        private AppCompatImageButton ibMenuBar;
        private TextView tvTeacherName;
        private FrameLayout frameLayout;
        private TextView tvTitle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            blurView = itemView.findViewById(R.id.blurView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_indicator = itemView.findViewById(R.id.iv_indicator);
            ibMenuBar = itemView.findViewById(R.id.ibMenuBar);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            frameLayout = itemView.findViewById(R.id.frameLayout);


        }



    }
}
