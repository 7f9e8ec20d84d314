/*
 * Shows the enquiry follow-ups due on one chosen day and lets the user act on each. init wires the
 * views and the search box, then calls getFollowups. getFollowups downloads every follow-up, keeps
 * the ones whose date matches currentDate in dateFilterList, and copies them into
 * searchBoxFilterList, the list the adapter displays; searchTextList narrows that second list from
 * the first on each query. Picking a date, returning from the enquiry screen with result 104,
 * deleting an enquiry or moving one all lead to another getFollowups call. Tapping a row opens
 * showPopup, whose buttons call deleteEnquiry or updateFollowUps, or hand the phone number to the
 * dialer, SMS or a messaging app.
 */
package com.melderio.example.teacher.views.fragment.enquiry;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.enquiry.FollowupAdapter;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.teacher.views.activity.enquiry.CreateNewEnquiryActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Clicks are handled by onClick, which serves the two menu buttons, the search view and the row
 * views that the adapter receives through onClickListener.
 */
public class FollowUpFragment extends BaseFragment {

    private TextView txtNoData;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private FollowupAdapter followupAdapter;
    /**
     * Holds the selected day as yyyy-MM-dd. It starts as today in init and is replaced by the date
     * picker; setDate shows it, and getFollowups uses it as the prefix each row must match.
     */
    private String currentDate;
    private TextView tvDate, tvCount;
    private FloatingActionsMenu fab;
    private View.OnClickListener onClickListener;
    private SearchView searchView;
    /**
     * Holds the rows currently shown. The adapter is built over this list object, so the list is
     * only cleared and refilled, never reassigned.
     */
    private List<FollowupData.EnquiriesBean> searchBoxFilterList = new ArrayList<>();
    /**
     * Holds all rows of the selected day, whatever the search text is; searchTextList always
     * filters from here, so clearing the query brings back every row of the day.
     */
    private List<FollowupData.EnquiriesBean> dateFilterList = new ArrayList<>();
    private SkeletonScreen skeletonScreen;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; an instance
     * made this way has no search view, so init skips the search wiring.
     */
    public FollowUpFragment(){

    }

    /**
     * The search view belongs to the hosting screen; the fragment only attaches its listeners to
     * it in init.
     */
    public FollowUpFragment(SearchView searchView){
        this.searchView = searchView;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_follow, container, false);
        // When this runs on the main thread, runOnUiThread runs init at once, so the views are
        // wired before the inflated view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;

    }

    private void init(View v) {

        try {
            // Kept in a field so the anonymous Retrofit callback in getFollowups can pass the
            // fragment, rather than the callback itself, to each new adapter as the row click
            // listener.
            onClickListener = this;
            recycler_view = v.findViewById(R.id.recycler_view);
            coordinatorLayout = v.findViewById(R.id.coordinatorLayout);
            tvDate = v.findViewById(R.id.tvDate);
            tvCount = v.findViewById(R.id.tvCount);
            FloatingActionButton fbCreateNew = v.findViewById(R.id.fbCreateNew);
            FloatingActionButton fabCalender = v.findViewById(R.id.fabCalender);
            fab = v.findViewById(R.id.fabs);

            recycler_view.setHasFixedSize(false);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(llm);

            txtNoData = v.findViewById(R.id.txtNoData);
            // The first load always shows today's follow-ups.
            currentDate = Util.getCurrentDate("yyyy-MM-dd");

            setDate();

            fbCreateNew.setOnClickListener(this);
            fabCalender.setOnClickListener(this);

            // Without a connection no request is made, and nothing loads until a date is picked or
            // a result code 104 comes back.
            if (Util.hasInternet(Env.currentActivity)) {
                getFollowups();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }

            // The menu shows a cross icon while expanded and switches back on collapse; onClick
            // collapses the menu before acting on either of its buttons.
            fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                @Override
                public void onMenuExpanded() {
                    fab.setIcon(getResources().getDrawable(R.drawable.ic_cross));

                }

                @Override
                public void onMenuCollapsed() {
                    fab.setIcon(getResources().getDrawable(R.drawable.ic_reply));
                }
            });

            if (searchView != null) {
                searchView.setOnClickListener(this);
                // setIconified(false) opens the search field straight away instead of showing only
                // the icon.
                searchView.setIconified(false);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting filters the same way a text change does and also hides the
                        // keyboard; returning false leaves the SearchView's default handling in
                        // place.
                        searchTextList(query.toString());
                        Util.hideKeyboard(getActivity(),searchView);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        searchTextList(query.toString());
                        return false;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void searchTextList(String text) {
        try {
            searchBoxFilterList.clear();
            // The list is cleared above in every case, but it is refilled and the adapter notified
            // only when an adapter exists and the day has rows.
            if (followupAdapter != null && dateFilterList.size() > 0) {
                for (FollowupData.EnquiriesBean item : dateFilterList) {
                    // Names match ignoring case and phone numbers match as typed. A query of AB
                    // keeps a name such as Abcd. A query of 98 keeps numbers that contain those
                    // two digits together. An empty query keeps every row, since every string
                    // contains the empty string.
                    if (item.getName().toLowerCase().contains(text.toLowerCase()) || item.getPhone_number().contains(text)) {
                        searchBoxFilterList.add(item);
                    }
                }
                followupAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDate() {
        try {
            // The day is padded and the month is not, so month 03 and day 05 appear as 05-3
            // followed by the year.
            String datea = Util.changeDateFormatLocal("yyyy-MM-dd", "dd-M-yyyy", currentDate);
            tvDate.setText(String.format("%s: %s", getString(R.string.On_Date), datea));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, so one listener serves the menu buttons, the
        // search view and every row view; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.fbCreateNew:
                fab.collapse();
                // Both the create button and the row arrow start the enquiry screen with request
                // code 110; onActivityResult reloads on result code 104 without checking which
                // request returned.
                startActivityForResult(new Intent(Env.currentActivity, CreateNewEnquiryActivity.class), 110);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.fabCalender:
                fab.collapse();
                fetchNewDateforBatch();
                break;

            case R.id.llMid:
                // The row view carries its enquiry as a tag stored under the view's own id, so the
                // same id is used to read it back.
                FollowupData.EnquiriesBean enquiriesBean1 = (FollowupData.EnquiriesBean) view.getTag(R.id.llMid);
                showPopup(enquiriesBean1);
                break;

            case R.id.imvArrow:
                FollowupData.EnquiriesBean enquiriesBean = (FollowupData.EnquiriesBean) view.getTag(R.id.imvArrow);
                Intent intent1 = new Intent(Env.currentActivity, CreateNewEnquiryActivity.class);
                // Unlike the create button, this start carries the tapped enquiry under the key
                // enquiryData.
                intent1.putExtra("enquiryData", enquiriesBean);
                startActivityForResult(intent1, 110);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.searchView:
                searchView.setIconified(false);
                break;
        }
    }

    /**
     * Opens a date picker preset to today; choosing a day stores it in currentDate, redraws the
     * heading and reloads, so the list follows the picked day.
     */
    private void fetchNewDateforBatch() {
        Calendar date = Calendar.getInstance();
        int lYear = date.get(Calendar.YEAR);
        int lMonth = date.get(Calendar.MONTH);
        int lDay = date.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(Env.currentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar date = Calendar.getInstance();
                // Calendar and the picker both count months from zero, so month passes straight
                // through: picking the third month gives 2, and the yyyy-MM-dd pattern prints it
                // as 03. The time of day keeps its current value but is not part of the formatted
                // string.
                date.set(year, month, day);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = simpleDateFormat.format(date.getTime());
                setDate();
                if (Util.hasInternet(Env.currentActivity)) {
                    getFollowups();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
            }
        }, lYear, lMonth, lDay);
        datePickerDialog.show();
    }


    /**
     * Fetches every follow-up for the JWT from Config and filters by day on the client; the
     * request carries no date, so changing the day always downloads the full list again. A
     * skeleton placeholder covers the list until either callback hides it.
     */
    private void getFollowups() {
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(followupAdapter)
                .load(R.layout.item_skeleton)
                .show();
        Call<FollowupData> call = APIClient.getClient().create(APIInterface.class).getFollowUp(Config.getJwtToken());
        call.enqueue(new Callback<FollowupData>() {
            @Override
            public void onResponse(Call<FollowupData> call, Response<FollowupData> response) {
                skeletonScreen.hide();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        FollowupData dataListener = response.body();
                        if (dataListener != null && response.isSuccessful()) {
                            // A missing enquiry list leaves both lists, the count and the
                            // visibility as they were from the previous load; an empty one
                            // empties them.
                            if (dataListener.getEnquiries() != null) {
                                dateFilterList.clear();
                                searchBoxFilterList.clear();
                                for (FollowupData.EnquiriesBean i : dataListener.getEnquiries()) {
                                    // Each follow-up time is reformatted so its first ten
                                    // characters are yyyy-MM-dd, the same shape as currentDate;
                                    // startsWith then keeps only the rows on the selected day,
                                    // whatever their hour.
                                    String dateTime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd hh:mm aa", i.getFollow_up_date());

                                    if (dateTime.startsWith(currentDate)) {
                                        dateFilterList.add(i);
                                    }
                                }

                                // The search list starts as the full day, so any earlier query
                                // text is not reapplied after a reload.
                                searchBoxFilterList.addAll(dateFilterList);
                                // The count shows the day's total and does not change while
                                // searching.
                                tvCount.setText("(" + dateFilterList.size() + ")");
                                if (dateFilterList.size() > 0) {
                                    // A new adapter over searchBoxFilterList is made on every
                                    // non-empty load; searchTextList filters only once one exists.
                                    followupAdapter = new FollowupAdapter(Env.currentActivity, searchBoxFilterList, onClickListener);
                                    recycler_view.setAdapter(followupAdapter);
                                    recycler_view.setVisibility(View.VISIBLE);
                                    txtNoData.setVisibility(View.GONE);

                                } else {
                                    // An empty day hides the list and shows the no-data text.
                                    recycler_view.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // A missing body or a non-success status shows a retry error; a failed
                        // connection goes to onFailure instead.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FollowupData> call, Throwable t) {
                skeletonScreen.hide();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 104 triggers a reload; any other result leaves the list as it is.
        if (resultCode == 104) {
            if (Util.hasInternet(Env.currentActivity)) {
                getFollowups();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Builds a full-screen detail dialog for one enquiry and wires its buttons. Each button
     * closure keeps enquiriesBean and helpDialog, so later callbacks act on this enquiry and can
     * close this dialog.
     */
    private void showPopup(FollowupData.EnquiriesBean enquiriesBean) {
        try {
            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(Env.currentActivity);
            helpBuilder.setTitle("");
            View customLayout = getLayoutInflater().inflate(R.layout.pop_up_enquiry_detail, null);
            helpBuilder.setView(customLayout);
            final AlertDialog helpDialog = helpBuilder.create();
            // The window attributes are copied, widened to fill the screen and applied before
            // show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);
            helpDialog.show();

            MaterialButton mbMove = customLayout.findViewById(R.id.mbMove);
            MaterialButton mbReport = customLayout.findViewById(R.id.mbReport);
            MaterialButton mbDelete = customLayout.findViewById(R.id.mbDelete);

            TextView txtName = customLayout.findViewById(R.id.txtName);
            TextView txtPhoneNumber = customLayout.findViewById(R.id.txtPhoneNumber);
            TextView txtAddress = customLayout.findViewById(R.id.txtAddress);
            TextView txtCourse = customLayout.findViewById(R.id.txtCourse);
            TextView txtDate = customLayout.findViewById(R.id.txtDate);
            TextView txtHere = customLayout.findViewById(R.id.txtHere);
            TextView txtComment = customLayout.findViewById(R.id.txtComment);

            ImageButton civSms = customLayout.findViewById(R.id.civSms);
            ImageButton civWhatsApp = customLayout.findViewById(R.id.civWhatsApp);
            ImageButton civCall =customLayout.findViewById(R.id.civCall);


            txtName.setText(enquiriesBean.getName());
            // The number is shown with a fixed +91 prefix; the call and SMS actions below use the
            // stored number, and the messaging link adds 91 itself.
            txtPhoneNumber.setText("+91 " + enquiriesBean.getPhone_number());

            // An empty or null address or comment falls back to a placeholder string; the other
            // fields are shown as given.
            if (!TextUtils.isEmpty(enquiriesBean.getAddress()))
                txtAddress.setText(enquiriesBean.getAddress());
            else
                txtAddress.setText(getResources().getString(R.string.Not_Specified));

            txtCourse.setText(enquiriesBean.getCourse());
            // The follow-up time is shown as day, short month name and year; the messaging
            // greeting later reads this text back from txtDate.
            txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", enquiriesBean.getFollow_up_date()));
            txtHere.setText(enquiriesBean.getReference());

            if (!TextUtils.isEmpty(enquiriesBean.getComment()))
                txtComment.setText(enquiriesBean.getComment());
            else
                txtComment.setText(getResources().getString(R.string.None));


            // The report button only closes the dialog.
            mbReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                }
            });


            // Delete asks for confirmation first, using one listener that tells the Yes and No
            // buttons apart by the which value.
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    if (Util.hasInternet(Env.currentActivity)) {
                                        // On Yes a progress dialog appears and the popup stays
                                        // open until the response in deleteEnquiry closes it; with
                                        // no connection only a toast appears and the popup
                                        // remains.
                                        Util.showProDialog(Env.currentActivity);
                                        deleteEnquiry(enquiriesBean.get_id(), helpDialog);
                                    } else
                                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    break;

                                // No closes the confirmation and the detail popup together.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    helpDialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                    builder.setTitle(getResources().getString(R.string.delete));
                    builder.setMessage(getResources().getString(R.string.Are_you_sure_you_want_to_delete)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
                }
            });

            mbMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Move sends the enquiry back with its open flag inverted; updateFollowUps
                    // closes the popup once a response arrives.
                    updateFollowUps(enquiriesBean, helpDialog);
                }
            });

            civCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + enquiriesBean.getPhone_number()));
                    startActivity(intent);
                }
            });

            civSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sms scheme opens a messaging app addressed to the stored number.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", enquiriesBean.getPhone_number(), null)));
                }
            });

            civWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageManager pm = Env.currentActivity.getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    String whatNumber = enquiriesBean.getPhone_number();
                    try {
                        // The link adds 91 before the stored number, plus a greeting built from
                        // the name, Config's institute name and the date shown in the popup.
                        String url = "https://api.whatsapp.com/send?phone=" + "91" + whatNumber + "&text=Hello," + enquiriesBean.getName() + "! You visited "
                                + Config.getInstituteName() + " on date" + txtDate.getText().toString().trim() + ". Thank you for visiting us!";
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setData(Uri.parse(url));
                        // setPackage limits the intent to that one app; when it is not installed,
                        // resolveActivity returns null and the tap does nothing.
                        if (sendIntent.resolveActivity(pm) != null) {
                            Env.currentActivity.startActivity(sendIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one enquiry on the server. Any response closes both the progress dialog and the
     * popup, and only a body with code 200 counts as success. A failed connection closes only the
     * progress dialog and leaves the popup open.
     */
    private void deleteEnquiry(String enquiry_id, final AlertDialog helpDialog) {
        Call<GenericData> call = APIClient.getClient().create(APIInterface.class).deleteEnquiry(Config.getJwtToken(), enquiry_id);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                helpDialog.dismiss();
                // A successful body whose code is not 200 shows no message at all.
                if (response.body() != null && response.isSuccessful()) {
                    GenericData data = response.body();
                    if (data != null && data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Deleted_Successfully), Env.currentActivity);
                        // The Handler is created inside the callback, which Retrofit delivers on
                        // the main thread on Android, so the reload also runs there, 2000 ms
                        // later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFollowups();
                            }
                        }, 2000);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, (getResources().getString(R.string.server_error_try)), Env.currentActivity);
            }
        });
    }

    /**
     * Sends the enquiry's fields back through updateEnquiry with the open flag flipped. Name,
     * phone number and follow-up date are always sent. Address, course, reference and comment are
     * sent only when non-empty, and enquiry_id and open only when the id is non-empty.
     */
    private void updateFollowUps(FollowupData.EnquiriesBean enquiriesBean, final AlertDialog dialog) {
        try {
            Util.showProDialog(Env.currentActivity);
            HashMap<String, String> map = new HashMap<>();
            map.put("name", enquiriesBean.getName());
            map.put("phone_number", enquiriesBean.getPhone_number());
            map.put("follow_up_date", enquiriesBean.getFollow_up_date());
            if (!TextUtils.isEmpty(enquiriesBean.getAddress()))
                map.put("address", enquiriesBean.getAddress());
            if (!TextUtils.isEmpty(enquiriesBean.getCourse()))
                map.put("course", enquiriesBean.getCourse());
            if (!TextUtils.isEmpty(enquiriesBean.getReference()))
                map.put("reference", enquiriesBean.getReference());
            if (!TextUtils.isEmpty(enquiriesBean.getComment()))
                map.put("comment", enquiriesBean.getComment());
            if (enquiriesBean != null && !TextUtils.isEmpty(enquiriesBean.get_id())) {
                map.put("enquiry_id", enquiriesBean.get_id());
                // For example, an enquiry whose isOpen is true is sent with open set to the string
                // false.
                map.put("open", String.valueOf(!enquiriesBean.isOpen()));
            }
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = null;
            if (enquiriesBean != null) {
                call = apiInterface.updateEnquiry(Config.getJwtToken(), map);
            }
            assert call != null;
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    dialog.dismiss();
                    // Success needs a body and HTTP status 200, and the server's status text
                    // becomes the snackbar message. Any response closes the popup, while a failure
                    // closes only the progress dialog.
                    if (response.body() != null) {
                        GenericData responseStaff = response.body();
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, responseStaff.getStatus(), Env.currentActivity);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getFollowups();
                                    Util.endAct(Env.currentActivity);
                                }
                            }, 2000);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // An exception while building the request still removes the progress dialog shown at
            // the start.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
