/*
 * Shows a teacher's enquiries loaded from the server, split into open and closed by a chip group
 * and narrowed further by an optional search box. Three lists share the data: allList holds the
 * whole response, filterList holds the subset for the selected chip, and searchBoxFilterList holds
 * the search matches within that subset and is the list given to the adapter. Tapping a row opens
 * a full-screen detail dialog that can toggle the enquiry's open state, delete it, add the phone
 * number to a batch, or start a call, SMS or WhatsApp message. A successful delete, update or
 * add-to-batch reloads the list 2000 ms later through getFollowups. Creating or editing an enquiry
 * opens CreateNewEnquiryActivity, and a result code of 104 triggers a reload.
 */
package com.melderio.example.teacher.views.fragment.enquiry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.melderio.example.dao.AllBatchesData;
import com.melderio.example.dao.AllBatchesData.Batches;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.enquiry.EnquiryAdapter;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.teacher.dao.FollowupData.EnquiriesBean;
import com.melderio.example.teacher.views.activity.enquiry.CreateNewEnquiryActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own View.OnClickListener: the create button, the search view and the
 * adapter's rows all report to onClick, which dispatches by view id.
 */
public class EnquiriesFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recycler_view;
    private TextView txtNoData;
    private SkeletonScreen skeletonScreen;
    private EnquiryAdapter enquiryAdapter;
    /**
     * Subset of allList for the selected chip. It is rebuilt on each chip change and each load,
     * and it is the source that searchTextList filters.
     */
    private List<EnquiriesBean> filterList = new ArrayList<>();
    /**
     * Every enquiry from the last server response.
     */
    private List<EnquiriesBean> allList = new ArrayList<>();
    /**
     * Handed to the adapter in init. The code only clears and refills this same instance and then
     * calls notifyDataSetChanged. It is never reassigned.
     */
    private List<EnquiriesBean> searchBoxFilterList= new ArrayList<>();
    /**
     * Set to this fragment in init and passed to the adapter, so row taps reach onClick.
     */
    private View.OnClickListener onClickListener;
    private AutoCompleteTextView autoCompleteBatches;
    /**
     * Null until the first fetchBatchList response that carries batches. It is replaced on each
     * later successful fetch.
     */
    private ArrayList<Batches> batchList;
    /**
     * Id of the batch picked in the detail dialog's dropdown. It is reset to null each time a
     * dialog opens.
     */
    private String batchId;
    /**
     * Supplied by the host through the second constructor. When it is null, no search listener is
     * attached and chip changes leave any query alone.
     */
    private SearchView searchView;
    /**
     * Their labels carry the open and closed counts written after each load.
     */
    private Chip chipOpen, chipClose;

    /**
     * Leaves searchView null, so the screen works without search.
     */
    public EnquiriesFragment() {
    }

    public EnquiriesFragment(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the RecyclerView, the chip group, the no-data text, the coordinator
        // used for snackbars, and the create button.
        View view = inflater.inflate(R.layout.fragment_enquiries, container, false);
        // runOnUiThread runs init at once when already on the UI thread and otherwise posts it, so
        // the views are wired on the UI thread either way. The view is returned before init runs
        // only in the posted case.
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                init(view);
            }
        });
        return view;
    }

    /**
     * Wires the views and listeners, creates the adapter over searchBoxFilterList, then starts the
     * first load if the device is online. Any exception is printed and swallowed, so a failure
     * part way leaves the screen partly wired.
     */
    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);
            chipOpen = view.findViewById(R.id.chipOpen);
            chipClose = view.findViewById(R.id.chipClose);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoData = view.findViewById(R.id.txtNoData);
            FloatingActionButton fbCreateNew = view.findViewById(R.id.fbCreateNew);
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            fbCreateNew.setOnClickListener(this);
            // Each chip rebuilds filterList from allList by isOpen and copies it into
            // searchBoxFilterList, so switching chips drops any search narrowing. For example,
            // with five enquiries of which three are open, choosing Closed leaves two rows.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.chipClose:
                            filterList.clear();
                            searchBoxFilterList.clear();
                            // The lists are cleared before the query is reset, so any search
                            // callback fired by the reset sees an empty filterList, and the refill
                            // below decides what is shown.
                            if (searchView != null) searchView.setQuery("", true);
                            // The checked chip is passed first and gets the highlighted colours.
                            changeChipColour(chipClose, chipOpen);
                            // With no loaded enquiries, the lists are only cleared here. The
                            // adapter is not notified and the no-data view is not changed.
                            if (allList.size() > 0) {
                                for (EnquiriesBean enquiryBean : allList) {
                                    if (!enquiryBean.isOpen()) {
                                        filterList.add(enquiryBean);
                                    }
                                }
                                searchBoxFilterList.addAll(filterList);
                                setNoData(filterList);
                                enquiryAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.chipOpen:
                            changeChipColour(chipOpen, chipClose);
                            filterList.clear();
                            searchBoxFilterList.clear();
                            if (searchView != null) searchView.setQuery("", true);
                            if (allList.size() > 0) {
                                for (EnquiriesBean enquiryBean : allList) {
                                    if (enquiryBean.isOpen()) {
                                        filterList.add(enquiryBean);
                                    }
                                }
                                searchBoxFilterList.addAll(filterList);
                                setNoData(filterList);
                                enquiryAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            });
            // setIconified(false) expands the search field so it shows as an open text box rather
            // than an icon.
            if(searchView!=null) {
                searchView.setOnClickListener(this);
                searchView.setIconified(false);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchTextList(query);
                        Util.hideKeyboard(getActivity(),searchView);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchTextList(newText);
                        return false;
                    }
                });
            }
            enquiryAdapter = new EnquiryAdapter(Env.currentActivity, searchBoxFilterList, onClickListener);
            recycler_view.setAdapter(enquiryAdapter);
            // Without internet, only a toast is shown. The list stays empty until a later reload
            // from onActivityResult or a server action.
            if (Util.hasInternet(Env.currentActivity)) {
                getFollowups();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds searchBoxFilterList from the current chip subset, keeping beans whose name contains
     * the text ignoring case, or whose phone number contains it as typed. For example, "ra"
     * matches the name "Rahul" and "98" matches the phone "9876543210". An empty text matches
     * every bean, since contains("") is true, which restores the full subset.
     */
    private void searchTextList(String text) {
        try {
            searchBoxFilterList.clear();
            if (enquiryAdapter != null) {
                // When nothing is loaded, searchBoxFilterList has still been cleared above, but
                // the adapter is not notified.
                if (allList.size() > 0) {
                    for (EnquiriesBean enquiryBean : filterList) {
                        if(enquiryBean.getName().toLowerCase().contains(text.toLowerCase())
                        ||enquiryBean.getPhone_number().contains(text))
                         searchBoxFilterList.add(enquiryBean);
                    }
                    // The no-data view is decided by filterList, the chip subset.
                    setNoData(filterList);
                    enquiryAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row views carry their EnquiriesBean as a tag keyed by their own id, which is why each branch
     * reads the tag with the same id it matched.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMid:
                EnquiriesBean enquiriesBean = (EnquiriesBean) view.getTag(R.id.llMid);
                showPopup(enquiriesBean);
                break;
            case R.id.fbCreateNew:
                // Creating an enquiry needs either the create-enquiry flag or the admin flag from
                // Config. Otherwise an OK dialog reports missing permission.
                if (Config.getIsCreateEnquiry() || Config.getIsAdmin()) {
                    // Request code 110. onActivityResult looks only at the result code, so the
                    // request code does not affect the reload.
                    startActivityForResult(new Intent(Env.currentActivity, CreateNewEnquiryActivity.class), 110);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));

                }
                break;
            // The arrow opens the same activity as create, but with the bean under the extra key
            // "enquiryData".
            case R.id.imvArrow:
                EnquiriesBean enquiryBean = (EnquiriesBean) view.getTag(R.id.imvArrow);
                Intent intent = new Intent(Env.currentActivity, CreateNewEnquiryActivity.class);
                intent.putExtra("enquiryData", enquiryBean);
                startActivityForResult(intent, 110);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    /**
     * Shows a skeleton placeholder over the list and loads all enquiries. On success the lists are
     * rebuilt and the Open chip's selection is applied. A response with an empty enquiry list
     * empties the lists and sets the counts to zero.
     */
    private void getFollowups() {
        // The skeleton is bound with the real adapter so the list shows placeholder rows while
        // loading. It is stored in a field because the callbacks hide it.
        skeletonScreen = Skeleton.bind(recycler_view).adapter(enquiryAdapter).load(R.layout.item_skeleton).show();
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The JWT from Config authenticates the request. Retrofit's enqueue runs it off the main
        // thread and delivers callbacks later.
        Call<FollowupData> call = apiInterface.getFollowUp(Config.getJwtToken());
        call.enqueue(new Callback<FollowupData>() {
            @Override
            public void onResponse(Call<FollowupData> call, Response<FollowupData> response) {
                // The skeleton is hidden on a response here, and in onFailure.
                skeletonScreen.hide();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        FollowupData data = response.body();
                        if (data != null && response.isSuccessful()) {
                            // A body whose enquiry list is null leaves every list and the chip
                            // labels unchanged.
                            if (data.getEnquiries() != null) {
                                // All three lists are cleared before the refill, so enquiries
                                // removed on the server disappear instead of piling up across
                                // reloads.
                                allList.clear();
                                filterList.clear();
                                searchBoxFilterList.clear();
                                allList.addAll(data.getEnquiries());
                                for (EnquiriesBean enquiryBean : allList) {
                                    if (enquiryBean.isOpen()) {
                                        filterList.add(enquiryBean);
                                    }
                                }
                                searchBoxFilterList.addAll(filterList);
                                // Each label is the string resource followed by a count in
                                // parentheses. With ten enquiries of which seven are open, Open
                                // gets 7 and Closed gets 10 - 7 = 3.
                                chipOpen.setText(String.format("%s (%d)", getResources().getString(R.string.open_enquiries), filterList.size()));
                                chipClose.setText(String.format("%s (%d)", getResources().getString(R.string.closed_enquiries), allList.size() - filterList.size()));
                                // After a load the Open chip is selected and the visible list is
                                // the open subset, whichever chip was selected before.
                                chipOpen.setChecked(true);
                                // With no open enquiries, the list is hidden and the no-data text
                                // shows, even if closed ones exist.
                                if (filterList.size() > 0) {
                                    recycler_view.setVisibility(View.VISIBLE);
                                    txtNoData.setVisibility(View.GONE);
                                    enquiryAdapter.notifyDataSetChanged();
                                } else {
                                    recycler_view.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Reached when the body is null or the HTTP status is not successful.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FollowupData> call, Throwable t) {
                // On a network or parse failure, the placeholder is removed and the same
                // server-error snackbar is shown. The lists keep their earlier contents.
                skeletonScreen.hide();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });

    }

    /**
     * The first chip gets the primary background with white text and the second gets white with
     * dark grey text. The chip group listener passes the chosen chip first.
     */
    private void changeChipColour(Chip color1, Chip color2) {
        try {
            color1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            color1.setTextColor(getResources().getColor(R.color.white));
            color2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            color2.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list shows the RecyclerView and hides the no-data text. An empty list does the
     * reverse.
     */
    private void setNoData(List<EnquiriesBean> enquiriesBeanList) {
        try {
            if (enquiriesBeanList.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result code 104 from the launched activity reloads the list. Any other result,
     * including a cancelled one, leaves the current lists as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 104) {
            if (Util.hasInternet(Env.currentActivity)) {
                getFollowups();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        }

    }
    /**
     * Starts the batch fetch before building the dialog. The dropdown is filled whenever that
     * asynchronous response arrives, which may be after the dialog is on screen. Offline, the
     * dialog still opens, with an empty dropdown.
     */
    private void showPopup(EnquiriesBean enquiriesBean) {
        try{
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                fetchBatchList();
            } else {
                Util.showNoInternetToast();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
            builder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.pop_up_enquiry_detail, null);
            builder.setView(dialogView);
            AlertDialog helpDialog = builder.create();
            // Copies the dialog window's current attributes, then widens them to MATCH_PARENT in
            // both directions so the detail dialog fills the screen.
            android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
            params.copyFrom(helpDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(params);
            helpDialog.show();
            MaterialButton mbMove = dialogView.findViewById(R.id.mbMove);
            MaterialButton mbReport = dialogView.findViewById(R.id.mbReport);
            MaterialButton mbDelete = dialogView.findViewById(R.id.mbDelete);
            TextView txtName = dialogView.findViewById(R.id.txtName);
            TextView txtPhoneNumber = dialogView.findViewById(R.id.txtPhoneNumber);
            TextView txtAddress = dialogView.findViewById(R.id.txtAddress);
            TextView txtCourse = dialogView.findViewById(R.id.txtCourse);
            TextView txtHere = dialogView.findViewById(R.id.txtHere);
            TextView txtDate = dialogView.findViewById(R.id.txtDate);
            TextView txtComment = dialogView.findViewById(R.id.txtComment);
            MaterialButton mbAddToBatch = dialogView.findViewById(R.id.mbAddToBatch);
            // The add-to-batch button and its dropdown are forced visible each time the dialog
            // opens.
            mbAddToBatch.setVisibility(View.VISIBLE);
            TextInputLayout tilBatches =dialogView.findViewById(R.id.tilBatches);
            tilBatches.setVisibility(View.VISIBLE);
            // Stored in a field so fetchBatchList's response can fill this dialog's dropdown. A
            // newer dialog replaces it.
            autoCompleteBatches = dialogView.findViewById(R.id.autoCompleteBatches);
            // Cleared so a batch picked in an earlier dialog cannot carry over. Only picking a
            // suggestion sets it, so typed text that was not picked leaves it null and the add
            // button refuses.
            batchId = null;
            autoCompleteBatches.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // The index i refers to the filtered suggestions, so the picked name is
                    // looked up in batchList to find the matching batch.
                    String name = (String) autoCompleteBatches.getAdapter().getItem(i);
                    for (Batches batches : batchList) {
                        if (batches.getName().equals(name)) {
                            batchId = batches.getId();
                            break;
                        }
                    }
                }
            });
            ImageButton civSms = dialogView.findViewById(R.id.civSms);
            ImageButton civWhatsApp = dialogView.findViewById(R.id.civWhatsApp);
            ImageButton civCall = dialogView.findViewById(R.id.civCall);
            // The button names the opposite of the current state, matching what updateFollowUps
            // will send.
            if(enquiriesBean.isOpen()){
                mbMove.setText(getResources().getString(R.string.Move_To_Close));
            }else{
                mbMove.setText(getResources().getString(R.string.Move_To_Open));
            }
            txtName.setText(enquiriesBean.getName());
            // The shown number has a "+91 " prefix. The add-to-batch handler reads the number back
            // from this TextView, so the prefix is part of what it validates and sends.
            txtPhoneNumber.setText("+91 "+enquiriesBean.getPhone_number());
            if(!TextUtils.isEmpty(enquiriesBean.getAddress())){
                txtAddress.setText(enquiriesBean.getAddress());
            }else{
                txtAddress.setText(getResources().getString(R.string.Not_Specified));
            }
            txtCourse.setText(enquiriesBean.getCourse());
            // The stored follow-up date is parsed with the pattern that has a literal 'Z' and
            // shown as a two-digit day, short month name and year.
            txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy",enquiriesBean.getFollow_up_date() ));
            txtHere.setText(enquiriesBean.getReference());
            if (!TextUtils.isEmpty(enquiriesBean.getComment())){
                txtComment.setText(enquiriesBean.getComment());
            }else{
                txtComment.setText(getResources().getString(R.string.None));
            }
            // The report button only closes the dialog.
            mbReport.setOnClickListener(v -> helpDialog.dismiss());
            // Deleting asks for confirmation first. Yes deletes when online. No closes both the
            // confirmation and the detail dialog.
            mbDelete.setOnClickListener(v -> {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    // deleteEnquiry closes the detail dialog itself once a
                                    // response arrives.
                                    deleteEnquiry(enquiriesBean.get_id(), helpDialog);
                                } else {
                                    // Offline, the toast shows and both dialogs stay open.
                                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                helpDialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Env.currentActivity);
                builder1.setTitle(getResources().getString(R.string.delete));
                builder1.setMessage(getResources().getString(R.string.Are_you_sure_you_want_to_delete)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
            });

            // The add proceeds only with a picked batch, non-blank dropdown text, and a displayed
            // phone number that passes Util.isValidPhoneNumber. Otherwise the dialog closes and an
            // error snackbar explains why.
            mbAddToBatch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!TextUtils.isEmpty(batchId) && !TextUtils.isEmpty(autoCompleteBatches.getText().toString().trim())&&
                            !TextUtils.isEmpty(txtPhoneNumber.getText().toString().trim())
                            && Util.isValidPhoneNumber(txtPhoneNumber.getText().toString().trim())){
                        apiCallToAddBatchStudent(helpDialog,txtPhoneNumber.getText().toString().trim());
                    }else{
                        helpDialog.dismiss();
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.Either_Batch_or_Phone_Number_not_added_properly), Env.currentActivity);
                    }
                }
            });
            // Toggles the enquiry between open and closed on the server. The detail dialog is
            // passed so the callback can close it.
            mbMove.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    updateFollowUps(enquiriesBean,helpDialog);
                }

            });
            civCall.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+enquiriesBean.getPhone_number()));
                    startActivity(intent);
                }
            });
            civSms.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The "sms" scheme URI opens a messaging app addressed to the enquiry's
                    // number.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",enquiriesBean.getPhone_number(), null));
                    startActivity(sendIntent);
                }
            });
            civWhatsApp.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The intent targets the WhatsApp package directly. It starts only if
                    // resolveActivity finds a handler, so without the app the tap does nothing.
                    PackageManager packageManager = Env.currentActivity.getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The number gets the country code 91. The greeting uses the enquiry's
                        // name, the institute name from Config, and the date as shown in the
                        // dialog.
                        String url = "https://api.whatsapp.com/send?phone=" +"91"+ enquiriesBean.getPhone_number()+"&text=" + "Hello,"+enquiriesBean.getName()+"! You visited "+Config.getInstituteName()+" on date"+txtDate.getText().toString().trim()+". Thank you for visiting us!";
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        if (i.resolveActivity(packageManager) != null) {
                            Env.currentActivity.startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Loads the batches for the dialog's dropdown. Both callbacks dismiss the progress dialog that
     * showPopup opened.
     */
    private void fetchBatchList() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<AllBatchesData> call = apiInterface.allBatchesList( Config.getJwtToken());
        call.enqueue(new Callback<AllBatchesData>() {
            @Override
            public void onResponse(Call<AllBatchesData> call, Response<AllBatchesData> response) {
                Util.dismissProDialog();
                try {
                    // Success is judged by the code field inside the body, not by the HTTP status.
                    if (response.body() != null && response.body().getCode() == 200) {
                        // An empty or null batch list leaves batchList and the dropdown adapter
                        // unchanged.
                        if(response.body().getBatches()!=null && response.body().getBatches().size()>0) {
                            // batchList is replaced here, and the dropdown's picked names are
                            // looked up in it.
                            batchList =response.body().getBatches();
                            List<String> batchNames = new ArrayList<>();
                            for(Batches batches:batchList){
                                batchNames.add(batches.getName());
                            }
                            // Suggestions show batch names only. The pick handler maps a chosen
                            // name back to its id through batchList, so two batches with the same
                            // name resolve to the first one.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.item_batches_for_list, R.id.batch_name_info, batchNames);
                            autoCompleteBatches.setAdapter(arrayAdapter);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllBatchesData> call, Throwable t) {
                Util.dismissProDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Deletes one enquiry by id. Any response closes the progress dialog and the detail dialog
     * first, and the list is reloaded 2000 ms after a success.
     */
    final void deleteEnquiry(String enquiryId, AlertDialog helpDialog) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apiInterface.deleteEnquiry( Config.getJwtToken(), enquiryId);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                helpDialog.dismiss();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData data = response.body();
                    // A successful HTTP response whose body code is not 200 closes the dialogs
                    // without any message.
                    if (data != null && data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Deleted_Successfully), Env.currentActivity);
                        // Handler() uses the current thread's looper. Retrofit delivers callbacks
                        // on the Android main thread, so the reload runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               getFollowups();
                            }
                        }, 2000);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }
            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure, the cause is printed, the progress dialog is closed and a
                // server-error snackbar is shown, but the detail dialog stays open.
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });

    }
    /**
     * Sends the enquiry's current fields back with its open state flipped. Address, course,
     * reference and comment are sent only when non-empty. A 200 response closes both dialogs,
     * shows the server's status text, and after 2000 ms reloads and calls Util.endAct.
     */
    final private void updateFollowUps(EnquiriesBean enquiriesBean,AlertDialog alertDialog) {
        try {
            Util.showProDialog(Env.currentActivity);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", enquiriesBean.getName());
            hashMap.put("phone_number", enquiriesBean.getPhone_number());
            hashMap.put("follow_up_date",enquiriesBean.getFollow_up_date() );
            if(!TextUtils.isEmpty(enquiriesBean.getAddress())){
                hashMap.put("address", enquiriesBean.getAddress());
            }
            if(!TextUtils.isEmpty(enquiriesBean.getCourse())){
                hashMap.put("course", enquiriesBean.getCourse());
            }
            if(!TextUtils.isEmpty(enquiriesBean.getReference())){
                hashMap.put("reference", enquiriesBean.getReference());
            }
            if(!TextUtils.isEmpty(enquiriesBean.getComment())){
                hashMap.put("comment", enquiriesBean.getComment());
            }
            // enquiry_id and the flipped state are added only when the bean has a non-empty id.
            if (enquiriesBean != null && !TextUtils.isEmpty(enquiriesBean.get_id())) {
                hashMap.put("enquiry_id", enquiriesBean.get_id());
                // The state is sent as a string. An open enquiry is sent with "false", a closed
                // one with "true".
                hashMap.put("open", String.valueOf(!enquiriesBean.isOpen()));
            }
            final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            final Call<GenericData> call = enquiriesBean != null ? apiInterface.updateEnquiry(Config.getJwtToken(), hashMap) : null;
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    alertDialog.dismiss();
                    if (response.body() != null) {
                        GenericData genericData = response.body();
                        // Checks the HTTP status, not the code field inside the body. Any other
                        // status only closes the dialogs.
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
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
                    // On failure, the error is logged and the progress dialog closed. The detail
                    // dialog stays open so the user can retry.
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
    /**
     * Adds the given phone number to the picked batch. Both callbacks close the progress and
     * detail dialogs. An HTTP 200 with a body shows success and reloads after 2000 ms, and other
     * outcomes show an error snackbar.
     */
    private void apiCallToAddBatchStudent(AlertDialog alertDialog, String phoneNum){
        try {
            Util.showProDialog(Env.currentActivity);
            HashMap<String, String> hashMap = new HashMap<>();
            // batchId is non-empty here because the button handler checks it before calling.
            hashMap.put("batch_id", batchId);
            hashMap.put("phone_number", phoneNum);
            final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            final Call<GenericData> call = apiInterface.addToBatch(Config.getJwtToken(), hashMap);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    alertDialog.dismiss();
                    try {
                    if (response.body() != null) {
                        GenericData genericData = response.body();
                        // Success is the HTTP status 200. The body's own code is not read.
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFollowups();
                                    }
                                }, 2000);
                        } else{
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    e.printStackTrace();
                }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    alertDialog.dismiss();
                    // A network failure uses the request-failed message rather than the
                    // server-error one.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Request_Failed), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
