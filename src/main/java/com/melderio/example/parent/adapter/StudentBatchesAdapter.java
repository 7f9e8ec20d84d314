/*
 * A RecyclerView adapter over a list of StudentBatches. The list is held by reference and
 * getItemCount reports its size. Each holder finds its TextView once, and binding copies one
 * batch's name into it. Changes to the list show only after the adapter is notified.
 */
package com.melderio.example.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.reports.StudentBatches;

import java.util.ArrayList;

/**
 * One row per batch of the child in the parent's report, showing the batch's name.
 */
public class StudentBatchesAdapter extends RecyclerView.Adapter<StudentBatchesAdapter.MyViewHolder> {
    /**
     * The caller's list is shared, not copied; a null list makes getItemCount throw
     * NullPointerException.
     */
    private ArrayList<StudentBatches> studentBatches;

    public StudentBatchesAdapter(ArrayList<StudentBatches> studentBatches) {
        this.studentBatches = studentBatches;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_batches_for_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null name leaves the row's text empty.
        holder.batchName.setText(studentBatches.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return studentBatches.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView batchName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not repeat findViewById.
            batchName = itemView.findViewById(R.id.batch_name_info);
        }
    }
}
