/*
 * Shows students in a vertical list and narrows it by a search query. Two lists are kept side by
 * side: one holds every student and one holds the filtered students. sendStuArray appends incoming
 * students to both lists and swaps the loading text for the list. moveStudentList rebuilds only
 * the filtered list, working from the full one. The adapter is built over the filtered list in
 * onViewCreated, so sendStuArray and moveStudentList both rely on onViewCreated having run first.
 */
package com.melderio.example.views.Fargment.fingerprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.Interface.fingerprint.StudentInterface;
import com.melderio.example.R;
import com.melderio.example.adapters.fingerprint.EnrollstudentsAdapter;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.views.BaseView.BaseFragment;

import java.util.ArrayList;

public class EnrollFingerStudent extends BaseFragment {
    private RecyclerView recyclerView;
    private TextView loadingText;
    public StudentInterface studentInterface = null;
    private EnrollstudentsAdapter enrollstudentsAdapter;
    /**
     * Every student received so far. moveStudentList filters from this list and never changes it.
     */
    private ArrayList<Student> studentArrayList = new ArrayList<>();
    /**
     * The rows on screen. This object is given to the adapter once and is then only cleared and
     * refilled, never reassigned.
     */
    private ArrayList<Student> filterArrayList = new ArrayList<>();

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
        // This text stays visible until sendStuArray hides it and shows the list.
        loadingText.setText(getResources().getString(R.string.Loading_the_list_of_all_students));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        enrollstudentsAdapter = new EnrollstudentsAdapter(getContext(), filterArrayList, "adaptor");
        recyclerView.setAdapter(enrollstudentsAdapter);
    }

    public void updateListView() {
    }

    public void sendStuArray(ArrayList<Student> studentArrayList1) {
        // Appends rather than replaces, so calling this twice with the same students shows each
        // student twice.
        studentArrayList.addAll(studentArrayList1);
        filterArrayList.addAll(studentArrayList1);
        enrollstudentsAdapter.refreshList(-1);
        recyclerView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    // Keeps students whose name (case-insensitive) or phone number contains the query
    public void moveStudentList(String newText) {
        try {
            if (enrollstudentsAdapter != null) {
                filterArrayList.clear();
                for (Student student : studentArrayList) {
                    // Example: the query "ANN" is lower-cased to "ann" and matches the name
                    // "Joanna", and the query "12" matches the phone "0123". An empty query is
                    // contained in every string, so it restores the full list. The phone check
                    // does no case folding.
                    if (student.getName().toLowerCase().contains(newText.toLowerCase()) || student.getPhone_number().contains(newText)) {
                        filterArrayList.add(student);
                    }
                }
                enrollstudentsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
