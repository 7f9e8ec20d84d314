/*
 * Shows teachers in a vertical list, narrows it by a search query and passes row events from its
 * adapter up through teacherInterface. It keeps one list of every teacher and one filtered list.
 * sendTechArray appends to both lists and replaces the loading text with the list. moveTeacherList
 * rebuilds the filtered list from the full one. The adapter is created over the filtered list in
 * onViewCreated, and both methods do nothing while the adapter is still null.
 */
package com.melderio.example.views.Fargment.fingerprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.Interface.fingerprint.TeacherInterface;
import com.melderio.example.R;
import com.melderio.example.adapters.fingerprint.EnrollTeacherAdapter;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.views.BaseView.BaseFragment;

import java.util.ArrayList;

public class EnrollFingerTeacher extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * Set from outside this class. It must be non-null before the adapter's listener fires,
     * because the lambda below calls it directly.
     */
    public TeacherInterface teacherInterface = null;
    private EnrollTeacherAdapter enrollTeacherAdapter;
    private ArrayList<Teacher> teacherArrayList = new ArrayList<>();
    private ArrayList<Teacher> filterArrayList = new ArrayList<>();
    private TextView loadingText;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enroll_recycler_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View views, Bundle savedInstanceState) {
        super.onViewCreated(views, savedInstanceState);
        recyclerView = views.findViewById(R.id.singlerecyclerView);
        loadingText = views.findViewById(R.id.loadingText);
        loadingText.setText(getResources().getString(R.string.Loading_the_list_of_all_teachers));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        enrollTeacherAdapter = new EnrollTeacherAdapter(getContext(), filterArrayList, "adaptor");
        recyclerView.setAdapter(enrollTeacherAdapter);
        // Forwards the adapter's three callback arguments to teacherInterface unchanged.
        enrollTeacherAdapter.setCustomObjectListener((teacherArrayList1, attendenceTeacherAdapter, pos) -> {
            teacherInterface.updateTeacherListView(teacherArrayList1, attendenceTeacherAdapter, pos);
        });
    }


    public void sendTechArray(ArrayList<Teacher> techarlist) {
        // Before onViewCreated the adapter is null, so the incoming teachers are dropped rather
        // than kept for later.
        if (enrollTeacherAdapter != null) {
            // Appends rather than replaces, so a repeated call lists the same teachers twice.
            teacherArrayList.addAll(techarlist);
            filterArrayList.addAll(techarlist);
            enrollTeacherAdapter.refreshList(-1);
            recyclerView.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    // Keeps teachers whose name (case-insensitive) or phone number contains the query
    public void moveTeacherList(String newText) {
        try {
            if (enrollTeacherAdapter != null) {
                filterArrayList.clear();
                for (Teacher teacher : teacherArrayList) {
                    // Example: the query "Ra" matches the name "Sara" after lower-casing. An empty
                    // query keeps every teacher.
                    if (teacher.getName().toLowerCase().contains(newText.toLowerCase()) || teacher.getPhone_number().contains(newText)) {
                        filterArrayList.add(teacher);
                    }
                }
                enrollTeacherAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

              }
    }

    @Override
    public void onClick(View v) {

    }
}
