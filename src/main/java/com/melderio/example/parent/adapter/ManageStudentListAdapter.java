/*
 * Lists a parent's children with a profile image and a name, and shows the select button only on
 * the row whose id equals selectedStudentID. Tapping a row stores that child's id through Config,
 * makes it the selected id, and rebinds every row so the button moves to the new row. Image URLs
 * are made by prefixing the APIClient base URL to each user's profile image path.
 */
package com.melderio.example.parent.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.ManageChildren.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ManageStudentListAdapter extends RecyclerView.Adapter<ManageStudentListAdapter.MyViewHolder> {
    private ArrayList<User> userArrayList;

    /**
     * Compared with each user's get_id() during binding; if it is null, no row matches and every
     * select button is hidden.
     */
    private String selectedStudentID;

    private DisplayImageOptions options;

    public ManageStudentListAdapter(ArrayList<User> userArrayList, String selectedStudentID) {
        this.userArrayList = userArrayList;
        this.selectedStudentID = selectedStudentID;
        // The image options are built once and shared by all rows: images are cached in memory and
        // on disk, and their EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public String getSelectedStudentID() {
        return selectedStudentID;
    }

    public void setSelectedStudentID(String selectedStudentID) {
        this.selectedStudentID = selectedStudentID;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_student_list_by_parent, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The profile image path is appended to the base URL as is, so it must be relative to that
        // base.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + userArrayList.get(position).getProfileimage(),
                holder.profileImg, options);

        holder.studentName.setText(userArrayList.get(position).getName());
        // get_id() is the receiver of equals, so a user with a null id throws here while a null
        // selection does not.
        if (userArrayList.get(position).get_id().equals(selectedStudentID)) {
            // Visibility is set in both directions because holders are recycled: a holder that
            // last showed the selected row must hide its button when bound to another row.
            if (holder.selectStudentBtn.getVisibility() == View.GONE)
                holder.selectStudentBtn.setVisibility(View.VISIBLE);
        } else if (holder.selectStudentBtn.getVisibility() == View.VISIBLE) {
            holder.selectStudentBtn.setVisibility(View.GONE);
        }
        // The listener keeps the position it was bound with. notifyDataSetChanged rebinds every
        // visible row, which replaces these listeners and refreshes the buttons.
        holder.studentCard.setOnClickListener(view -> {
            // The choice is persisted first, then mirrored in selectedStudentID so the rebind
            // below highlights the same row.
            storeStudentIdToSharedPre(userArrayList.get(position).get_id());
            selectedStudentID = userArrayList.get(position).get_id();
            notifyDataSetChanged();
        });
    }


    public void storeStudentIdToSharedPre(String userId) {
        Config.setCurrentStudentId(userId);
    }

    @Override
    public int getItemCount() {
        return userArrayList.size();
    }

    /**
     * Looks up the row views once per holder so that binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView studentName;
        private Button selectStudentBtn;
        private ConstraintLayout studentCard;
        private ImageView profileImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.remove_student_name);
            selectStudentBtn = itemView.findViewById(R.id.selectedStudent);
            studentCard = itemView.findViewById(R.id.seletedStudentCard);
            profileImg = itemView.findViewById(R.id.studentProfileImage);
        }
    }
}
