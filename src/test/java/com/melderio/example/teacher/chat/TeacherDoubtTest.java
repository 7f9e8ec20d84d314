/*
 * These tests drive the teacher's doubt screens under Robolectric against the store inherited from
 * ChatDoubtTest. Each test seeds doubts, launches the list or the detail activity, presses its
 * buttons, and then checks both the views and the stored document. open() builds the detail screen
 * from the batch's doubts as DoubtAPICall returns them, so the screen starts from the same bean
 * type the list would pass. closesChanged() is the common ending for every successful action, and
 * updates() reads the stored reply history that the assertions index into.
 */
package com.melderio.example.teacher.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.networking.DoubtAPICall;
import com.melderio.example.teacher.views.activity.doubt.DoubtTeacherActivity;
import com.melderio.example.teacher.views.activity.doubt.ViewDoubtsTeacherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A batch's doubts: the Open and Solved tabs, and answering, closing and deleting one.
 */
public class TeacherDoubtTest extends ChatDoubtTest {

    /** The doubt screen as the list opens it: the doubt as the list received it, in the "data" extra. */
    private ViewDoubtsTeacherActivity open(String doubtId) {
        // Walks the batch's doubts as the API returns them and matches on _id. A doubt seeded for
        // another batch, or one already removed from the store, is therefore not found.
        for (DoubtListData.DoubtsBean d : valueOf(DoubtAPICall.getInstance().getDoubtsItems(batchId)).getDoubts()) {
            if (d.get_id().equals(doubtId)) {
                return launch(ViewDoubtsTeacherActivity.class, new Intent().putExtra("data", d));
            }
        }
        // Reaching this line means the seeded doubt was not returned for batchId, so the test
        // fails on its setup rather than on the screen.
        throw new AssertionError("doubt not listed");
    }

    /** The screen reports the change and closes a second later with result 105 for the list. */
    private void closesChanged(ViewDoubtsTeacherActivity a, String status) {
        awaitText(a, status);
        // Advances the main looper by one second so the screen's delayed finish runs; without
        // this, isFinishing would still be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        // The result code is checked only after the delay, because it is read together with the
        // finish.
        assertEquals(105, shadowOf(a).getResultCode());
    }

    private JsonArray updates(String doubtId) {
        // The stored updates array holds the question as entry 0 and each reply after it, in
        // order.
        return store.findById("doubts", doubtId).getAsJsonArray("updates");
    }

    @Test
    public void batchDoubtsAreSplitIntoOpenAndSolvedAndOpenTheDoubtScreen() throws Exception {
        // The first doubt is open and the second is closed, so each tab should get exactly one of
        // them.
        String open = Json.str(doubt("What is inertia?", false), "_id");
        doubt("Why is the sky blue?", true);
        // This doubt carries a different batch_id than batchId, so the item counts of 1 on both
        // tabs show that the list filters by batch.
        store.insert("doubts", Json.obj("batch_id", "64a0000000000000000000bb", "student_id", studentId, "closed", false,
                "updates", Json.arr(Json.obj("remarks", "Another batch", "attachments", Json.arr()))));

        DoubtTeacherActivity a = launch(DoubtTeacherActivity.class,
                new Intent().putExtra("batch_id", batchId).putExtra("batchName", "Physics"));
        ViewPager pager = a.findViewById(R.id.vpDoubt);
        // Page 0 of the pager is the Open tab and page 1 is the Solved tab.
        RecyclerView openList = page(pager, 0).getView().findViewById(R.id.recycler_view);
        View row = row(openList, 0);
        assertEquals(1, openList.getAdapter().getItemCount());
        assertEquals("What is inertia?", text(row, R.id.txtDescription));
        assertEquals("Asked by: Demo Student", text(row, R.id.txtAddedBy));
        RecyclerView solvedList = page(pager, 1).getView().findViewById(R.id.recycler_view);
        assertEquals("Why is the sky blue?", text(row(solvedList, 0), R.id.txtDescription));
        assertEquals(1, solvedList.getAdapter().getItemCount());

        // The row's view button must start the detail screen with the clicked doubt serialized in
        // the "data" extra.
        row.findViewById(R.id.mbView).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewDoubtsTeacherActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(open, ((DoubtListData.DoubtsBean) view.getSerializableExtra("data")).get_id());
    }

    @Test
    public void teacherReadsTheQuestionAndRepliesAndAnswers() {
        // The extra argument seeds one teacher reply with a single attachment, so updates holds
        // the question at 0 and this reply at 1.
        String id = Json.str(doubt("What is inertia?", false, Json.obj("remarks", "Which chapter?", "from", "t",
                "attachments", Json.arr(Json.obj("link", "uploads/fig1.png")), "user_id", teacherId,
                "created_at", Json.now())), "_id");

        ViewDoubtsTeacherActivity a = open(id);
        assertEquals("What is inertia?", text(a.findViewById(R.id.coordinatorLayout), R.id.txtDescription));
        assertEquals("Asked by: Demo Student", text(a.findViewById(R.id.coordinatorLayout), R.id.txtAddedBy));
        RecyclerView replies = a.findViewById(R.id.recycler_viewReply);
        View reply = row(replies, 0);
        assertEquals(1, replies.getAdapter().getItemCount());
        assertEquals("Which chapter?", text(reply, R.id.txtRemarks));
        // The single link in the seeded reply gives its attachment list exactly one item.
        assertEquals(1, ((RecyclerView) reply.findViewById(R.id.recycler_viewAttachment)).getAdapter().getItemCount());

        ((EditText) a.findViewById(R.id.edtRemarks)).setText("A body keeps its state of motion");
        a.findViewById(R.id.mbReplay).performClick();
        closesChanged(a, "Reply sent");
        // The new reply is at index 2, after the question at 0 and the seeded reply at 1.
        JsonObject answer = updates(id).get(2).getAsJsonObject();
        assertEquals("A body keeps its state of motion", Json.str(answer, "remarks"));
        assertEquals("t", Json.str(answer, "from"));
        // A reply alone leaves the doubt open.
        assertFalse(store.findById("doubts", id).get("closed").getAsBoolean());
    }

    @Test
    public void teacherMarksADoubtSolvedAndItOpensAsSolved() {
        String id = Json.str(doubt("What is inertia?", false), "_id");
        ViewDoubtsTeacherActivity a = open(id);
        a.findViewById(R.id.mbSolved).performClick();
        closesChanged(a, "Doubt marked as solved");
        JsonObject d = store.findById("doubts", id);
        assertTrue(d.get("closed").getAsBoolean());
        // open() fetches through the API again below, so the second screen reflects the stored
        // closed state.
        assertTrue(d.has("closed_at"));

        ViewDoubtsTeacherActivity again = open(id);
        // For a solved doubt, the reply box is hidden and a resolved line is shown in its place.
        assertEquals(View.GONE, again.findViewById(R.id.llAddReply).getVisibility());
        assertTrue(text(again.findViewById(R.id.coordinatorLayout), R.id.txtResolved)
                .startsWith("This question was marked as solved on"));
    }

    @Test
    public void teacherDeletesADoubtAfterConfirming() {
        String id = Json.str(doubt("What is inertia?", false), "_id");
        ViewDoubtsTeacherActivity a = open(id);
        a.findViewById(R.id.mbDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closesChanged(a, "Doubt deleted");
        assertNull(store.findById("doubts", id));
    }

    @Test
    public void emptyReplyIsRefusedAndAVanishedDoubtShowsServerError() {
        String id = Json.str(doubt("What is inertia?", false), "_id");
        ViewDoubtsTeacherActivity a = open(id);
        a.findViewById(R.id.mbReplay).performClick();
        // An empty remark is refused before anything is sent, so updates still holds only the
        // question.
        awaitText(a, "Enter remark");
        assertEquals(1, updates(id).size());

        // The doubt is removed after the screen has opened, so the next reply reaches the server
        // for a doubt that no longer exists.
        store.remove("doubts", id);
        ((EditText) a.findViewById(R.id.edtRemarks)).setText("Newton's first law");
        a.findViewById(R.id.mbReplay).performClick();
        awaitText(a, "Server error, please try again");
        // The test waits the same one second a success would wait; on error the screen must stay
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.isFinishing());
    }
}
