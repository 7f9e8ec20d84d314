/*
 * Lists the viewers of a live class from a raw JSON array, with each row showing a viewer's name
 * and profile photo. The array is read by index at bind time, so its length is the row count, and
 * edits to it show only after the owner notifies the adapter. Missing fields fall back to empty
 * values instead of failing the row.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveViewersAdapter extends RecyclerView.Adapter<LiveViewersAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private JSONArray list;

    private DisplayImageOptions options;

    public LiveViewersAdapter(Context context, View.OnClickListener onClickListener, JSONArray list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;

        // These options are shared by every row's image request; they cache in memory and on disk
        // and honour EXIF orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_viewer_row, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(view);
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
        try {

            // getJSONObject throws if the element is not an object; the catch below logs the
            // exception and leaves the row as it was.
            JSONObject object = list.getJSONObject(position);
            String name = "";
            String image = "";
            // Checking has() first stops a viewer without a name from throwing, and the name is
            // left blank.
            if (object.has("name")) {
                name = object.getString("name");
            }
            if (object.has("profileimage")) {
                image = object.getString("profileimage");
            }

            holder.txtStudentName.setText(name);
            // The photo URL is the API base URL followed by the profile image path taken from the
            // object.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + image, holder.civProfileImage, options);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtStudentName;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
        }
    }
}
