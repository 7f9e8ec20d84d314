/*
 * ViewModel that forwards chat requests (student list, starting a chat, loading a conversation,
 * creating and editing a group) to a ChatAPICall instance. Each method obtains the instance if the
 * field is still null, replaces its LiveData field with what the API call returns, and returns
 * that object for the caller to observe.
 */
package com.melderio.example.teacher.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.teacher.dao.CreateGroupRequest;
import com.melderio.example.teacher.dao.EditGroupRequest;
import com.melderio.example.teacher.dao.StartNewChatData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.networking.ChatAPICall;

public class ChatViewModel extends ViewModel {

	/**
	 * Set by init or lazily by whichever method first finds it null.
	 */
	private ChatAPICall chatAPICall;
	private MutableLiveData<GenericData> genericDataMutableLiveData;
	private MutableLiveData<StudentData> mutableLiveData;
	private MutableLiveData<StartNewChatData> startNewChatDataMutableLiveData;
	private MutableLiveData<ChatTeacherData> chatConversationDataMutableLiveData;

	/**
	 * Reassigns the field on every call; the null checks in the methods below make this call
	 * optional.
	 */
	public void init() {
		chatAPICall = ChatAPICall.getInstance();
	}

	public LiveData<StudentData> getStudentFromServer() {
		if (chatAPICall == null) {
			chatAPICall = ChatAPICall.getInstance();
		}
		mutableLiveData = chatAPICall.getStudentItems();
		return mutableLiveData;
	}

	/**
	 * Takes the id of the user to chat with; the result type StartNewChatData differs from the
	 * conversation type loaded by chatConversationList.
	 */
	public LiveData<StartNewChatData> startChat(String userId) {
		if (chatAPICall == null) {
			chatAPICall = ChatAPICall.getInstance();
		}
		startNewChatDataMutableLiveData = chatAPICall.startNewChat(userId);
		return startNewChatDataMutableLiveData;
	}

	/**
	 * Loads messages for an existing chat id; the result is stored in its own field, separate from
	 * the start-chat result.
	 */
	public LiveData<ChatTeacherData> chatConversationList(String chatId) {
		if (chatAPICall == null) {
			chatAPICall = ChatAPICall.getInstance();
		}
		chatConversationDataMutableLiveData = chatAPICall.chatConversation(chatId);
		return chatConversationDataMutableLiveData;
	}

	/**
	 * Create and edit group both write genericDataMutableLiveData, so the field holds the result
	 * of whichever of the two ran last.
	 */
	public LiveData<GenericData> createGroupChat(CreateGroupRequest requestData) {
		if (chatAPICall == null) {
			chatAPICall = ChatAPICall.getInstance();
		}
		genericDataMutableLiveData = chatAPICall.createGroup(requestData);
		return genericDataMutableLiveData;
	}

	/**
	 * Uses EditGroupRequest rather than CreateGroupRequest but shares the create call's result
	 * field.
	 */
	public LiveData<GenericData> editGroupChat(EditGroupRequest requestData) {
		if (chatAPICall == null) {
			chatAPICall = ChatAPICall.getInstance();
		}
		genericDataMutableLiveData = chatAPICall.editGroup(requestData);
		return genericDataMutableLiveData;
	}
}
