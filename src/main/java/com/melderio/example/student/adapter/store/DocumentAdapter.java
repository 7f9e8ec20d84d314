/*
 * Lists the links of a lesson's material, one row per link, each showing a file name, a kind label
 * and an action label. The kind comes from the URL's extension: PDF, image (jpeg, jpg or png) or
 * any other document. The action reads View or Download. The action text view holds the link bean
 * and the row holder as keyed tags and routes taps to the shared listener, which can read both.
 * Exceptions raised while binding are printed and leave the row partly set.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.StoreDetailData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentAdapterViewHolders> {

    private Context mContext;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    private List<StoreDetailData.CourseBean.LessonsBean.MaterialBean.LinksBean> list;

    public DocumentAdapter(Context mContext, View.OnClickListener onClickListener, List<StoreDetailData.CourseBean.LessonsBean.MaterialBean.LinksBean> list) {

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
    public DocumentAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_documant_row, parent, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);

        DocumentAdapterViewHolders rcv = new DocumentAdapterViewHolders(layoutView);
        return rcv;
    }


    public class DocumentAdapterViewHolders extends RecyclerView.ViewHolder {

        /**
         * Public, so code that gets this holder back from the action view's tag can reach the
         * row's views.
         */
        public TextView txtDescription;
        public TextView download_the_file;
        public TextView file_name;

        public DocumentAdapterViewHolders(View itemView) {
            super(itemView);

            txtDescription = itemView.findViewById(R.id.txtDescription);
            download_the_file = itemView.findViewById(R.id.download_the_file);
            file_name = itemView.findViewById(R.id.file_name);
        }
    }


    @Override
    public void onBindViewHolder(final DocumentAdapterViewHolders holder, final int position) {

        try {

            StoreDetailData.CourseBean.LessonsBean.MaterialBean.LinksBean bean = list.get(position);

            // Takes the text after the last '/'. For "uploads/notes.pdf" this gives "notes.pdf". A
            // link with no slash gives lastIndexOf of -1, so the whole link is kept. A null link
            // throws here, before the emptiness check, and the catch below handles it.
            String strFileName = bean.getLink().substring(bean.getLink().lastIndexOf("/") + 1);

            holder.file_name.setText(strFileName);

            // An empty link leaves the row without a kind, action or click listener, and a
            // recycled view has its old ones cleared.
            if (!TextUtils.isEmpty(bean.getLink())) {

                // Matching is done on the lowercased full URL, so ".PDF" counts as a PDF too.
                String url = APIClient.getBaseUrl() + bean.getLink();

                if (url.toLowerCase().endsWith(".pdf")) {
                    holder.txtDescription.setText(mContext.getResources().getString(R.string.Document_PDF));

                    // From API 21 (Lollipop) on, PDFs are offered as View; below that, as
                    // Download.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.download_the_file.setText(mContext.getResources().getString(R.string.View));
                    } else {
                        holder.download_the_file.setText(mContext.getResources().getString(R.string.Download));
                    }

                } else if (url.toLowerCase().endsWith(".jpeg") || url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")) {
                    holder.txtDescription.setText(mContext.getResources().getString(R.string.Image_file));
                    holder.download_the_file.setText(mContext.getResources().getString(R.string.View));

                } else {
                    holder.txtDescription.setText(mContext.getResources().getString(R.string.Document_Txt));
                    holder.download_the_file.setText(mContext.getResources().getString(R.string.Download));
                }

                // R.id.txtAmount and R.id.txtDate serve only as tag keys here. setTag(int, Object)
                // requires resource ids as keys, and the listener must read the bean and holder
                // back under these same two keys.
                holder.download_the_file.setTag(R.id.txtAmount, bean);
                holder.download_the_file.setTag(R.id.txtDate, holder);
                holder.download_the_file.setOnClickListener(onClickListener);
            } else {
                holder.txtDescription.setText("");
                holder.download_the_file.setText("");
                holder.download_the_file.setTag(R.id.txtAmount, null);
                holder.download_the_file.setTag(R.id.txtDate, null);
                holder.download_the_file.setOnClickListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list.
        return this.list.size();
    }
}
