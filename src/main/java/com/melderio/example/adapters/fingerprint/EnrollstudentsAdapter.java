/*
 * Shows a list of Student records as enroll cards. Each card has a profile picture, name, phone
 * number and an enrolled label whose text and color follow the student's enrolled flag. When
 * callerClass is "adaptor", tapping a card starts the BiometricAttendance activity with that
 * Student under the extra key "studentAda", then calls Util.startAct with the current activity;
 * other callerClass values make taps do nothing. refreshList highlights one card in light green
 * and redraws the rest with their original backgrounds. The stored Listener is reached only
 * through UserSletedFromList.
 */
package com.melderio.example.adapters.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.BiometricAttendance;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EnrollstudentsAdapter  extends RecyclerView.Adapter<EnrollstudentsAdapter.MyViewHolder>{


    private Listener listener;

    private ArrayList<Student> galaxies;
    private Context context;
    /**
     * -1 until refreshList is called, so no card starts highlighted.
     */
    private int selectedTile;

    private DisplayImageOptions options;

    /**
     * Only the value "adaptor" makes a card tap open the attendance screen.
     */
    private String callerClass="";


    public EnrollstudentsAdapter(Context mContext, ArrayList<Student> galaxies,String callerClass) {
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



        // Each bind requests the picture again, and the memory and disk cache options let repeat
        // binds of the same URL be served from cache.
        String url=APIClient.getBaseUrl()+galaxies.get(position).getProfileimage();
        ImageLoader.getInstance().displayImage(url, holder.profileImg,options);

        holder.studentName.setText(galaxies.get(position).getName());
        // The year view is filled with the student's phone number.
        holder.year.setText(galaxies.get(position).getPhone_number());

        // The label reads as the Enrolled string, a colon, then Yes or No. Text and color are set
        // in each branch so recycled cards match their own student.
        if(galaxies.get(position).getEnrolled()) {

            holder.enroll.setTextColor(context.getResources().getColor(R.color.color_skipped_question));
            holder.enroll.setText(String.format("%s: %s", context.getResources().getString(R.string.Enrolled), context.getResources().getString(R.string.Yes)));
        }
        else{
            holder.enroll.setText(String.format("%s: %s",context.getResources().getString(R.string.Enrolled),context.getResources().getString(R.string.No)));
            holder.enroll.setTextColor(context.getResources().getColor(R.color.colorRed));

        }

        // Cards other than the selected one get their original background back, so recycled
        // cards do not keep the light-green background after the selection changes.
        if (selectedTile == position) {

            // This replaces the card's background with a plain color, and the else branch puts the
            // saved drawable back.
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.colorlightgreen));
        } else {
            holder.parent.setBackground(holder.defaultBackground);
        }

        // The lambda keeps the bind-time position. Cards built with a callerClass other than
        // "adaptor" ignore taps.
        holder.parent.setOnClickListener(view -> {
            if(callerClass.equals("adaptor"))
            {
                Intent intent = new Intent(context, BiometricAttendance.class);

                // The Student is passed straight to putExtra, so it goes through whichever
                // Parcelable or Serializable overload its type matches at compile time.
                intent.putExtra("studentAda",galaxies.get(position));

                context.startActivity(intent);
                Util.startAct(Env.currentActivity);
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView studentName, year;
        private CircleImageView profileImg;
        private ConstraintLayout parent;
        private TextView enroll;
        private Drawable defaultBackground;



        public MyViewHolder(View view) {
            super(view);

            parent=view.findViewById(R.id.parent);
            // Captured once per holder straight after inflation, before any highlight, so it is
            // the layout's own background.
            defaultBackground = parent.getBackground();
            enroll=view.findViewById(R.id.enroll);
            studentName = view.findViewById(R.id.name);
            year = view.findViewById(R.id.year);
            profileImg = view.findViewById(R.id.profileImg);
        }

    }

    public void setCustomObjectListener(Listener listener) {
        this.listener = listener;
    }



    /**
     * Stores the new selection and rebinds all cards, so both the newly selected and the
     * previously selected card are redrawn.
     */
    public void refreshList(int position) {
        selectedTile=position;
        notifyDataSetChanged();

    }


    /**
     * Calls the listener only when one has been set.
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

    public interface Listener {
        public void onSelectedUser(String id, String name,int position);
    }
}
