/*
 * Exercises the student's chat screens against the backend's store and its socket.io server.
 * Conversations and messages are seeded directly in the store. The teacher side is a raw socket
 * from `socketOf` that collects `new_chat` events and emits `register_chat` on every connect. The
 * exchange test sends only after `registered` sees both users in their "chat:" rooms, so each
 * direction is checked once both ends can receive.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.view.activity.chat.ChatListStudentActivity;
import com.melderio.example.student.view.activity.chat.ChatStudentActivity;
import com.melderio.example.student.view.activity.chat.NewChatStudentActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The student's chats: starting one with a teacher of the batch, the conversation list, and messages both
 * ways over socket.io with the teacher.
 */
public class ChatStudentTest extends StudentClassTest {

    private boolean registered(String userId) {
        // A user counts as registered when the socket server's room named "chat:" plus the user's
        // id has at least one client.
        return !backend.socket().getRoomOperations("chat:" + userId).getClients().isEmpty();
    }

    @Test
    public void studentStartsAChatWithATeacherOfTheBatch() throws Exception {
        ChatListStudentActivity list = launch(ChatListStudentActivity.class, null);
        // With no conversations the list shows `txtNoChat`; waiting for it also means the list's
        // load has finished.
        await(() -> list.findViewById(R.id.txtNoChat).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btnAddNew).performClick();
        // Launches the activity from the intent that the add button started, so it gets exactly
        // the extras the app set.
        NewChatStudentActivity a = launch(shadowOf(list).getNextStartedActivity());
        View teacher = row(a.findViewById(R.id.recycler_view), 0);
        assertEquals("Demo Teacher", text(teacher, R.id.student_name_info));
        teacher.findViewById(R.id.llMain).performClick();
        // Picking a teacher creates the conversation and closes the picker screen.
        await(a::isFinishing);

        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatStudentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Demo Teacher", chat.getStringExtra("name"));
        // The stored conversation pairs this student with the teacher, and its `_id` is what the
        // chat screen receives as `id`.
        JsonObject c = store.findOne("conversations", "student_id", STUDENT_ID);
        assertEquals(TEACHER_ID, Json.str(c, "teacher_id"));
        assertEquals(Json.str(c, "_id"), chat.getStringExtra("id"));
    }

    @Test
    public void aChatThatIsGoneSaysTheServerFailed() {
        // An id with no conversation in the store, so loading the chat fails on the server.
        ChatStudentActivity a = launch(ChatStudentActivity.class,
                new Intent().putExtra("id", "64a0000000000000000000ff").putExtra("name", "Demo Teacher"));
        awaitText(a, a.getString(R.string.server_error_try));
    }

    @Test
    public void aBatchThatIsGoneSaysTheServerFailedOnTheNewChatScreen() {
        // Removing the batch makes the teacher list's request fail, which shows the generic server
        // error string.
        store.remove("batches", batchId);
        NewChatStudentActivity a = launch(NewChatStudentActivity.class, null);
        awaitText(a, a.getString(R.string.server_error_try));
    }

    @Test
    public void studentAndTeacherExchangeMessagesOverTheSocket() throws Exception {
        // Seeds a one-day-old conversation with one unread message from the teacher ("from" "t").
        String chatId = Json.str(store.insert("conversations", Json.obj("institute_id", INSTITUTE, "group", false,
                "teacher_id", TEACHER_ID, "student_id", STUDENT_ID, "created_at", daysFromNow(-1))), "_id");
        store.insert("chats", Json.obj("conversation_id", chatId, "message", "Revise chapter 2", "from", "t",
                "from_id_t", TEACHER_ID, "read", false, "created_at", daysFromNow(-1), "__v", 0));
        // A concurrent queue because socket callbacks add on the socket's threads while the test
        // thread reads.
        Queue<JSONObject> toTeacher = new ConcurrentLinkedQueue<>();
        Socket teacher = socketOf(TEACHER_ID);
        teacher.on("new_chat", args -> toTeacher.add((JSONObject) args[0]));
        teacher.on(Socket.EVENT_CONNECT, args -> teacher.emit("register_chat"));
        teacher.connect();

        ChatListStudentActivity list = launch(ChatListStudentActivity.class, null);
        View row = row(list.findViewById(R.id.recycler_view), 0);
        assertEquals("Demo Teacher", text(row, R.id.txtStudentName));
        assertEquals("Revise chapter 2", text(row, R.id.txtMessage));
        // `viewRead` is visible because the seeded message is unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewRead).getVisibility());
        row.findViewById(R.id.llMain).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(chatId, open.getStringExtra("id"));

        ChatStudentActivity a = launch(open);
        RecyclerView messages = a.findViewById(R.id.recycler_view);
        assertEquals("Revise chapter 2", text(row(messages, 0), R.id.txtMessage));
        // Opening the conversation marks the stored message as read.
        assertTrue(store.findOne("chats", "conversation_id", chatId).get("read").getAsBoolean());

        await(() -> registered(TEACHER_ID) && registered(STUDENT_ID));
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Done, sir");
        a.findViewById(R.id.imvSend).performClick();
        // The sent message shows at once as row 1, and the teacher's listener then receives it
        // with "from" "s".
        assertEquals("Done, sir", text(row(messages, 1), R.id.txtMessage));
        await(() -> !toTeacher.isEmpty());
        assertEquals("Done, sir", toTeacher.peek().getString("message"));
        assertEquals("s", toTeacher.peek().getString("from"));

        // The teacher's reply reaches the open screen as row 3, and the store then holds three
        // chats: the seeded one plus one sent each way.
        teacher.emit("new_chat", new JSONObject().put("conversation_id", chatId).put("message", "Good"));
        await(() -> messages.getAdapter().getItemCount() == 3);
        assertEquals("Good", text(row(messages, 2), R.id.txtMessage));
        assertEquals(3, store.find("chats", "conversation_id", chatId).size());
    }
}
