/*
 * Shows study materials as cards with a date header, title, formatted creation time, creator name,
 * and a thumbnail and indicator icon that depend on the material type. A date header appears only
 * on the first card of each run of equal dates, so items sharing a date must be next to each other
 * in the list. One listener supplied by the caller handles the card, the report text and the menu
 * button, each carrying the material as a tag. Each bind also sets up a blur over the card's frame
 * using the hosting Activity's window background, which is why the adapter needs an Activity and
 * not a plain Context.
 */
package com.melderio.example.teacher.adapter.study_material;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.teacher.dao.study_material.StuentStudyMaterial;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

public class StudyMaterialCardsAdapter extends RecyclerView.Adapter<StudyMaterialCardsAdapter.MyViewHolder> {

    private Activity context;
    private List<StuentStudyMaterial> chapterList;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    /**
     * Blur radius applied to every card's BlurView.
     */
    private float radius = 6f;


    public StudyMaterialCardsAdapter(Activity context, List<StuentStudyMaterial> chapterList, View.OnClickListener onClickListener) {
        this.chapterList = chapterList;
        this.context = context;
        this.onClickListener = onClickListener;
        // Built once and shared by all cards. It caches loaded thumbnails in memory and on disk
        // and honours EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.study_material_card_teacher, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        StuentStudyMaterial material = chapterList.get(position);

        try {

            // The first card always shows its date, aligned to the end.
            if (position == 0) {
                holder.txtDateMonth.setVisibility(View.VISIBLE);
                String mStart = material.getDate();
                holder.txtDateMonth.setText(mStart);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params1.weight = 1.0f;
                params1.gravity = Gravity.END;
                holder.txtDateMonth.setLayoutParams(params1);

            } else {
                // Each later card compares its date with the previous item's, ignoring case. An
                // equal date makes the header INVISIBLE, which keeps its space, unlike GONE.
                StuentStudyMaterial previousMaterial = chapterList.get(position - 1);
                if (material.getDate().equalsIgnoreCase(previousMaterial.getDate())) {
                    holder.txtDateMonth.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtDateMonth.setVisibility(View.VISIBLE);
                    String mStart = material.getDate();

                    holder.txtDateMonth.setText(mStart);
                    // A new date takes its alignment from position parity. For dates A, A, B at
                    // positions 0, 1, 2, position 2 is even, so B sits at the end; if B were at
                    // position 1, it would sit at the start.
                    if (position % 2 == 0) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params1.weight = 1.0f;
                        params1.gravity = Gravity.END;
                        holder.txtDateMonth.setLayoutParams(params1);
                    } else {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params1.weight = 1.0f;
                        params1.gravity = Gravity.START;
                        holder.txtDateMonth.setLayoutParams(params1);

                    }

                }
            }


            holder.tvTitle.setText(material.getName());
            holder.tvTitle.setSelected(true);

            // The card and menu button use keyed tags (R.id.root and R.id.ibMenuBar) while the
            // report text uses a plain tag, so the listener must read the matching form for the
            // clicked view.
            holder.root.setOnClickListener(onClickListener);
            holder.tvReport.setOnClickListener(onClickListener);
            holder.root.setTag(R.id.root, material);
            holder.tvReport.setTag(material);
            holder.ibMenuBar.setOnClickListener(onClickListener);
            holder.ibMenuBar.setTag(R.id.ibMenuBar, material);

            // createdAt must match the input pattern, which has a literal T and Z.
            // Util.changeDateFormatLocal turns it into day/month/year followed by 12-hour time
            // with an AM/PM marker.
            holder.tvDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", material.getCreatedAt()));

            // Types 0 and 4 show no picture, type 1 loads the link as an image, and any other
            // value is handled as a video.
            if (material.getType() == 0) {   //document
                // Cancelling the pending load and clearing the drawable stop a recycled holder
                // from showing a picture left over from an earlier image or video card.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);

                // The link is lower-cased first, so both .pdf and .PDF get the PDF icon and any
                // other ending gets the generic file icon. A null link throws here, and the catch
                // below stops the rest of the bind.
                if (material.getLink().toLowerCase().endsWith(".pdf")) {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
                } else {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_white));
                }

            } else if (material.getType() == 1) {  //images

                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_white));
                // Image links are relative paths appended directly to the base URL.
                ImageLoader.getInstance()
                        .displayImage(APIClient.getBaseUrl() + material.getLink(), holder.iv_photo, options);

            } else if (material.getType() == 4) { //music
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_music));
            } else {    //video

                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_white));
                // A non-empty link of exactly 11 characters is appended to a youtu.be short URL
                // before Util.getThumbnailUrl derives the thumbnail; any other link is passed
                // unchanged.
                if (!TextUtils.isEmpty(material.getLink()) && material.getLink().length() == 11) {
                    String youtubeLink = "https://youtu.be/" + material.getLink();
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(youtubeLink), holder.iv_photo, options);
                } else {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(material.getLink()), holder.iv_photo, options);
                }
            }

            // The creator name is set when present and cleared otherwise.
            if (material.getTeacherId() != null && material.getTeacherId().getName() != null) {
                holder.tvTeacherName.setText(String.format("%s %s", context.getResources().getString(R.string.by), material.getTeacherId().getName()));
            } else {
                // The text must be cleared because a recycled holder may still show an earlier
                // card's name.
                holder.tvTeacherName.setText("");
            }

// blur view section---------------------------------------------------------------------------------------------------------------------

            final Drawable windowBackground = context.getWindow().getDecorView().getBackground();
            // This runs on every bind, so each rebinding creates a new RenderScriptBlur and
            // applies the shared radius to this holder's frameLayout.
            holder.blurView.setupWith(holder.frameLayout)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(radius)
                    .setHasFixedTransformationMatrix(true);

        } catch (Exception e) {
            // Any failure, such as a null date or link, is printed, and the rest of the bind is
            // skipped for that card.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView root;
        private TextView tvReport, txtDateMonth;
        private TextView tvDate;
        private TextView tvTeacherName;
        private TextView tvTitle;
        private ImageView iv_photo, iv_indicator;
        private AppCompatImageButton ibMenuBar;
        private BlurView blurView;
        private FrameLayout frameLayout;

        /**
         * Finds every card view once per inflated layout so that binds only update them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            tvDate = itemView.findViewById(R.id.tvDate);
            txtDateMonth = itemView.findViewById(R.id.txtDateMonth);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_indicator = itemView.findViewById(R.id.iv_indicator);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvReport = itemView.findViewById(R.id.tvReport);
            ibMenuBar = itemView.findViewById(R.id.ibMenuBar);
            blurView = itemView.findViewById(R.id.blurView);
            frameLayout = itemView.findViewById(R.id.frameLayout);
        }

    }


}
