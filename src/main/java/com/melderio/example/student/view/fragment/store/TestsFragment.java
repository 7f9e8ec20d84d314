/*
 * Shows the tests attached to a store course lesson as a list, or a no-data message when there are
 * none, and opens the test player or the result screen for a tapped row. The view is inflated and
 * its list wired in init, and a caller then passes the lesson's test data to setDataOnUi. The
 * fragment itself is the click listener handed to the adapter, so each row's Start and View
 * buttons arrive in onClick with the row's id bean as their tag.
 */
package com.melderio.example.student.view.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.adapter.store.TestsAdapter;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.dao.TestListStudentData;
import com.melderio.example.student.view.activity.test.TestWebStudentActivity;
import com.melderio.example.teacher.views.activity.test.TestWebResultActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

public class TestsFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private TextView txtNoData;
    private StoreDetailData.CourseBean courseBean;

    private TestsAdapter testsAdapter;

    private View.OnClickListener onClickListener;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tests, container, false);

        // runOnUiThread runs init at once when called on the UI thread and posts it otherwise;
        // init must have run before setDataOnUi touches the list fields.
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

            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.mbStart: {

                // The tag holds the row's IdsBean, and only its id is copied into a fresh
                // TestsBean sent under the testData extra.
                StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean idsBean = (StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean) view.getTag();
                TestListStudentData.TestsBean testsBean = new TestListStudentData.TestsBean();
                testsBean.set_id(idsBean.get_id());

                Intent i3 = new Intent(Env.currentActivity, TestWebStudentActivity.class);
                i3.putExtra("testData", testsBean);
                startActivityForResult(i3, 105);
                Util.startAct(Env.currentActivity);

                break;
            }
            case R.id.mbView: {
                StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean idsBean = (StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean) view.getTag();

                Intent i = new Intent(Env.currentActivity, TestWebResultActivity.class);
                // The result screen is given only the test id, under resultId.
                i.putExtra("resultId", idsBean.get_id());
                startActivityForResult(i, 105);
                Util.startAct(Env.currentActivity);
                break;
            }
        }
    }

    /**
     * Chooses between the list and the no-data text: a null bean or an empty id list hides the
     * list, and otherwise a new adapter replaces any earlier one. If this is called before init,
     * the view fields are still null and the exception is only printed.
     */
    public void setDataOnUi(StoreDetailData.CourseBean.LessonsBean.TestBean testBean) {
        try {
            if (testBean != null && testBean.getIds().size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);

                testsAdapter = new TestsAdapter(Env.currentActivity, onClickListener, testBean.getIds());
                recycler_view.setAdapter(testsAdapter);
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
