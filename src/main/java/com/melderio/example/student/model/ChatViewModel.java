/*
 * Lists teachers, starts a new chat with a recipient and loads a conversation by id through one
 * chat API object. Each method fetches that object itself when init() was skipped, then stores and
 * returns the LiveData from its call, replacing the previous one in that field.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.ChatStudentData;
import com.melderio.example.student.dao.StartNewChatStudentData;
import com.melderio.example.student.dao.TeacherData;
import com.melderio.example.student.networking.ChatAPICall;

public class ChatViewModel extends ViewModel {
    private MutableLiveData<TeacherData> mutableLiveData;
    private MutableLiveData<StartNewChatStudentData> startNewChatDataMutableLiveData;
    private MutableLiveData<ChatStudentData> chatConversationDataMutableLiveData;
    private ChatAPICall chatAPICall;

    public void init() {
        chatAPICall = ChatAPICall.getInstance();
    }

    /**
     * A later call replaces the stored LiveData, so observers should keep the instance returned
     * here.
     */
    public LiveData<TeacherData> getTeacherFromServer() {
        if (chatAPICall == null)
            chatAPICall = ChatAPICall.getInstance();
        mutableLiveData = chatAPICall.getTeacherItems();
        return mutableLiveData;
    }

    /**
     * recipient goes to startNewChat() unchanged, with no null or empty check here.
     */
    public LiveData<StartNewChatStudentData> startChat(String recipient) {
        if (chatAPICall == null)
            chatAPICall = ChatAPICall.getInstance();
        startNewChatDataMutableLiveData = chatAPICall.startNewChat(recipient);
        return startNewChatDataMutableLiveData;
    }

    /**
     * The conversation id is passed through as given, and each call swaps in a new LiveData for
     * the conversation field.
     */
    public LiveData<ChatStudentData> chatConversationList(String convId) {
        if (chatAPICall == null)
            chatAPICall = ChatAPICall.getInstance();
        chatConversationDataMutableLiveData = chatAPICall.chatConversation(convId);
        return chatConversationDataMutableLiveData;
    }
}
