/*
 * Lists a student's purchases and lets four chips filter them by status. The list arrives
 * serialized in the fragment's arguments. init reads it, wires the chips and shows a copy of all
 * purchases. Each chip highlights itself, builds a new list from purchasesList whose status
 * matches "failed", "init" or "success" (or takes every purchase for the all chip) and passes it
 * to setUserData. setUserData reverses the list in place, attaches a new adapter, or shows the
 * no-data panel when the list is empty.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.PurchaseAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseFragment extends BaseFragment {

    /**
     * The purchases this screen shows, read from the fragment's arguments so that a fragment
     * the system recreates gets them back, and the ones the chips let through.
     */
    private List<StudentReportData.DataBean.PurchasesBean> purchasesList = new ArrayList<>();
    /**
     * Holds the copy that init shows first. setUserData reverses whatever list it gets, so showing
     * a copy keeps purchasesList in its stored order for the chip filters.
     */
    private List<StudentReportData.DataBean.PurchasesBean> filterList = new ArrayList<>();
    private Chip chipAll, chipFailed, chipSuccessful, chipInterrupted;
    private PurchaseAdapter purchaseAdapter;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout noDataAvailable;

    // -------------------------------------------------Initialization methods---------------------------------------------------------//
    public static PurchaseFragment newInstance(List<StudentReportData.DataBean.PurchasesBean> studentPurchaseList) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        // The cast throws ClassCastException if the list type passed in is not Serializable; an
        // ArrayList passes.
        args.putSerializable("purchases", (Serializable) studentPurchaseList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }

    // -------------------------------------------------Initialization methods---------------------------------------------------------//

    // -------------------------------------------------Initialize basic view methods---------------------------------------------------------//
    private void init(View view) {
        try {
            onClickListener = this;
            // Without arguments, purchasesList stays the empty list from its initializer, and the
            // screen opens on the no-data panel.
            if (getArguments() != null)
                purchasesList = (List<StudentReportData.DataBean.PurchasesBean>) getArguments().getSerializable("purchases");
            chipAll = view.findViewById(R.id.chipAll);
            chipFailed = view.findViewById(R.id.chipFailed);
            chipSuccessful = view.findViewById(R.id.chipSuccessful);
            chipInterrupted = view.findViewById(R.id.chipInterrupted);

            chipAll.setOnClickListener(this);
            chipFailed.setOnClickListener(this);
            chipSuccessful.setOnClickListener(this);
            chipInterrupted.setOnClickListener(this);

            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            noDataAvailable = view.findViewById(R.id.noDataAvailable);

            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);

            // Cleared before filling, so running init again does not double the entries.
            filterList.clear();
            filterList.addAll(purchasesList);

            // With purchases [P1, P2, P3] the list first shows P3, P2, P1; the all chip later
            // gives the same order because it also reverses a fresh copy.
            setUserData(filterList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Initialize basic view methods---------------------------------------------------------//

    // -------------------------------------------------Button click methods---------------------------------------------------------//

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chipAll:
                // changeChipColour highlights its first argument and resets the other three,
                // whatever its parameter names say; here chipAll gets the primary background.
                changeChipColour(chipAll, chipFailed, chipInterrupted, chipSuccessful);
                // setUserData reverses its list, so hand it a copy
                setUserData(new ArrayList<>(purchasesList));
                break;
            case R.id.chipFailed:
                changeChipColour(chipFailed, chipInterrupted, chipSuccessful, chipAll);
                // Each filter builds a new list from purchasesList in stored order, so the reverse
                // in setUserData never touches the source. Example: [A success, B failed, C
                // success] through the successful chip gives [A, C], shown as C then A.
                List<StudentReportData.DataBean.PurchasesBean> failedList = new ArrayList<>();
                for (StudentReportData.DataBean.PurchasesBean data : purchasesList
                ) {
                    // The comparison ignores case, so a status of "FAILED" also matches.
                    if (data.getStatus().equalsIgnoreCase("failed")) {
                        failedList.add(data);
                    }
                }
                setUserData(failedList);
                break;
            case R.id.chipInterrupted:
                changeChipColour(chipInterrupted, chipFailed, chipSuccessful, chipAll);
                List<StudentReportData.DataBean.PurchasesBean> interruptedList = new ArrayList<>();
                for (StudentReportData.DataBean.PurchasesBean data : purchasesList
                ) {
                    // The interrupted chip selects purchases whose status is "init".
                    if (data.getStatus().equalsIgnoreCase("init")) {
                        interruptedList.add(data);
                    }
                }
                setUserData(interruptedList);
                break;
            case R.id.chipSuccessful:
                changeChipColour(chipSuccessful, chipInterrupted, chipFailed, chipAll);
                List<StudentReportData.DataBean.PurchasesBean> successList = new ArrayList<>();
                for (StudentReportData.DataBean.PurchasesBean data : purchasesList
                ) {
                    if (data.getStatus().equalsIgnoreCase("success")) {
                        successList.add(data);
                    }
                }
                setUserData(successList);
                break;
        }
    }

    // -------------------------------------------------Setting view data methods---------------------------------------------------------//

    private void changeChipColour(Chip chipFailed, Chip chipInterrupted, Chip chipSuccessful, Chip chipAll) {
        // The chip passed first gets the primary background with white text; the other three get a
        // white background with grey800 text.
        try {
            chipFailed.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chipFailed.setTextColor(getResources().getColor(R.color.white));

            chipInterrupted.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipInterrupted.setTextColor(getResources().getColor(R.color.material_grey800));

            chipSuccessful.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipSuccessful.setTextColor(getResources().getColor(R.color.material_grey800));
            chipAll.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipAll.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes ownership of the list it is given, because it reverses that list in place.
     */
    private void setUserData(List<StudentReportData.DataBean.PurchasesBean> userList) {
        try {
            if (userList != null && userList.size() > 0) {
                noDataAvailable.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // Example: [P1, P2, P3] becomes [P3, P2, P1] before the adapter reads it, so the
                // last stored purchase shows on top.
                Collections.reverse(userList);
                // A new adapter is built on every call and replaces the previous one.
                purchaseAdapter = new PurchaseAdapter(Env.currentActivity, userList);
                recycler_view.setAdapter(purchaseAdapter);
            } else {
                // For null or empty input the no-data panel replaces the list; the previous
                // adapter stays attached but hidden.
                noDataAvailable.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Setting view data methods---------------------------------------------------------//
}
