/*
 * Wraps the teacher chat endpoints so that each request returns LiveData that the callback fills
 * later, with the JWT from Config sent on every call. The three read methods deliver any non-null
 * body from a 2xx response without checking its code, while the group create and edit calls also
 * require body code 200. Every callback calls Util.dismissProDialog, and failures become null
 * values.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.teacher.dao.CreateGroupRequest;
import com.melderio.example.teacher.dao.EditGroupRequest;
import com.melderio.example.teacher.dao.StartNewChatData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAPICall {

    private static ChatAPICall chatAPICall;
    /**
     * Each ChatAPICall instance builds its own service proxy, which the singleton then shares
     * across all of this class's methods.
     */
    private APIInterface apiInterface = APIClient.createService(APIInterface.class);

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static ChatAPICall getInstance() {
        if (chatAPICall == null) {
            chatAPICall = new ChatAPICall();
        }
        return chatAPICall;
    }

    /**
     * The batch is not a parameter; it is read from Config.getSelectedBatchId() when the call is
     * made, so a batch must already be selected in Config before calling this.
     */
    public MutableLiveData<StudentData> getStudentItems() {
        final MutableLiveData<StudentData> data = new MutableLiveData<>();

        try {
            apiInterface.getBatchStudent(Config.getJwtToken(), Config.getSelectedBatchId()).enqueue(new Callback<StudentData>() {
                @Override
                public void onResponse(Call<StudentData> call, Response<StudentData> response) {
                    Util.dismissProDialog();
                    // No body code is checked here, so a 2xx reply whose body reports an error
                    // code is still delivered as data; callers must inspect it themselves.
                    if (response.isSuccessful() && (response.body() != null)) {
                        StudentData studentData = response.body();
                        data.setValue(studentData);
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Set before the method returns, so a synchronous failure reaches observers as null
            // right away.
            data.setValue(null);
        }
        return data;
    }

    /**
     * Delivers the body for studentId on any 2xx reply with a non-null body, whatever its inner
     * code; HTTP errors and failures give null.
     */
    public MutableLiveData<StartNewChatData> startNewChat(String studentId) {
        final MutableLiveData<StartNewChatData> data = new MutableLiveData<>();

        try {
            apiInterface.startNewChatTeacher(Config.getJwtToken(), studentId).enqueue(new Callback<StartNewChatData>() {
                @Override
                public void onResponse(Call<StartNewChatData> call, Response<StartNewChatData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && (response.body() != null)) {
                        StartNewChatData startNewChat = response.body();
                        data.setValue(startNewChat);
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StartNewChatData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Loads the history of the chat with chatId; the rules are the same as startNewChat, so a
     * non-null 2xx body is delivered without checking its code.
     */
    public MutableLiveData<ChatTeacherData> chatConversation(String chatId) {
        final MutableLiveData<ChatTeacherData> data = new MutableLiveData<>();

        try {
            apiInterface.getChatHistory(Config.getJwtToken(), chatId).enqueue(new Callback<ChatTeacherData>() {
                @Override
                public void onResponse(Call<ChatTeacherData> call, Response<ChatTeacherData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && (response.body() != null)) {
                        ChatTeacherData singleConvo = response.body();
                        data.setValue(singleConvo);
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ChatTeacherData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * There is no try block here, so setup exceptions reach the caller. A 2xx reply is accepted
     * only when its body code is 200; for example, body code 500 delivers null.
     */
    public MutableLiveData<GenericData> createGroup(CreateGroupRequest request) {
        final MutableLiveData<GenericData> data = new MutableLiveData<>();

        apiInterface.createGroupChat(Config.getJwtToken(), request).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    GenericData groupData = response.body();
                    if (groupData.getCode() == 200) {
                        data.setValue(groupData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * Follows createGroup with an EditGroupRequest: success requires both a 2xx status and body
     * code 200, and anything else delivers null.
     */
    public MutableLiveData<GenericData> editGroup(EditGroupRequest request) {
        final MutableLiveData<GenericData> data = new MutableLiveData<>();

        apiInterface.editGroupChat(Config.getJwtToken(), request).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    GenericData groupData = response.body();
                    if (groupData.getCode() == 200) {
                        data.setValue(groupData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }
}
