/*
 * Shows the teacher's pending notification actions in a list that can be filtered and selected,
 * and sends the checked ones to the server to be accepted or dismissed. init wires the views and,
 * when online, calls getNotification. getNotification fills allList from the server and copies it
 * into filterList, the list the adapter displays. The chip listener rebuilds filterList from
 * allList by action type, while select-all and the two floating buttons work on allList. A
 * successful accept or dismiss, the back icon and the system back key all finish with result code
 * 110, which NotificationTeacherActivity uses as its signal to reload.
 */
package com.melderio.example.teacher.views.activity.notification;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.ActionsListAdapter;
import com.melderio.example.teacher.dao.NotificationActionData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Handles its own clicks in onClick: init registers this activity as the listener of the back,
 * select-all and two floating buttons, and getNotification hands the same listener to the adapter.
 */
public class ActionTeacherActivity extends BaseActivity {

    private ImageView imvBack;
    private ImageView imvSelectAll;
    private SkeletonScreen skeletonScreen;
    private ChipGroup chipGroup;
    private Chip chipAll, chipBatch, chipDevice;
    private FloatingActionsMenu fabs;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fabSelect, fabDismiss;
    private ActionsListAdapter actionsListAdapter = null;
    private RecyclerView recycler_view;
    /**
     * Every action loaded from the server. Select-all and both submit buttons read this list, so a
     * check made under any chip filter still counts.
     */
    private List<NotificationActionData.ActionsBean> allList = new ArrayList<>();
    /**
     * Holds the same bean objects as allList, so a checked state set through either list is seen
     * in both.
     */
    private List<NotificationActionData.ActionsBean> filterList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private LinearLayoutCompat llMain,llNoData;
    /**
     * Last body returned by getNotification, replaced on each successful load.
     */
    private NotificationActionData notificationActionData = null;
    private ExtendedFloatingActionButton btnAction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_teacher);
        // onCreate already runs on the UI thread, so runOnUiThread executes init at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
    * Initialize the view_package
    */
    private void init() {
        try {
            // Kept in a field so the network callback can pass this activity to the adapter as its
            // click listener.
            onClickListener = this;

            fabs = (FloatingActionsMenu) findViewById(R.id.fabs);
            chipAll = (Chip) findViewById(R.id.chipAll);
            chipBatch = (Chip) findViewById(R.id.chipBatch);
            chipDevice = (Chip) findViewById(R.id.chipDevice);
            fabSelect = (FloatingActionButton) findViewById(R.id.fabSelect);
            fabDismiss = (FloatingActionButton) findViewById(R.id.fabDismiss);
            chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvSelectAll = (ImageView) findViewById(R.id.imvSelectAll);
            llNoData = (LinearLayoutCompat) findViewById(R.id.llNoData);
            llMain = (LinearLayoutCompat) findViewById(R.id.llMain);
            // Starts visible; a load error or an empty filter result hides it later.
            llMain.setVisibility(View.VISIBLE);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(linearLayoutManager);
            recycler_view.setItemAnimator(new DefaultItemAnimator());

            imvSelectAll.setOnClickListener(this);
            imvBack.setOnClickListener(this);
            fabSelect.setOnClickListener(this);
            fabDismiss.setOnClickListener(this);

            // Each chip rebuilds filterList in place from allList and never replaces it. The
            // adapter holds that same list instance, so notifyDataSetChanged is enough to refresh
            // it. actionsListAdapter stays null until the first non-empty load, so the refresh is
            // skipped until then.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // Example: if allList holds actions of types 1, 2 and 1, chipBatch leaves two
                    // rows, chipDevice one and chipAll all three. Any other checked id changes
                    // nothing.
                    switch (checkedId) {
                        case R.id.chipAll:
                            changeChipColour(chipAll, chipBatch, chipDevice);
                            filterList.clear();
                            filterList.addAll(allList);
                            // Runs before the refresh, so an empty result swaps in the no-data
                            // view instead of an empty list.
                            setNoData(filterList);
                            if (actionsListAdapter != null) actionsListAdapter.notifyDataSetChanged();
                            break;
                        case R.id.chipBatch:
                            filterList.clear();
                            changeChipColour(chipBatch, chipAll, chipDevice);
                            for (NotificationActionData.ActionsBean actionsBean : allList) {
                                if (actionsBean.getType() == 1) {
                                    filterList.add(actionsBean);
                                }
                            }
                            setNoData(filterList);
                            if (actionsListAdapter != null) actionsListAdapter.notifyDataSetChanged();
                            break;
                        case R.id.chipDevice:
                            changeChipColour(chipDevice, chipBatch, chipAll);
                            filterList.clear();
                            for (NotificationActionData.ActionsBean actionsBean : allList) {
                                if (actionsBean.getType() == 2) {
                                    filterList.add(actionsBean);
                                }
                            }
                            setNoData(filterList);
                            if (actionsListAdapter != null) actionsListAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });

            fabs.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    // The menu button shows a cross while expanded and the reply icon while
                    // collapsed.
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_cross));
                }

                @Override
                public void onMenuCollapsed() {
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_reply));
                }
            });

            if (Util.hasInternet(Env.currentActivity)) {
                // A placeholder skeleton covers the list until getNotification's response hides
                // it. Without internet neither the skeleton nor the request is started, and
                // skeletonScreen stays null.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(actionsListAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                getNotification();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *  Getting user notification's
     * */
    private void getNotification() {
        // Sends the stored JWT and handles the reply asynchronously. Retrofit on Android delivers
        // these callbacks on the main thread, so views are updated directly.
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getNotificationAction(Config.getJwtToken()).enqueue(new Callback<NotificationActionData>() {
            @Override
            public void onResponse(Call<NotificationActionData> call, Response<NotificationActionData> response) {
                // The skeleton is hidden on every response, successful or not, before the body is
                // checked.
                skeletonScreen.hide();
                if (response.body() != null && response.isSuccessful()) {
                    NotificationActionData mData = response.body();
                    if (mData != null && response.isSuccessful()) {
                        // Both lists are emptied before the new actions are copied in, so a
                        // repeated load does not append duplicates.
                        allList.clear();
                        filterList.clear();
                        notificationActionData = mData;
                        if (notificationActionData.getActions() != null && notificationActionData.getActions().size() > 0) {
                            recycler_view.setVisibility(View.VISIBLE);
                            allList.addAll(notificationActionData.getActions());
                            // filterList starts with every action, whatever chip is shown as
                            // checked.
                            filterList.addAll(allList);
                            // The adapter is created only when the server returns at least one
                            // action. With an empty result it stays null, and the chip and
                            // select-all handlers then skip the refresh.
                            actionsListAdapter = new ActionsListAdapter(Env.currentActivity, onClickListener, filterList);
                            recycler_view.setAdapter(actionsListAdapter);
                        } else {
                            // With no actions only the list is hidden; llNoData is not made
                            // visible on this path.
                            recycler_view.setVisibility(View.GONE);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error_try),
                                Env.currentActivity);
                    }
                } else {
                    // An unsuccessful status or a null body hides the whole main area and shows a
                    // retry message.
                    llMain.setVisibility(View.GONE);
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try),
                            Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<NotificationActionData> call, Throwable t) {
                llMain.setVisibility(View.GONE);
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.server_error),
                        Env.currentActivity);
            }
        });
    }


    /*
     * Handle No data UI
     * */
    private void setNoData(List<NotificationActionData.ActionsBean> list){
        // Shows llMain when the list has at least one item and llNoData otherwise, so exactly one
        // of the two is visible after each call. A null list throws inside the try and is only
        // printed.
        try {
            if (list.size() > 0) {
                llMain.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                llMain.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
     * Changing chip color
     * */
    private void changeChipColour(Chip selectedChip, Chip firstChip, Chip secondChip) {
        try {
            // The chosen chip gets the primary background with white text, and the other two go
            // back to white with dark grey text, so the look always follows the last selection.
            selectedChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            selectedChip.setTextColor(getResources().getColor(R.color.white));

            firstChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            firstChip.setTextColor(getResources().getColor(R.color.material_grey800));

            secondChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            secondChip.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Handling View Click Event
     * */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.imvSelectAll:
                // Marks every loaded action checked, including ones hidden by the current chip.
                // The visible rows share these objects, so a refresh is enough.
                for (NotificationActionData.ActionsBean notificationActionData : allList) {
                    notificationActionData.setChecked(true);
                }
                if (actionsListAdapter != null) actionsListAdapter.notifyDataSetChanged();
                break;
            case R.id.imvBack:
                // Result 110 makes NotificationTeacherActivity reload its notification count in
                // onActivityResult.
                setResult(110);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.fabSelect:
                // The menu is collapsed first, so it closes whatever happens below.
                fabs.collapse();
                List<String> actionsSelectList = new ArrayList<>();
                // Ids are gathered from allList, not filterList, so checked actions under other
                // chips are sent too. Example: checking one batch action, switching to the device
                // chip and checking one more sends both ids.
                for (NotificationActionData.ActionsBean actionsBeanA : allList) {
                    if (actionsBeanA.isChecked()) {
                        actionsSelectList.add(actionsBeanA.get_id());
                    }
                }
                // Nothing is sent when no action is checked. The progress dialog appears only once
                // a request is started, and each response or failure of that request dismisses it.
                if (actionsSelectList.size() > 0) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        acceptAction(actionsSelectList);
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.Please_select_atleast_one_request),
                            Env.currentActivity);
                }
                break;
            case R.id.fabDismiss:
                fabs.collapse();
                List<String> actionsDismissList = new ArrayList<>();
                // Same collection as for fabSelect; only the endpoint called afterwards differs.
                for (NotificationActionData.ActionsBean actionsBeanA1 : allList) {
                    if (actionsBeanA1.isChecked()) {
                        actionsDismissList.add(actionsBeanA1.get_id());
                    }
                }
                if (actionsDismissList.size() > 0) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        rejectAction(actionsDismissList);
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.Please_select_atleast_one_request),
                            Env.currentActivity);
                }
                break;
        }
    }

    /*
     * Handle mobile default back button click.
     * */
    @Override
    public void onBackPressed() {
        // setResult is called before super.onBackPressed(), because finish() reads the result
        // at the time it runs.
        setResult(110);
        super.onBackPressed();
    }

    /*
     * Accept user action
     * */
    private void acceptAction(List<String> list) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Posts the selected ids together with the stored JWT.
        apiInterface.acceptAction(Config.getJwtToken(), list).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                // Dismissed first, so the dialog closes on every response branch.
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData mData = response.body();
                    if (mData != null && response.isSuccessful()) {
                        Util.showSuccessSnackBar(coordinatorLayout,
                                getResources().getString(R.string.Accept_Successfully),
                                Env.currentActivity);
                        // Waits 2000 ms so the success snackbar stays readable, then closes the
                        // screen with result 110.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /*
                                 * Exit from this screen
                                 * */
                                setResult(110);
                                finish();
                            }
                        }, 2000);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try),
                            Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure only the cause is printed and the dialog closed. No message is shown,
                // and the screen stays open with its checked items unchanged.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }


    /*
     * Reject user action
     * */
    private void rejectAction(List<String> list) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Mirrors acceptAction against the reject endpoint, with its own success text and the same
        // delayed exit.
        apiInterface.rejectAction(Config.getJwtToken(), list).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData mData = response.body();
                    if (mData != null && response.isSuccessful()) {
                        Util.showSuccessSnackBar(coordinatorLayout,
                                getResources().getString(R.string.Dismiss_Successfully),
                                Env.currentActivity);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /*
                                 * Exit from this screen
                                 * */
                                setResult(110);
                                finish();
                            }
                        }, 2000);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try),
                            Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

}
