/*
 * Lists the parent's children and lets the parent add a child by a number entered in a popup. The
 * children are cached in Config as a JSON string of a UserArrayClass. When the view is created,
 * that cache is parsed into userArrayList, which ManageStudentListAdapter shows along with the
 * selected student id. Adding a child calls the server, and on code 200 the returned user is
 * appended to the list and the cache is rewritten. selectChild forwards a choice to a listener
 * registered through setbatchobjectlistner.
 */
package com.melderio.example.parent.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.ManageChildren.AddChildrenByParent;
import com.melderio.example.dao.ManageChildren.ResponseOfAddingStudingByParent;
import com.melderio.example.dao.ManageChildren.User;
import com.melderio.example.dao.ManageChildren.UserArrayClass;
import com.melderio.example.parent.adapter.ManageStudentListAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageChildren extends BaseFragment {
    private APIInterface apiInterface;
    private LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    private EditText child_number_edit_text;
    /**
     * previousGsonDataOFStudent holds the cached children JSON as read in inIt, and it is updated
     * after the first store. An empty string means no children have been stored yet.
     */
    private String jwtToken, previousGsonDataOFStudent;
    private ManageStudentListAdapter adapter;
    /**
     * Passed to the adapter when the adapter is built; convertJsonToObject appends to it and then
     * notifies the adapter.
     */
    private ArrayList<User> userArrayList = new ArrayList<>();
    /**
     * Stays null until setbatchobjectlistner is called, and until then selectChild does nothing.
     */
    private OnFragmentInteractionListener listener = null;

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns no view; the layout is inflated in onCreateView below, which this class overrides
     * directly.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manage_children, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inIt(view);
    }

    private void inIt(View view) {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtToken = Config.getJwtToken();
            String selectedStudentId = Config.getCurrentStudentId();
            linearLayout = (LinearLayout) view.findViewById(R.id.noDataAvailable);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_manage_parent);
            previousGsonDataOFStudent = Config.getCurrentParentChildrenData();
            // The adapter is built with the still-empty list before any data is parsed, so
            // convertJsonToObject can fill that list in place.
            adapter = new ManageStudentListAdapter(ManageChildren.this.userArrayList, selectedStudentId);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ManageChildren.this.getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // No cached children: the no-data panel is shown and the list is hidden.
            if (previousGsonDataOFStudent.equals("")) {
                if (linearLayout.getVisibility() == View.GONE) {
                    linearLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                convertJsonToObject(previousGsonDataOFStudent);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showpopup() {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.item_add_children, null, false);
            // The popup is 1000 pixels wide and as tall as its content, and it is focusable so the
            // EditText can take typing.
            final PopupWindow pw = new PopupWindow(popupView, 1000, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // It is centred over the view with id home_activity, so the host activity's layout
            // must contain that id.
            pw.showAtLocation((View) getActivity().findViewById(R.id.home_activity), Gravity.CENTER, 0, 0);
            pw.setOutsideTouchable(false);

            child_number_edit_text = (EditText) popupView.findViewById(R.id.child_number_edit_text);
            Button cancelButton = (Button) popupView.findViewById(R.id.cancel);
            Button okButton = (Button) popupView.findViewById(R.id.ok);


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enteredNumber = child_number_edit_text.getText().toString().trim();
                    // The authentication error shows only when both the token and the entered
                    // number are empty; in every other case the request is attempted when online.
                    if (jwtToken.equals("") && enteredNumber.equals("")) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Authentication_Error_Please_Login_Again), Env.currentActivity);
                    } else {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            callServerToAddNewChildren(jwtToken, enteredNumber);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The popup closes after every OK tap, whatever the outcome.
                    pw.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callServerToAddNewChildren(final String jwt, String enteredNumber) {
        try {
            AddChildrenByParent addChildrenByParent = new AddChildrenByParent(enteredNumber);
            apiInterface.newStudentAddedByParentTOManageIt(jwt, addChildrenByParent).enqueue(new Callback<ResponseOfAddingStudingByParent>() {
                @Override
                public void onResponse(Call<ResponseOfAddingStudingByParent> call, Response<ResponseOfAddingStudingByParent> response) {
                    try {
                        Util.dismissProDialog();
                        ResponseOfAddingStudingByParent responseOfAddingStudingByParent = response.body();
                        // Code 499 means not authorized, 281 means no user with that number, and
                        // 200 means success; any other code shows nothing. A null body throws
                        // here, and the exception is only printed.
                        if (responseOfAddingStudingByParent.getCode() == 499) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.You_are_not_autorized_to_do_that), Env.currentActivity);
                        } else if (responseOfAddingStudingByParent.getCode() == 281) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_user_found_with_such_number), Env.currentActivity);
                        } else if (responseOfAddingStudingByParent.getCode() == 200) {
                            Gson array = new Gson();
                            // The single returned user is wrapped in a UserArrayClass, so its JSON
                            // has the same shape as the cached list.
                            UserArrayClass userArrayClass = new UserArrayClass();
                            userArrayClass.getUsers().add(responseOfAddingStudingByParent.getUser());
                            String gsonAllstudent = array.toJson(userArrayClass);

                            // The order matters. convertJsonToObject first appends the new user to
                            // userArrayList, and then the merge branch of storeGsonDataToSharedPre
                            // serializes that whole list. Swapping the two calls would store the
                            // list without the new child.
                            convertJsonToObject(gsonAllstudent);
                            storeGsonDataToSharedPre(gsonAllstudent);
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Nen_user_added_to_the_children_list), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseOfAddingStudingByParent> call, Throwable t) {
                    Util.dismissProDialog();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeGsonDataToSharedPre(String gsonAllstudent) {
        try {
            Gson array = new Gson();
            // On the first addition, the one-user JSON becomes the cache as it is.
            if (previousGsonDataOFStudent.equals("")) {
                Config.setCurrentParentChildrenData(gsonAllstudent);
                // later additions must merge with what is now stored
                previousGsonDataOFStudent = gsonAllstudent;
            } else {
                // Later additions rebuild the cache from the whole in-memory list instead of the
                // parameter. For example, with A and B cached, adding C leaves userArrayList as
                // [A, B, C], and all three are stored.
                UserArrayClass userArrayClass = new UserArrayClass();
                userArrayClass.getUsers().addAll(userArrayList);
                gsonAllstudent = array.toJson(userArrayClass);
                Config.setCurrentParentChildrenData(gsonAllstudent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void convertJsonToObject(String gsonAllStudent) {
        try {
            Gson gsonConvertToArray = new Gson();
            UserArrayClass userStudentsDetailResponse = new UserArrayClass();

            try {
                // If parsing throws, the empty UserArrayClass created above is kept, so nothing is
                // appended.
                userStudentsDetailResponse = gsonConvertToArray.fromJson(gsonAllStudent, UserArrayClass.class);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Users are appended without any duplicate check, so converting the same JSON twice
            // lists each child twice.
            userArrayList.addAll(userStudentsDetailResponse.getUsers());
            // a single child is selected automatically when none is selected yet
            if (userArrayList.size() == 1 && adapter.getSelectedStudentID().equals("")) {
                // Both the adapter's in-memory selection and the stored selection are set to the
                // only child's id.
                adapter.setSelectedStudentID(userArrayList.get(0).get_id());
                adapter.storeStudentIdToSharedPre(userArrayList.get(0).get_id());
            }
            adapter.notifyDataSetChanged();
            // The list replaces the no-data panel whenever this method runs, even if the parsed
            // list was empty.
            if (linearLayout.getVisibility() == View.VISIBLE) {
                linearLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectChild(EnumLabel enumLabel) {
        if (listener != null) {
            // The packet string is fixed as "studyMaterial", and only the label varies.
            listener.onChildrenSelected("studyMaterial", enumLabel);

        }
    }

    public void setbatchobjectlistner(ManageChildren.OnFragmentInteractionListener childrenobjectlistner) {
        listener = childrenobjectlistner;
    }

    /**
     * Implemented by the host and registered through setbatchobjectlistner to receive child
     * selections.
     */
    public interface OnFragmentInteractionListener {
        public void onChildrenSelected(String packet, EnumLabel e);
    }


}
