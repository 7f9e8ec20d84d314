/*
 * Renders study materials as cards. Each card has a date header that appears only where the date
 * changes, a title, and an icon and preview chosen by the material's numeric type. It also shows a
 * lock state, a bookmark state, the teacher name and a blurred overlay. Each bind picks the
 * header, then the type-specific visuals, then either the locked controls or the unlocked ones. On
 * locked cards, tapping the lock label finishes the activity. On unlocked cards, root, download
 * and bookmark taps go to the caller's listener with the material as tag. Images load through the
 * ImageLoader singleton with shared caching options. For type 2, the download icon depends on
 * whether an .mp4 for the link already exists in the current activity's cache directory.
 */
package com.melderio.example.student.adapter.study_material;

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

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.study_material.Material;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.List;

public class StudyMaterialCardStudentAdapter extends RecyclerView.Adapter<StudyMaterialCardStudentAdapter.MyViewHolder> {

    /**
     * Materials in display order. The header logic compares each entry only with the one before
     * it, so equal dates share one header only when they are adjacent.
     */
    private List<Material> materialdetailsresponse;

    /**
     * An Activity rather than a plain Context, because binding reads its window background for the
     * blur, and the lock action calls setResult and finish on it.
     */
    private Activity context;

    private View.OnClickListener onClickListener;
    /**
     * Options shared by every image load: cache in memory and on disk, and honor EXIF orientation.
     */
    private DisplayImageOptions options;

    public StudyMaterialCardStudentAdapter(Activity context, List<Material> materialdetailsresponse, View.OnClickListener onClickListener) {
        this.materialdetailsresponse = materialdetailsresponse;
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
        View v = LayoutInflater.from(context)
                .inflate(R.layout.study_material_card_student, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // This is fetched outside the try, so an out-of-range position throws to RecyclerView
        // instead of being printed.
        Material material = materialdetailsresponse.get(position);
        try {

            // The first row always shows its date, aligned to the end with weight 1.
            if (position == 0) {
                holder.txtDateMonth.setVisibility(View.VISIBLE);

                holder.txtDateMonth.setText(material.getDate());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                params.gravity = Gravity.END;
                holder.txtDateMonth.setLayoutParams(params);

            } else if (material.getDate().equalsIgnoreCase(materialdetailsresponse.get(position - 1).getDate())) {
                holder.txtDateMonth.setVisibility(View.INVISIBLE);

            } else {
                holder.txtDateMonth.setVisibility(View.VISIBLE);

                holder.txtDateMonth.setText(material.getDate());

                // A new date alternates sides by position: even positions align END and odd ones
                // START. In the A, A, B example, B at position 2 sits at the end.
                if (position % 2 == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    params.gravity = Gravity.END;
                    holder.txtDateMonth.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    params.gravity = Gravity.START;
                    holder.txtDateMonth.setLayoutParams(params);
                }


            }

            holder.tvFileHeading.setText(material.getName());
            holder.tvFileHeading.setSelected(true);

            // Branches cover types 0, 4, 1 and 2. Any other value leaves the icon, preview and
            // download button as this holder last had them.
            if (material.getType() == 0) {
                holder.ibdownload.setVisibility(View.GONE);
                // Cancelling before clearing stops a load started by an earlier bind of this
                // recycled holder from filling the preview afterwards.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);
                // The PDF icon is used only for a non-empty link ending in .pdf in any letter
                // case, such as one ending in .PDF. Every other link gets the generic file icon.
                if (TextUtils.isEmpty(material.getLink()) || !material.getLink().toLowerCase().endsWith(".pdf")) {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_white));
                } else {
                    holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
                }
            } else if (material.getType() == 4) {
                holder.ibdownload.setVisibility(View.GONE);
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                holder.iv_photo.setImageDrawable(null);
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_music));
            } else if (material.getType() == 1) {
                holder.ibdownload.setVisibility(View.GONE);
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_white));
                // Photo links are relative paths joined onto the base URL.
                String downloadImageUrl = APIClient.getBaseUrl() + material.getLink();
                // The full image URL is the base URL with the link appended.
                ImageLoader.getInstance().displayImage(downloadImageUrl, holder.iv_photo, options);
            } else if (material.getType() == 2) {
                // A non-empty link loads a thumbnail from the URL Util.getThumbnailUrl builds. An
                // empty link clears the preview the same way types 0 and 4 do.
                if (!TextUtils.isEmpty(material.getLink())) {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(material.getLink()), holder.iv_photo, options);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
                    holder.iv_photo.setImageDrawable(null);
                }
                holder.ibdownload.setVisibility(View.VISIBLE);
                holder.iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_white));

                // An 11-character link is used as the id directly, any other non-empty link goes
                // through Util.getYouTubeId, and an empty link gives null. The file name is then a
                // slash, the id and .mp4.
                String linkId = TextUtils.isEmpty(material.getLink()) ? null : material.getLink().length() == 11 ? material.getLink() : Util.getYouTubeId(material.getLink());
                String fileName = "/" + linkId + ".mp4";

                // The saved icon appears only when an id exists and that file is in the cache
                // directory. A null id builds the name /null.mp4, but the null check stops it from
                // being looked up.
                if (linkId != null && checkIfFileAlreadyExist(fileName)) {
                    holder.ibdownload.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_save_flopy));
                } else {
                    holder.ibdownload.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video_white));
                }
            }

            // The locked state overrides the type branch: the download button is hidden even for
            // type 2. Root and bookmark lose their listeners but still receive the material as
            // tag.
            if (material.getLocked()) {
                holder.txtLock.setVisibility(View.VISIBLE);
                holder.ibdownload.setVisibility(View.GONE);

                holder.tvView.setVisibility(View.GONE);
                holder.tvLock.setVisibility(View.VISIBLE);

                holder.root.setOnClickListener(null);
                holder.root.setTag(R.id.root, material);

                holder.ibBookMark.setOnClickListener(null);
                holder.ibBookMark.setTag(R.id.ibBookMark, material);

                holder.tvLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the lock label sets result code 150 on this activity,
                            // finishes it, then passes Env.currentActivity to Util.endAct;
                            // failures are printed.
                            context.setResult(150);
                            context.finish();
                            Util.endAct(Env.currentActivity);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Root and bookmark tags are keyed by their view ids, while the download button
                // uses a plain setTag, so the listener must read them differently.
                holder.root.setOnClickListener(onClickListener);

                holder.ibdownload.setOnClickListener(onClickListener);
                holder.ibdownload.setTag(material);

                holder.root.setTag(R.id.root, material);

                // An attempts value of 0 is shown as unlimited, and any other value is shown as
                // the number, so 3 shows 3.
                if (material.getAttempts() == 0) {
                    holder.tvView.setText("Views Remaining: Unlimited");
                } else {
                    holder.tvView.setText("Views Remaining: " + material.getAttempts());
                }

                holder.ibBookMark.setOnClickListener(onClickListener);
                holder.ibBookMark.setTag(R.id.ibBookMark, material);

                // These resets undo the locked visibilities a recycled holder may still carry.
                holder.txtLock.setVisibility(View.GONE);
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvLock.setVisibility(View.GONE);
            }


            // createdAt is parsed with the pattern ending in a literal Z and reformatted as
            // day/month/year with a 12-hour time and an AM/PM marker.
            holder.tvDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", material.getCreatedAt()));
            if (material.getSaved()) {
                // The bookmark icon follows the saved flag on every bind, so recycled holders
                // never keep another row's state.
                holder.ibBookMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_bookmark));
            } else {
                holder.ibBookMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_unbookmark));
            }

            // Teacher name is set when present and cleared otherwise.
            if (material.getTeacherId() != null && material.getTeacherId().getName() != null) {
                // The text is the by string, a space, then the teacher's name; without a name the
                // field is emptied.
                holder.tvTeacherName.setText(String.format("%s %s", context.getResources().getString(R.string.by), material.getTeacherId().getName()));
            } else {
                holder.tvTeacherName.setText("");
            }


            //if you don't use activity layout as rootView, you need to explicitly set the background for the target View.
            final Drawable windowsBackground = context.getWindow().getDecorView().getBackground();

            // Each bind reconfigures this holder's blur: it blurs the frameLayout content at
            // radius 6, clears frames with the window background, and declares the transformation
            // matrix fixed.
            holder.blurView.setupWith(holder.frameLayout)
                    .setFrameClearDrawable(windowsBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(6f)
                    .setHasFixedTransformationMatrix(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the file up in the cache directory of Env.currentActivity, not of the adapter's own
     * activity. Any exception, such as a null current activity, yields false.
     */
    private boolean checkIfFileAlreadyExist(String fileName) {
        try {
            // The File constructor joins the directory and a name with a leading slash into one
            // path, for example the cache directory plus /abc.mp4.
            String uriSting = new File(Env.currentActivity.getCacheDir(), fileName).getAbsolutePath();

            File file = new File(uriSting);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return materialdetailsresponse.size();
    }


    /**
     * Caches every view a card's bind touches, found once when the card is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CardView root;
        private BlurView blurView;
        private TextView tvLock;
        private TextView tvDate;
        private ImageView iv_photo, iv_indicator;
        private TextView txtDateMonth;
        private AppCompatImageButton ibBookMark;
        private TextView tvTeacherName;
        private TextView tvFileHeading;
        private FrameLayout frameLayout;
        private AppCompatImageButton ibdownload;
        private TextView txtLock;
        private TextView tvView;

        public MyViewHolder(View view) {
            super(view);

            root = (CardView) view.findViewById(R.id.root);

            blurView = (BlurView) view.findViewById(R.id.blurView);
            tvLock = (TextView) view.findViewById(R.id.tvLock);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            iv_indicator = (ImageView) view.findViewById(R.id.iv_indicator);
            txtDateMonth = (TextView) view.findViewById(R.id.txtDateMonth);
            ibBookMark = (AppCompatImageButton) view.findViewById(R.id.ibBookMark);
            tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
            tvFileHeading = (TextView) view.findViewById(R.id.tvFileHeading);
            frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            ibdownload = (AppCompatImageButton) view.findViewById(R.id.ibdownload);
            txtLock = (TextView) view.findViewById(R.id.txtLock);
            tvView = (TextView) view.findViewById(R.id.tvView);
        }
    }

}
