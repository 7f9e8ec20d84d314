/*
 * Shows a list of Teacher records as cards with a profile picture, name, phone number and an
 * enrolled label colored by the teacher's enrolled flag. When callerClass is "adaptor", tapping a
 * card opens the BiometricAttendance activity with that Teacher under the extra key "teacherAda",
 * then calls Util.startAct with the current activity. With any other callerClass a tap does
 * nothing. refreshList gives one card a light-green background and returns the others to their
 * layout background. The Listener set through setCustomObjectListener is reached only through
 * UserSletedFromList.
 */
package com.melderio.example.adapters.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.BiometricAttendance;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class EnrollTeacherAdapter extends RecyclerView.Adapter<EnrollTeacherAdapter.MyViewHolder> {
    private Listener listener;
    private ArrayList<Teacher> galaxies;
    private Context context;
    /**
     * -1 until refreshList is called, so no card starts highlighted.
     */
    private int selectedTile;
    private DisplayImageOptions options;
    /**
     * Sets what a tap does; it is compared against "adaptor" on every click.
     */
    private String callerClass="";



    public EnrollTeacherAdapter(Context mContext, ArrayList<Teacher> galaxies, String callerClass) {
        this.galaxies = galaxies;
        this.context = mContext;
        this.listener = null;
        this.callerClass=callerClass;
        this.selectedTile=-1;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enroll_cards, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The teacher's picture path is appended to the API base URL, and the options built in the
        // constructor cache the result.
        String url=APIClient.getBaseUrl()+galaxies.get(position).getProfileimage();
        ImageLoader.getInstance().displayImage(url, holder.profileImg,options);

        holder.studentName.setText(galaxies.get(position).getName());
        // The view held in year is filled with the teacher's phone number.
        holder.year.setText(galaxies.get(position).getPhone_number());

        // An enrolled teacher gets the Enrolled label and Yes joined by ": " in the
        // skipped-question color; otherwise the label and No in red. Both branches set text and
        // color so a recycled card never keeps the other state.
        if(galaxies.get(position).getEnrolled()) {
            holder.enroll.setTextColor(context.getResources().getColor(R.color.color_skipped_question));
            holder.enroll.setText(String.format("%s: %s", context.getResources().getString(R.string.Enrolled), context.getResources().getString(R.string.Yes)));
        }
        else{
            holder.enroll.setText(String.format("%s: %s", context.getResources().getString(R.string.Enrolled), context.getResources().getString(R.string.No)));
            holder.enroll.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        // Highlights the selected tile and restores the card's original background on the others.
        if (selectedTile == position) {

            // A new ColorDrawable is made on each bind, which leaves the saved defaultBackground
            // unchanged for later restores.
            holder.parent.setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorlightgreen)));
        } else {
            holder.parent.setBackground(holder.defaultBackground);
        }

        // position is the one captured at bind time, so the intent carries whichever teacher sits
        // at that index of the list when the card is tapped.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(callerClass.equals("adaptor"))
                {
                    Intent intent = new Intent(context, BiometricAttendance.class);

                    // The cast selects the Serializable overload of putExtra. It throws
                    // ClassCastException if the Teacher instance is not Serializable.
                    intent.putExtra("teacherAda",(Serializable) galaxies.get(position));

                    context.startActivity(intent);
                    Util.startAct(Env.currentActivity);
                }


            }
        });
    }
    /**
     * Stores the new highlighted index and rebinds every card, so the previously highlighted card
     * also gets its background back.
     */
    public void refreshList(int position) {
        selectedTile=position;
        notifyDataSetChanged();

    }


    /**
     * Passes a selection to the registered listener and does nothing when none is set.
     */
    private void UserSletedFromList(String id, String name, int position) {
        if (listener != null)
        {
            listener.onSelectedUser(id, name,position);
        }
    }

    @Override
    public int getItemCount() {
        return galaxies.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView studentName, year;
        CircleImageView profileImg;
        ConstraintLayout parent;
        Drawable defaultBackground;
        TextView enroll;

        public MyViewHolder(View view) {
            super(view);

            parent=view.findViewById(R.id.parent);
            // Read right after inflation, before any highlight is applied, so this is the card's
            // background from the layout. onBindViewHolder puts it back on every card that is not
            // selected.
            defaultBackground=parent.getBackground();
            enroll=view.findViewById(R.id.enroll);
            studentName = view.findViewById(R.id.name);
            year = view.findViewById(R.id.year);
            profileImg = view.findViewById(R.id.profileImg);


        }

    }

    public void setCustomObjectListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onSelectedUser(String id, String name,int position);
    }

}
