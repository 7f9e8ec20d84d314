/*
 * Lists the batches the student is enrolled in, filtered by isEnrolled from a full batch list that
 * Config caches as JSON together with a timestamp. On view creation an empty cache triggers
 * syncWithServer; otherwise the cached list is shown at once and, when online, checkRefresh asks
 * the server whether that timestamp is stale and syncs if so. syncWithServer loads through
 * BatchViewModel, rewrites the cache and timestamp, and refills the list. Swipe-to-refresh and a
 * result code of 104 from a started activity also call it, and the scroll position is saved to a
 * field and reapplied on resume and after each refill.
 */
package com.melderio.example.student.view.fragment.batch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.adapter.batch.AllBatchAdapter;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.student.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrolledBatchFragment extends BaseFragment {

    private RecyclerView recycler_view;

    private AllBatchAdapter allBatchAdapter;

    private LinearLayoutManager layoutManager;
    private String jwtPass="";
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;
    private Parcelable state = null;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private SkeletonScreen skeletonScreen;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_all_batch, container, false);
        // When already on the main thread, runOnUiThread runs init at once, so swipeRefresh and
        // the other views are bound before the refresh listener is attached below.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        /*
         * Swipe to Refresh Data*/

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncWithServer();
            }
        });

        // TextUtils.isEmpty counts both null and an empty string as no cache, so a first launch
        // goes straight to the network.
        if(TextUtils.isEmpty(Config.getAllBatchStudent())){
            syncWithServer();
        }else{
            try{
                // checkRefresh is asynchronous: the cached list below is shown now, and if the
                // server reports the cache as stale, syncWithServer replaces it later.
                if(Util.hasInternet(Env.currentActivity)){
                    checkRefresh();
                }

                Gson gson=new Gson();
                // Gson needs the TypeToken to rebuild a generic List of BatchesBean; malformed
                // JSON throws, the catch below prints it, and the list is left unset.
                List<ClassStudentsData.BatchesBean> allBatchList=gson.fromJson(Config.getAllBatchStudent(),new TypeToken<List<ClassStudentsData.BatchesBean>>(){}.getType());
                List<ClassStudentsData.BatchesBean> myEnrolledList=new ArrayList<>();
                // Example: a cache of 5 batches with 2 marked enrolled gives a 2-item list, while
                // a null or empty parse gives an empty list and so the not-enrolled message.
                if(allBatchList!=null && allBatchList.size()>0){
                    for (ClassStudentsData.BatchesBean item:allBatchList ){
                        if(item.isEnrolled()){
                            myEnrolledList.add(item);
                        }
                    }
                }
                setupAdapter(myEnrolledList);
            }catch (Exception e){e.printStackTrace();}

        }


        return view;
    }

    /**
     * When there are items, the message is hidden and a new AllBatchAdapter is attached; an empty
     * list hides the RecyclerView and shows "You are not enrolled in any batch" instead.
     */
    private void setupAdapter(List<ClassStudentsData.BatchesBean> batchesList) {
        try {
            if (batchesList.size() > 0) {

                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                allBatchAdapter = new AllBatchAdapter(Env.currentActivity, onClickListener, batchesList);
                recycler_view.setAdapter(allBatchAdapter);
                recycler_view.scheduleLayoutAnimation();
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The state is kept in a field, not in outState, so it is reapplied only while this fragment
     * instance lives.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save RecyclerView state
        state = layoutManager.onSaveInstanceState();
    }
    private void init(View view) {
        try{
            jwtPass = Config.getJwtToken();
            onClickListener=this;

            recycler_view=view.findViewById(R.id.recycler_view);
            txtNoLiveClass=view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText("You are not enrolled in any batch");
            coordinatorLayout=view.findViewById(R.id.coordinatorLayout);
            // With fixed size off, the RecyclerView measures itself again when the item count
            // changes, for example between cached and server data.
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            swipeRefresh=view.findViewById(R.id.swipeRefresh);
            // The refresh spinner cycles through these four colors while it animates.
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorAccent,
                    R.color.colorPrimary,
                    R.color.colorAccent);

        }catch (Exception e){e.printStackTrace();}
    }



    /**
     * When offline this only shows a toast; otherwise each call binds a new skeleton and adds
     * another observer tied to this fragment's lifecycle.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {

                // Shows placeholder rows over the list until the first result arrives;
                // allBatchAdapter is restored on hide and may still be null on the first load.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(allBatchAdapter)
                        .load(R.layout.item_skeleton)
                        .show();



                List<ClassStudentsData.BatchesBean> myEnrolledList=new ArrayList<>();

                // ViewModelProviders.of(this) scopes the model to this fragment, so repeated calls
                // return the same BatchViewModel instance.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getClassList().observe(this,clsList -> {

                    // Hiding the skeleton puts back the adapter that was passed to bind, and
                    // setupAdapter below then installs a new one.
                    skeletonScreen.hide();

                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // A null result or null batches leaves myEnrolledList empty, and the cached
                    // JSON and timestamp stay as they were.
                    if (clsList != null ) {

                        if(clsList.getBatches()!=null) {
                            Gson gson = new Gson();
                            // The full unfiltered list is cached, not only the enrolled batches,
                            // together with the server timestamp that checkRefresh later sends
                            // back.
                            Config.setAllBatchStudent(gson.toJson(clsList.getBatches()));
                            Config.setAllBatchStudentTs(clsList.getTs());

                            for (ClassStudentsData.BatchesBean item:clsList.getBatches() ){
                                if(item.isEnrolled()){
                                    myEnrolledList.add(item);
                                }
                            }
                        }
                    }

                    // This runs whether or not data arrived, so a load that yields nothing ends
                    // with the empty-list message in place of the skeleton.
                    setupAdapter(myEnrolledList);
                });
            } else {
                Util.showNoInternetToast();
            }
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.mbView){
            ClassStudentsData.BatchesBean model=(ClassStudentsData.BatchesBean) v.getTag();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }


    /**
     * Only result code 104 triggers a reload; any other result, including RESULT_OK (-1) and
     * RESULT_CANCELED (0), is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==104){
            syncWithServer();
        }
    }
    private void setLayout() {
        try{
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Sends the JWT, a list path and the stored batch timestamp, and the refresh flag in the
     * server's reply decides whether syncWithServer runs.
     */
    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apiInterface.checkRefresh(Config.getJwtToken(),"batches_alt/list2",Config.getAllBatchStudentTs(),"");
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                // The progress dialog is dismissed on both the response and the failure path,
                // whether or not one was showing.
                Util.dismissProDialog();
                GenericData data  = response.body();
                if(data!=null && response.isSuccessful()){
                    // A body code other than 200 shows the server's status text, while a missing
                    // body or an unsuccessful HTTP response shows the generic server error string.
                    if(data.getCode()==200) {
                        if(data.isRefresh()){
                            syncWithServer();
                        }
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout,data.getStatus(),Env.currentActivity);
                    }
                }else{
                    Util.showErrorSnackBar(coordinatorLayout,Env.currentActivity.getResources().getString(R.string.server_error_try),Env.currentActivity);
                }
            }
            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // Network failures are only logged, and the cached list already on screen stays as
                // it is.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }

        });
    }





}
