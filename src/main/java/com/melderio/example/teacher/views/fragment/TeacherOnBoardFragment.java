/*
 * Shows a teacher's course offerings loaded from the server and lets the teacher create, edit or
 * delete one through a popup. init binds the views and, when online, calls getCourseList, whose
 * callback either fills the RecyclerView or shows the empty-state text. Taps on the floating
 * button and on a row's edit icon both reach onClick, which opens showPopup in create or edit
 * mode. The popup loads free batches into a dropdown and keeps the chosen batch's id in the shared
 * batchId field for Save. Save and Delete call createNew, editOffer or deleteOffer, and each of
 * these closes the popup on success and reloads the list two seconds later.
 */
package com.melderio.example.teacher.views.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.AllBatchesData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.OnboardCourseListAdapter;
import com.melderio.example.teacher.dao.CourseOfferedData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Overrides onCreateViewPost and onClick from BaseFragment, and passes itself to
 * setOnClickListener, so BaseFragment must be a View.OnClickListener.
 */
public class TeacherOnBoardFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recycler_view;
    private FloatingActionButton fbCreateNew;
    /**
     * Holds this fragment so the anonymous Retrofit callback in getCourseList can pass it to the
     * adapter, because inside that callback "this" is the callback object.
     */
    private View.OnClickListener onClickListener;
    /**
     * Reassigned each time showPopup inflates a dialog, so getFreeBatchList and the Save check
     * always work on the dropdown of the most recently opened popup.
     */
    private AutoCompleteTextView actvFreeBatch;

    /**
     * Replaced by a new instance on each successful list load rather than updated in place.
     */
    private OnboardCourseListAdapter onboardCourseListAdapter;
    private TextView txtNoData;

    /**
     * Id of the batch chosen in the open popup, where empty means none chosen and Save rejects it.
     * showPopup sets it when the popup opens and the dropdown's item click sets it after that.
     */
    private String batchId = "";

    /**
     * Parallel lists that getFreeBatchList refills together, so index i of batchNames is the
     * display name for the id at index i of batchIds.
     */
    private List<String> batchNames = new ArrayList<>();
    private List<String> batchIds = new ArrayList<>();

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        final View view = inflater.inflate(R.layout.fragment_teacher_on_board, container, false);

        // runOnUiThread runs the Runnable at once when called on the UI thread and otherwise posts
        // it there, so init always touches the views on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;

            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoData = view.findViewById(R.id.txtNoData);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            fbCreateNew = view.findViewById(R.id.fbCreateNew);
            // false tells the RecyclerView that its size can change with its content.
            recycler_view.setHasFixedSize(false);
            fbCreateNew.setOnClickListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(linearLayoutManager);

            // Without a connection only a toast is shown, and both the list and the empty-state
            // text keep their visibility from the inflated layout.
            if (Util.hasInternet(Env.currentActivity)) {
                getCourseList();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the floating button and a row's edit icon arrive here, and the cast requires the
        // edit icon's tag to hold a CoursesOfferedBean.
        int id = view.getId();
        if (id == R.id.fbCreateNew) {
            showPopup(false, null);
        } else if (id == R.id.imvEdit) {
            showPopup(true, (CourseOfferedData.CoursesOfferedBean) view.getTag());
        }
    }

    /**
     * Fetches the offerings with the stored JWT. Retrofit runs the request in the background and
     * delivers the callbacks on the main thread, so the view updates inside them are allowed.
     */
    private void getCourseList() {
        APIClient.getClient().create(APIInterface.class).getOnBoardCourse(Config.getJwtToken()).enqueue(new Callback<CourseOfferedData>() {
            @Override
            public void onResponse(Call<CourseOfferedData> call, Response<CourseOfferedData> response) {
                // Dismissed before any branch so the spinner shown by the popup's requests closes
                // whatever the outcome.
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    CourseOfferedData courseOfferedData = response.body();

                    if (courseOfferedData != null && response.isSuccessful()) {

                        // A null or empty course list, for example one with 0 items, hides the
                        // RecyclerView and shows txtNoData instead.
                        if (courseOfferedData.getCourses_offered() != null && courseOfferedData.getCourses_offered().size() > 0) {

                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // The adapter receives the fragment as its click listener, which is
                            // how edit icons in the rows reach onClick.
                            onboardCourseListAdapter = new OnboardCourseListAdapter(Env.currentActivity, onClickListener, courseOfferedData.getCourses_offered());
                            recycler_view.setAdapter(onboardCourseListAdapter);

                        } else {
                            recycler_view.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Reached for a non-2xx status or an empty body, and the list keeps whatever
                    // it showed before.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<CourseOfferedData> call, Throwable t) {
                // Retrofit calls onFailure for network errors or a response it could not convert,
                // and this reports it with the generic server-error text.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Called from the end of showPopup, so actvFreeBatch already refers to the dropdown of the
     * popup that was just built.
     */
    private void getFreeBatchList() {
        APIClient.getClient().create(APIInterface.class).getFreeBatch(Config.getJwtToken()).enqueue(new Callback<AllBatchesData>() {
            @Override
            public void onResponse(Call<AllBatchesData> call, Response<AllBatchesData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    AllBatchesData allBatchesData = response.body();

                    if (allBatchesData != null && response.isSuccessful()) {

                        // With no free batches the dropdown is disabled, and batchId keeps the
                        // value showPopup gave it: empty for a new offering, which Save then
                        // rejects, or the current batch when editing.
                        if (allBatchesData.getBatches().size() > 0) {
                            actvFreeBatch.setEnabled(true);

                            // Drop entries from an earlier popup so names and ids stay in step
                            batchNames.clear();
                            batchIds.clear();
                            for (AllBatchesData.Batches batches : allBatchesData.getBatches()) {
                                batchNames.add(batches.getName());
                                batchIds.add(batches.getId());
                            }
                            // Each row is inflated from item_batches_for_list with the name shown
                            // in its batch_name_info TextView, and the adapter is built over
                            // batchNames itself.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.item_batches_for_list, R.id.batch_name_info, batchNames);
                            actvFreeBatch.setAdapter(adapter);
                        } else {
                            actvFreeBatch.setEnabled(false);
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_free_batch_found), Env.currentActivity);
                        }
                    }

                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<AllBatchesData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * coursesOfferedBean is null in create mode and is read only in edit paths, and the Delete
     * button that also reads it is hidden in create mode.
     */
    private void showPopup(final boolean isEdit, final CourseOfferedData.CoursesOfferedBean coursesOfferedBean) {
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("");
            View view = getLayoutInflater().inflate(R.layout.pop_up_add_board_course, null);

            alertDialog.setView(view);
            final AlertDialog helpDialog = alertDialog.create();
            // The window's current attributes are copied first so that only the width and height
            // change, which makes the dialog fill the screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);

            helpDialog.show();

            final MaterialButton btnCancel = view.findViewById(R.id.mbCancel);
            final MaterialButton btnSave = view.findViewById(R.id.mbSave);
            final MaterialButton btnDelete = view.findViewById(R.id.mbDelete);
            actvFreeBatch = view.findViewById(R.id.actvFreeBatch);
            final EditText txtName = view.findViewById(R.id.txtName);
            TextView txtTitle = view.findViewById(R.id.txtTitle);

            if (isEdit) {
                txtTitle.setText(getResources().getString(R.string.Edit_Offering));
                txtName.setText(coursesOfferedBean.getName());
                // Seeds batchId from the existing offering so Save passes validation without
                // reselecting a batch. When creating, batchId is cleared so a batch must be picked
                // from the list.
                batchId = coursesOfferedBean.getBatch_id().get_id();
                // Passing false as the filter argument puts the name in the field without
                // filtering the list or opening the dropdown.
                actvFreeBatch.setText(coursesOfferedBean.getBatch_id().getName(), false);
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                txtTitle.setText(getResources().getString(R.string.New_Offering));
                // Cleared so a batch id left by an earlier edit popup cannot let a new offering
                // pass validation.
                batchId = "";
                btnDelete.setVisibility(View.GONE);
            }

            // Example: with batchNames [Alpha, Beta, Gamma] and the typed text filtering the list
            // down to Gamma, position is 0, getItem(0) is Gamma, indexOf returns 2, and batchId
            // becomes batchIds.get(2).
            actvFreeBatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Util.hideKeyboard(getActivity(), view);
                    // batchIds is filled in the same order as batchNames, which backs the dropdown
                    // adapter, so the clicked name's index in batchNames picks the matching id. The
                    // name is looked up because a filtered position does not index the full list.
                    batchId = batchIds.get(batchNames.indexOf((String) actvFreeBatch.getAdapter().getItem(position)));
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner is shown only once the request is sure to start, and the
                    // deleteOffer callback dismisses it.
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        // The dialog is passed in so the callback can close the popup only after
                        // the server confirms the delete.
                        deleteOffer(coursesOfferedBean.get_id(), helpDialog);
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed, so input made only of spaces counts as empty and fails the first
                    // check.
                    String name = txtName.getText().toString().trim();
                    String batch = actvFreeBatch.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Enter_your_course_name), Env.currentActivity);
                    } else if (TextUtils.isEmpty(batch) || TextUtils.isEmpty(batchId)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_your_batch_first), Env.currentActivity);
                    } else {
                        if (isEdit) {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                editOffer(name, batchId, coursesOfferedBean.get_id(), helpDialog);
                            } else {
                                Util.showToast(getResources().getString(R.string.no_internet));
                            }
                        } else {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                createNew(name, batchId, helpDialog);
                            } else {
                                Util.showToast(getResources().getString(R.string.no_internet));
                            }
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });

            // Loaded after all listeners are attached, and the spinner appears over the popup
            // until getFreeBatchList's callback dismisses it.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getFreeBatchList();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed name and the selected batch id with the JWT to create an offering. On
     * success it closes the popup, shows a success snackbar and reloads the list 2000 ms later.
     */
    private void createNew(String name, String batchId, final AlertDialog dialog) {
        APIClient.getClient().create(APIInterface.class).createNewOffering(Config.getJwtToken(), name, batchId).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData genericData = response.body();
                    if (genericData != null && response.isSuccessful()) {
                        dialog.dismiss();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Created_Successfully), Env.currentActivity);
                        // Handler() binds to the current thread's looper, which is the main thread
                        // inside a Retrofit callback, so getCourseList runs there two seconds
                        // later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCourseList();
                            }
                        }, 2000);
                    }

                } else {
                    // A failed status leaves the popup open with its input kept, so Save can be
                    // pressed again.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // Only the cause is printed and the spinner dismissed, so the popup stays open and
                // no snackbar is shown.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Deletes the offering with the given id. Success handling matches createNew: close the popup,
     * confirm, then reload after 2000 ms.
     */
    private void deleteOffer(String offerId, final AlertDialog dialog) {
        APIClient.getClient().create(APIInterface.class).deleteOffering(Config.getJwtToken(), offerId).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData genericData = response.body();
                    if (genericData != null && response.isSuccessful()) {
                        dialog.dismiss();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Deleted_Successfully), Env.currentActivity);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCourseList();
                            }
                        }, 2000);
                    }

                } else {
                    // As in createNew, the popup stays open when the server answers with a failed
                    // status.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Sends the new name, the batch id and the id of the offering being changed. batchId is the
     * seeded current batch unless another one was picked from the dropdown.
     */
    private void editOffer(String name, String batchId, String offeringId, final AlertDialog dialog) {
        APIClient.getClient().create(APIInterface.class).editOffering(Config.getJwtToken(), name, batchId, offeringId).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData genericData = response.body();
                    if (genericData != null && response.isSuccessful()) {
                        dialog.dismiss();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.EditSuccessfully), Env.currentActivity);
                        // The reload is delayed by 2000 ms in the same way as after create and
                        // delete, so the success snackbar shows before the list is rebuilt.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCourseList();
                            }
                        }, 2000);
                    }

                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure the popup stays open with the edited values, and only the spinner is
                // removed.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
