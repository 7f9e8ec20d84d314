/*
 * Lists the bitmaps chosen for a doubt or a reply as thumbnails, each with a delete icon. The
 * icon's tag is the row position and its clicks go to the screen's listener, which reads the tag
 * to know which image to drop.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.melderio.example.R;

/**
 * The images picked for a new doubt or a reply, each with a delete button whose tag is the row
 * position (the screen removes that index from its lists).
 */
public class DoubtsTeacherImageAdapter extends RecyclerView.Adapter<DoubtsTeacherImageAdapter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Held by reference, not copied, so the caller changes this same list and then notifies the
     * adapter.
     */
    private List<Bitmap> list;

    public DoubtsTeacherImageAdapter(Context context, View.OnClickListener onClickListener, List<Bitmap> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.doubt_image_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.imageView.setImageBitmap(list.get(position));
        // The tag is the position at bind time. After an item is removed, the caller has to rebind
        // the rows (for instance with notifyDataSetChanged) so that later tags match the shortened
        // list.
        holder.imvDelete.setTag(position);
        holder.imvDelete.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView imvDelete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imvDelete = itemView.findViewById(R.id.imvDelete);
        }
    }
}
