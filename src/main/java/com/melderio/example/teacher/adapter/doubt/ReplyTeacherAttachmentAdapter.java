/*
 * Shows a row of image attachments for a doubt reply and opens any of them in a zoomable
 * full-screen dialog. The constructor builds one set of image loader options, and both the row
 * thumbnails and the preview use it, so an image already cached in memory or on disk can serve
 * both. onBindViewHolder loads each thumbnail from the base URL plus the attachment's relative
 * link. It then wires a click that hands that same relative link to showFullScreenImage. Both
 * paths read resources and build the dialog through Env.currentActivity rather than the stored
 * context.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplyTeacherAttachmentAdapter extends RecyclerView.Adapter<ReplyTeacherAttachmentAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<DoubtListData.DoubtsBean.UpdatesBean.AttachmentsBean> list;
    private DisplayImageOptions options;


    public ReplyTeacherAttachmentAdapter(Context mContext, View.OnClickListener onClickListener, List<DoubtListData.DoubtsBean.UpdatesBean.AttachmentsBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        // Caching in memory and on disk means rows scrolled back into view do not download their
        // image again. considerExifParams makes the loader apply the photo's EXIF orientation, so
        // camera images are not shown sideways.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attachment_doubt_row, viewGroup, false);
        // The inflated params are replaced with WRAP_CONTENT in both directions, so each cell
        // sizes itself to its content instead of to whatever the row layout declares.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        QuestionMessageViewHolders questionMessageViewHolders = new QuestionMessageViewHolders(view);
        return questionMessageViewHolders;
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders lecVH, int position) {
        // Any exception while binding, such as a position past the end of the list, is printed and
        // the row is left as it was instead of crashing the list.
        try {
            final DoubtListData.DoubtsBean.UpdatesBean.AttachmentsBean attachment = list.get(position);
            float radius = Env.currentActivity.getResources().getDimension(R.dimen._5sdp);
            // This runs on every bind because holders are recycled. The corner radius comes from
            // the _5sdp dimension resource, which getDimension converts to pixels.
            lecVH.image_view.setShapeAppearanceModel(
                    lecVH.image_view.getShapeAppearanceModel()
                            .toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, radius)
                            .build());

            // Attachment links are relative; they are joined to the base URL here and again in
            // showFullScreenImage.
            String img = APIClient.getBaseUrl() + attachment.getLink();
            ImageLoader.getInstance().displayImage(img, lecVH.image_view, options);

            lecVH.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The raw relative link is passed, not img, because showFullScreenImage
                    // prepends the base URL itself.
                    showFullScreenImage(attachment.getLink());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * A fresh dialog is built on each tap, and only the close button's listener holds a reference
     * to it. A failure while building it is printed and nothing is shown.
     */
    private void showFullScreenImage(String link) {
        try {
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable, so the back key and outside touches do not close it;
            // the close button below is the only way to dismiss it.
            nagDialog.setCancelable(false);
            // The transparent window background lets the preview layout's own look show instead of
            // the default dialog frame.
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView imageView = nagDialog.findViewById(R.id.iv_preview_image);
            // ImageMatrixTouchHandler reacts to pinch and drag gestures on the preview, so the
            // user can zoom and pan the attachment.
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            String img = APIClient.getBaseUrl() + link;
            ImageLoader.getInstance().displayImage(img, imageView, options);
            btnIvClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private ShapeableImageView image_view;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            image_view = itemView.findViewById(R.id.image_view);
        }
    }
}
