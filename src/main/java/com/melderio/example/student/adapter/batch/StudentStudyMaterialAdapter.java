/*
 * Shows one row per batch in a RecyclerView, with the batch picture and the teacher's name, and
 * opens a details screen when the row's view button is tapped. The tap builds an Intent for
 * ParentBasicActivity that carries a fragment label plus the batch id, the teacher name and the
 * full picture URL, so the target screen receives them with the Intent. Pictures are loaded
 * through the shared Universal Image Loader instance, with memory and disk caching.
 */
package com.melderio.example.student.adapter.batch;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.dao.student_data_models.BatchesResponseStudent.Today;
import com.melderio.example.parent.view.activity.ParentBasicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StudentStudyMaterialAdapter extends RecyclerView.Adapter<StudentStudyMaterialAdapter.MyViewHolder> {
    private ArrayList<Today> batchesresponse;
    private LayoutInflater inflater;
    private Context context;
    private String batchID, teacher_name, batch_image;
    private DisplayImageOptions options;

    /**
     * The list is kept by reference and its size drives getItemCount, so a caller that changes the
     * list must notify the adapter.
     */
    public StudentStudyMaterialAdapter(Context context, ArrayList<Today> batchestaff_pending) {
        inflater = LayoutInflater.from(context);
        this.batchesresponse = batchestaff_pending;
        this.context = context;

        // considerExifParams makes the loader apply the image's EXIF orientation when it decodes
        // the picture.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)

                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.study_material_list_layout_student, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Today batchesResponse = batchesresponse.get(position);
        batchID = batchesResponse.getId();
        // getTeacherId() must not be null for any item, because the teacher name is read from it
        // here, on the next line and again in the click handler.
        teacher_name = batchesResponse.getTeacherId().getName();
        batch_image = APIClient.getBaseUrl() + batchesResponse.getPicture();
        holder.teacher_name_student.setText(batchesResponse.getTeacherId().getName());
        holder.view_student_material_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the bound item rather than the position, so a tap sends
                // the item that was bound to this holder even if the list has shifted since.
                Intent inte = new Intent(view.getContext(), ParentBasicActivity.class);
                inte.putExtra("frag", EnumLabel.view_student_study_material_details);
                inte.putExtra("student_side_batch_id_view", batchesResponse.getId());
                inte.putExtra("student_side_batch_view_teacher_name", batchesResponse.getTeacherId().getName());
                // The URL joins the API base URL and the item's relative picture path with nothing
                // added in between, so any separator must come from one of the two parts.
                inte.putExtra("student_side_batch_image_view", APIClient.getBaseUrl() + batchesResponse.getPicture());
                context.startActivity(inte);
            }
        });
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + batchesResponse.getPicture(), holder.image_batch_student, options);
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + batchesResponse.getPicture(), holder.image_batch_student, options);
    }

    @Override
    public int getItemCount() {
        return batchesresponse.size();
    }

    /**
     * Looks up the views the binder needs once for each row view, so binding does not repeat the
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView teacher_name_student, text_batch, view_student_material_data;
        ImageView image_batch_student;

        public MyViewHolder(View itemView) {
            super(itemView);
            image_batch_student = (ImageView) itemView.findViewById(R.id.image_batch_student);
            teacher_name_student = (TextView) itemView.findViewById(R.id.teacher_name_student);
            view_student_material_data = (TextView) itemView.findViewById(R.id.view_student_material_data);

        }
    }
}
