/*
 * Exercises the teacher's chat screens against an in-process backend. Each test seeds
 * conversations and messages in the store, launches a list, new-chat, chat or group screen, and
 * then checks both the views and the stored documents. The private helpers build one-to-one and
 * group conversations and unread messages. The socket tests open a second socket.io client with a
 * token issued for another user and keep it in studentSocket, so the @After method can close
 * whichever client a test opened. registered() reads the server's "chat:" rooms, so a test sends
 * only after both ends have joined.
 */
package com.melderio.example.teacher.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.ChatTeacherAdapter;
import com.melderio.example.teacher.views.activity.chat.ChatListTeacherActivity;
import com.melderio.example.teacher.views.activity.chat.ChatTeacherActivity;
import com.melderio.example.teacher.views.activity.chat.CreateGroupChat;
import com.melderio.example.teacher.views.activity.chat.EditGroupChat;
import com.melderio.example.teacher.views.activity.chat.NewChatTeacherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The teacher's chats: the conversation list, a new chat with a batch's student, messages both ways
 * over socket.io, and group chats.
 */
public class TeacherChatTest extends ChatDoubtTest {

    /**
     * Second socket.io client, connected as another user; it stays null in tests that only drive
     * the app's own screens.
     */
    private Socket studentSocket;

    @After
    public void closeStudentSocket() {
        // Most tests never open a client, hence the null check; off() after disconnect drops every
        // listener, so callbacks of a closing socket cannot fire into the next test.
        if (studentSocket != null) {
            studentSocket.disconnect();
            studentSocket.off();
        }
    }

    /**
     * Stores a non-group conversation between the signed-in teacher and the seeded student, and
     * returns the _id the store assigned to the inserted document.
     */
    private String chatWithStudent() {
        return Json.str(store.insert("conversations", Json.obj("group", false, "teacher_id", teacherId,
                "student_id", studentId, "created_at", Json.now())), "_id");
    }

    /**
     * The signed-in teacher is the only teacher and the creator; the varargs are cast to Object[]
     * so Json.arr gets each student id as its own element rather than one array element.
     */
    private String group(String name, String... students) {
        return Json.str(store.insert("conversations", Json.obj("group", true, "group_name", name,
                "teacher_ids", Json.arr(teacherId), "student_ids", Json.arr((Object[]) students), "created_by", teacherId,
                "created_at", Json.now())), "_id");
    }

    /**
     * Stores the message unread, with a timestamp chosen by the caller so tests can fix the order;
     * the sender id field is named after the from code, so "t" writes from_id_t and "s" writes
     * from_id_s.
     */
    private void message(String chatId, String from, String userId, String text, String at) {
        store.insert("chats", Json.obj("conversation_id", chatId, "message", text, "from", from,
                "from_id_" + from, userId, "read", false, "created_at", at, "__v", 0));
    }

    /**
     * True once at least one client sits in the room named "chat:" plus the user id; tests poll
     * this before emitting, so a message is not sent before its receiver has joined.
     */
    private boolean registered(String userId) {
        return !backend.socket().getRoomOperations("chat:" + userId).getClients().isEmpty();
    }

    /** The batch's teachers for the group screens' teacher tab (the user-management area serves them). */
    private void teachersServed() {
        // Adds the route only when no GET handler for it matches yet, so calling this more than
        // once never registers it twice.
        if (backend.router().match("GET", "/userTeachersResponse") == null) {
            backend.get("userTeachersResponse", req -> Json.obj("code", 200, "teachers", Json.arr(
                    Json.obj("_id", teacherId, "name", "Demo Teacher", "phone_number", TEACHER))));
        }
    }

    private static RecyclerView people(Fragment page) {
        return page.getView().findViewById(R.id.reports_recycler_view_student);
    }

    /**
     * Opens the name dialog with the given button, types the name and presses OK; the field is
     * returned so a test can correct it and press OK again when validation keeps the dialog open.
     */
    private static EditText groupNameDialog(View fab, String name) {
        fab.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edtName = dialog.findViewById(R.id.edtName);
        edtName.setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
        return edtName;
    }

    @Test
    public void conversationListShowsOwnChatsNewestFirstAndOpensOne() {
        // The group's message is older than the student's, so newest-first ordering must put the
        // one-to-one chat in row 0 and the group in row 1.
        String groupId = group("Toppers", studentId);
        String chatId = chatWithStudent();
        message(groupId, "t", teacherId, "Test on Monday", "2024-01-01T10:00:00.000Z");
        message(chatId, "s", studentId, "Sir, a doubt", "2024-01-02T10:00:00.000Z");
        // A conversation whose teacher_id is not the signed-in teacher's; the item count of 2
        // shows that it is filtered out.
        store.insert("conversations", Json.obj("group", false, "teacher_id", "64a000000000000000000099",
                "student_id", studentId));

        ChatListTeacherActivity a = launch(ChatListTeacherActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View first = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Demo Student", text(first, R.id.txtStudentName));
        assertEquals("Sir, a doubt", text(first, R.id.txtMessage));
        // The student's message was stored with read false, so the unread marker shows on that
        // row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.viewRead).getVisibility());
        assertEquals("Toppers", text(row(list, 1), R.id.txtStudentName));

        // Opening a row must start the chat screen with the conversation id and the display name
        // as extras.
        first.findViewById(R.id.llMain).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatTeacherActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra("id"));
        assertEquals("Demo Student", chat.getStringExtra("name"));
    }

    @Test
    public void newChatWithBatchStudentOpensTheSameConversationEachTime() {
        // This student is not enrolled in the batch, so the single row offered is the seeded batch
        // student.
        newStudent("Ravi", "9000000004");
        // The second pass must find the conversation the first pass created, not make a new one;
        // the count of 1 after the loop checks this.
        for (int i = 0; i < 2; i++) {
            NewChatTeacherActivity a = launch(NewChatTeacherActivity.class, null);
            RecyclerView list = a.findViewById(R.id.recycler_view);
            View first = row(list, 0);
            assertEquals(1, list.getAdapter().getItemCount());
            first.findViewById(R.id.llMain).performClick();
            // The new-chat screen finishes once the conversation is ready, so the started intent
            // is read only after that.
            await(a::isFinishing);
            Intent chat = shadowOf(a).getNextStartedActivity();
            assertEquals("Demo Student", chat.getStringExtra("name"));
            JsonObject c = store.findOne("conversations", "teacher_id", teacherId);
            assertEquals(studentId, Json.str(c, "student_id"));
            assertEquals(Json.str(c, "_id"), chat.getStringExtra("id"));
        }
        assertEquals(1, store.count("conversations"));
    }

    @Test
    public void teacherAndStudentExchangeMessagesOverTheSocket() throws Exception {
        // (a student without a photo would turn the screen to group mode, whose rows need the sender)
        store.modify("users", studentId, u -> u.addProperty("profileimage", "uploads/asha.png"));
        String chatId = chatWithStudent();
        message(chatId, "s", studentId, "Sir, a doubt", "2024-01-02T10:00:00.000Z");
        // A concurrent queue, because socket.io runs its callbacks on the client's own threads
        // while the test thread polls.
        Queue<JSONObject> toStudent = new ConcurrentLinkedQueue<>();
        IO.Options options = new IO.Options();
        // forceNew keeps this client off any connection the app under test already holds; the
        // query token makes the server treat it as the student, and transports is limited to
        // websocket.
        options.forceNew = true;
        options.query = "token=" + Jwt.issue(store.findById("users", studentId));
        options.transports = new String[]{"websocket"};
        studentSocket = IO.socket(backend.baseUrl(), options);
        studentSocket.on("new_chat", args -> toStudent.add((JSONObject) args[0]));
        // Registering on connect places the client in the student's chat room, which
        // registered(studentId) then observes.
        studentSocket.on(Socket.EVENT_CONNECT, args -> studentSocket.emit("register_chat"));
        studentSocket.connect();

        // Robolectric's ShadowMediaPlayer needs media info for every data source it is given; this
        // default lets the screen play its tone without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());  // the message tone
        ChatTeacherActivity a = launch(ChatTeacherActivity.class,
                new Intent().putExtra("id", chatId).putExtra("name", "Demo Student"));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals("Sir, a doubt", text(row(list, 0), R.id.txtMessage));
        // Opening the chat marks the stored incoming message as read.
        assertTrue(store.findOne("chats", "conversation_id", chatId).get("read").getAsBoolean());

        await(() -> registered(teacherId) && registered(studentId));
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Read chapter 2");
        a.findViewById(R.id.imvSend).performClick();
        // The sent message appears at once as row 1, before anything comes back over the socket.
        assertEquals("Read chapter 2", text(row(list, 1), R.id.txtMessage));
        await(() -> !toStudent.isEmpty());
        JSONObject got = toStudent.poll();
        assertEquals("Read chapter 2", got.getString("message"));
        assertEquals("t", got.getString("from"));
        assertEquals(chatId, got.getString("conversation_id"));
        // The sent message is also stored, next to the seeded one, giving two chats in this
        // conversation.
        assertEquals(2, store.find("chats", "conversation_id", chatId).size());

        // A message of another conversation of the same teacher stays out of this one.
        String groupId = group("Toppers", studentId);
        // Sent by the student client: the group message must stay out of this screen, while the
        // one for chatId becomes row 2, so three rows with "Thank you" last shows the filtering.
        studentSocket.emit("new_chat", new JSONObject().put("conversation_id", groupId).put("message", "In the group"));
        studentSocket.emit("new_chat", new JSONObject().put("conversation_id", chatId).put("message", "Thank you"));
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Thank you", text(row(list, 2), R.id.txtMessage));
        // Messages the student client emitted itself are not sent back to it.
        assertTrue("the sender gets no copy", toStudent.isEmpty());
    }

    @Test
    public void aLiveGroupMessageShowsOnceInTheCreatorsOpenChat() throws Exception {
        // A second teacher of the same institute, who belongs to the group and sends the live
        // messages.
        String other = Json.str(store.insert("users", Json.obj("name", "Second Teacher", "type", "T",
                "institute_id", "64a000000000000000000001", "phone_number", "9000000005")), "_id");
        String groupId = Json.str(store.insert("conversations", Json.obj("group", true, "group_name", "Toppers",
                "teacher_ids", Json.arr(teacherId, other), "student_ids", Json.arr(studentId), "created_by", teacherId,
                "created_at", Json.now())), "_id");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());  // the message tone
        ChatTeacherActivity chat = launch(ChatTeacherActivity.class,
                new Intent().putExtra("id", groupId).putExtra("name", "Toppers"));
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        // Waits for the chat adapter and the teacher's room registration, so the screen is
        // listening before anything is emitted.
        await(() -> messages.getAdapter() instanceof ChatTeacherAdapter && registered(teacherId));

        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + Jwt.issue(store.findById("users", other));
        options.transports = new String[]{"websocket"};
        studentSocket = IO.socket(backend.baseUrl(), options);
        // Both messages are emitted from the connect callback; JSONObject.put throws a checked
        // JSONException, hence the wrapping.
        studentSocket.on(Socket.EVENT_CONNECT, args -> {
            try {
                studentSocket.emit("new_chat", new JSONObject().put("conversation_id", groupId).put("message", "First"));
                studentSocket.emit("new_chat", new JSONObject().put("conversation_id", groupId).put("message", "Second"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        studentSocket.connect();
        // Waits until "Second" is the last row; exactly two rows with "First" on top then shows
        // that each message appears once and in order.
        await(() -> messages.getAdapter().getItemCount() > 0
                && "Second".equals(text(row(messages, messages.getAdapter().getItemCount() - 1), R.id.txtMessage)));
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("First", text(row(messages, 0), R.id.txtMessage));
    }

    @Test
    public void unknownChatShowsServerError() {
        // An id that matches no stored conversation.
        ChatTeacherActivity a = launch(ChatTeacherActivity.class, new Intent().putExtra("id", "64a0000000000000000000ff").putExtra("name", "X"));
        awaitText(a, "Server error, please try again");
    }

    @Test
    public void aConversationListRefusedByTheServerShowsServerError() {
        // A token the server does not accept, so the conversation-list request is refused.
        Config.setJwtToken("expired");
        ChatListTeacherActivity a = launch(ChatListTeacherActivity.class, null);
        awaitText(a, "Server error, please try again");
    }

    @Test
    public void studentsOfABatchRemovedMeanwhileShowServerError() {
        // The teacher's batch is deleted before the screen asks for its students.
        store.remove("batches", batchId);
        NewChatTeacherActivity a = launch(NewChatTeacherActivity.class, null);
        awaitText(a, "Server error, please try again");
    }

    @Test
    public void teacherCreatesGroupOfChosenStudentAndTeacher() throws Exception {
        teachersServed();
        CreateGroupChat a = launch(CreateGroupChat.class, null);
        ViewPager pager = a.findViewById(R.id.vpLiveClass);
        row(people(page(pager, 0)), 0).findViewById(R.id.image).performClick();

        groupNameDialog(a.findViewById(R.id.fbCreateNew), "Toppers");
        assertEquals("Please select student or teacher", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the toast; it is dismissed so the next helper call reads a
        // fresh latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        row(people(page(pager, 1)), 0).findViewById(R.id.image).performClick();
        // A name of only a space is refused like an empty one; the same dialog stays up, so the
        // test fixes the field and presses OK on it again.
        EditText name = groupNameDialog(a.findViewById(R.id.fbCreateNew), " ");
        assertEquals("Please enter group name", ShadowToast.getTextOfLatestToast());
        name.setText("Toppers");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(a::isFinishing);
        // The same result code the edit screen returns below.
        assertEquals(105, shadowOf(a).getResultCode());
        JsonObject g = store.findOne("conversations", "group_name", "Toppers");
        // JsonArray equality checks order and size, so the group holds exactly this student and
        // this teacher.
        assertEquals(Json.arr(studentId), g.get("student_ids"));
        assertEquals(Json.arr(teacherId), g.get("teacher_ids"));
    }

    @Test
    public void teacherRenamesGroupAndChangesItsStudents() throws Exception {
        // Enrolled, so this student shows on the student tab; the group starts with only the
        // seeded student.
        String ravi = newStudent("Ravi", "9000000004");
        enrol(ravi);
        String groupId = group("Toppers", studentId);
        ChatTeacherActivity chat = launch(ChatTeacherActivity.class,
                new Intent().putExtra("id", groupId).putExtra("name", "Toppers"));
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        await(() -> messages.getAdapter() instanceof ChatTeacherAdapter);
        // Tapping the toolbar of a group chat starts the edit screen, whose intent the test
        // launches next.
        chat.findViewById(R.id.toolbar).performClick();

        EditGroupChat a = launch(EditGroupChat.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("Toppers", text(a.findViewById(R.id.coordinatorLayout), R.id.txtName));
        groupNameDialog(a.findViewById(R.id.imvEdit), "Rankers");
        RecyclerView students = people(page(a.findViewById(R.id.vpLiveClass), 0));
        // Tapping both rows flips each one's membership, so the stored list ends with only the
        // newly enrolled student.
        row(students, 0).findViewById(R.id.image).performClick();
        row(students, 1).findViewById(R.id.image).performClick();
        a.findViewById(R.id.fbCreateNew).performClick();
        await(a::isFinishing);
        assertEquals(105, shadowOf(a).getResultCode());
        JsonObject g = store.findById("conversations", groupId);
        assertEquals("Rankers", Json.str(g, "group_name"));
        assertEquals(Json.arr(ravi), g.get("student_ids"));
        assertEquals(Json.arr(teacherId), g.get("teacher_ids"));
    }
}
