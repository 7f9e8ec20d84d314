/*
 * Handles the student side of chat: loading the teachers of the selected batch, starting a chat
 * with a teacher, and loading a chat's messages. Each method enqueues a Retrofit call with the JWT
 * from Config and returns a new LiveData that the callback fills later. A result is published only
 * when the status is 2xx and the body is non-null; every other outcome publishes null.
 * getTeacherItems also reads shared state: the batch id held in Config at call time.
 */
package com.melderio.example.student.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.ChatStudentData;
import com.melderio.example.student.dao.StartNewChatStudentData;
import com.melderio.example.student.dao.TeacherData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAPICall {
    private static ChatAPICall chatAPICall;
    private APIInterface apiInterface;

    public static ChatAPICall getInstance() {
        if (chatAPICall == null) {
            chatAPICall = new ChatAPICall();
        }
        return chatAPICall;
    }

    public ChatAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Takes the batch from Config.getSelectedBatchId instead of a parameter, so the request
     * carries whatever batch Config holds when this runs.
     */
    public MutableLiveData<TeacherData> getTeacherItems() {
        final MutableLiveData<TeacherData> newData = new MutableLiveData<>();
        try {
            apiInterface.getBatchTeacher(Config.getJwtToken(),Config.getSelectedBatchId()).enqueue(new Callback<TeacherData>() {
                @Override
                public void onResponse(Call<TeacherData> call, Response<TeacherData> response) {
                    // Dismissed before the outcome is checked, so the dialog closes whether the
                    // reply is accepted or rejected.
                    Util.dismissProDialog();
                    // Needs both a 2xx status and a body, so a 2xx reply with an empty body is
                    // treated as a failure.
                    if (response.isSuccessful() && response.body() != null) {
                        TeacherData data = response.body();
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<TeacherData> call, Throwable t) {
                    // Prints only the throwable's cause. When the failure has no underlying cause,
                    // this prints just "null".
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call. This path publishes
            // null but does not call Util.dismissProDialog, unlike both callback paths.
            e.printStackTrace();
            newData.setValue(null);
        }

        return newData;
    }


    /**
     * Asks the server to start a chat with the given teacher id and publishes the
     * StartNewChatStudentData it returns. Outcome rules match getTeacherItems.
     */
    public MutableLiveData<StartNewChatStudentData> startNewChat(String teacherId) {
        final MutableLiveData<StartNewChatStudentData> newData = new MutableLiveData<>();
        try {
            apiInterface.startNewChatStudent(Config.getJwtToken(),teacherId).enqueue(new Callback<StartNewChatStudentData>() {
                @Override
                public void onResponse(Call<StartNewChatStudentData> call, Response<StartNewChatStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        StartNewChatStudentData data = response.body();
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StartNewChatStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            newData.setValue(null);
        }

        return newData;
    }

    /**
     * Loads the history of the chat with the given id, with the same success rule and null on any
     * other outcome.
     */
    public MutableLiveData<ChatStudentData> chatConversation(String chatId) {
        final MutableLiveData<ChatStudentData> newData = new MutableLiveData<>();
        try {
            apiInterface.getChatHistoryStudent(Config.getJwtToken(), chatId).enqueue(new Callback<ChatStudentData>() {
                @Override
                public void onResponse(Call<ChatStudentData> call, Response<ChatStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        ChatStudentData data = response.body();
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ChatStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            newData.setValue(null);
        }

        return newData;
    }
}
