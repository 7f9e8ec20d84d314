/*
 * Tests the student's doubt screens against the seeded store and backend. doubt() inserts a doubt
 * whose first update is the student's question, optionally closed and followed by replies. open()
 * grants camera and storage permissions before launching. addPicture() walks through the add-image
 * tile, the gallery chooser, the picker result and the UCrop result, writing real image bytes at
 * each step so the pick and the upload can complete. teachersList() signs in as the teacher to
 * read the batch's doubts through DoubtAPICall, then signs back in as the student, so the rest of
 * each test keeps the student's session.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.view.activity.doubt.DoubtStudentActivity;
import com.melderio.example.student.view.activity.doubt.NewDoubtActivity;
import com.melderio.example.student.view.activity.doubt.ViewDoubtsStudentActivity;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.networking.DoubtAPICall;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/**
 * The student's doubts: the Open and Solved tabs, asking one with a picture, reading the teacher's answer
 * and replying.
 */
public class DoubtStudentTest extends StudentClassTest {

    /**
     * Image bytes written both as the picked file and as the cropped file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private String doubt(String question, boolean closed, JsonObject... replies) {
        // The question is update 0, from "s"; any replies are appended after it in the order
        // given.
        JsonArray updates = Json.arr(Json.obj("remarks", question, "attachments", Json.arr(Json.obj("link", "uploads/q.png")),
                "from", "s", "user_id", STUDENT_ID, "created_at", daysFromNow(-1)));
        for (JsonObject r : replies) updates.add(r);
        // closed_at is set only for closed doubts and is null otherwise.
        return Json.str(store.insert("doubts", Json.obj("institute_id", INSTITUTE, "batch_id", batchId, "student_id", STUDENT_ID,
                "closed", closed, "closed_at", closed ? daysFromNow(0) : null, "created_at", daysFromNow(-1), "updates", updates)), "_id");
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // Camera as well as storage, since the add-image chooser offers both sources.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(screen, extras);
    }

    /** Add image, the chooser's gallery, the picked file, the crop screen's answer: the picture is uploaded. */
    private static void addPicture(Activity a) throws Exception {
        RecyclerView images = a.findViewById(R.id.recycler_viewImages);
        int before = images.getAdapter().getItemCount();
        a.findViewById(R.id.rlAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File picked = new File(a.getCacheDir(), "board.png");
        Files.write(picked.toPath(), PNG);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the picker result the screen starts the crop screen, whose output URI names where
        // the cropped image must be.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes the image to the crop output path, as the cropping activity would before
        // answering.
        Files.write(new File(cropped.getPath()).toPath(), PNG);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The upload is done once the images list has grown by one.
        await(() -> images.getAdapter().getItemCount() == before + 1);
    }

    /** The screen reports success and closes a second later with result 105 for the list. */
    private static void closesChanged(Activity a, String status) {
        awaitText(a, status);
        // One second of main-looper time covers the delayed finish, after which the result code
        // must be 105.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(105, shadowOf(a).getResultCode());
    }

    private List<DoubtListData.DoubtsBean> teachersList() {
        // Switches to the teacher only for the API call, so the caller is still the student
        // afterwards.
        signInAs(TEACHER);
        List<DoubtListData.DoubtsBean> doubts = valueOf(DoubtAPICall.getInstance().getDoubtsItems(batchId)).getDoubts();
        signInAs(STUDENT);
        return doubts;
    }

    @Test
    public void ownDoubtsAreSplitIntoOpenAndSolvedAndOpenTheDoubtScreen() throws Exception {
        String open = doubt("What is inertia?", false);
        doubt("Why is the sky blue?", true);
        // A doubt of another student in the same batch, which must appear in neither tab.
        store.insert("doubts", Json.obj("batch_id", batchId, "student_id", "64a0000000000000000000aa", "closed", false,
                "updates", Json.arr(Json.obj("remarks", "Another student's", "attachments", Json.arr()))));
        DoubtStudentActivity a = launch(DoubtStudentActivity.class, new Intent().putExtra("batch_id", batchId));
        ViewPager pager = a.findViewById(R.id.vpDoubt);
        RecyclerView openList = page(pager, 0).getView().findViewById(R.id.recycler_view);
        assertEquals("What is inertia?", text(row(openList, 0), R.id.txtDescription));
        // The other student's doubt is excluded and the closed one is in Solved, so each tab holds
        // exactly one row.
        assertEquals(1, count(openList));
        RecyclerView solved = page(pager, 1).getView().findViewById(R.id.recycler_view);
        assertEquals("Why is the sky blue?", text(row(solved, 0), R.id.txtDescription));
        assertEquals(1, count(solved));

        // The View button passes the whole doubt as the serializable "data" extra.
        row(openList, 0).findViewById(R.id.mbView).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(open, ((DoubtListData.DoubtsBean) view.getSerializableExtra("data")).get_id());
        a.findViewById(R.id.btnAddNew).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(NewDoubtActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(batchId, ask.getStringExtra("batch_id"));
    }

    @Test
    public void studentAsksWithAPictureAndTheTeacherSeesIt() throws Exception {
        NewDoubtActivity a = open(NewDoubtActivity.class, new Intent().putExtra("batch_id", batchId).putExtra("batchName", "Physics"));
        // Validation runs in order: the remark first, then the image. The count check below shows
        // nothing is stored until both are given.
        a.findViewById(R.id.mbReplay).performClick();
        awaitText(a, "Enter remark");
        ((EditText) a.findViewById(R.id.edtRemarks)).setText("What is inertia?");
        a.findViewById(R.id.mbReplay).performClick();
        awaitText(a, "Enter doubt image");
        assertEquals(0, store.count("doubts"));

        addPicture(a);
        a.findViewById(R.id.mbReplay).performClick();
        closesChanged(a, "Doubt posted");
        // The teacher's list shows the question, the student's name, and an attachment whose file
        // is not empty.
        DoubtListData.DoubtsBean asked = teachersList().get(0);
        assertEquals("What is inertia?", asked.getUpdates().get(0).getRemarks());
        assertEquals("Demo Student", asked.getStudent_id().getName());
        String link = asked.getUpdates().get(0).getAttachments().get(0).getLink();
        assertTrue(backend.readFile(link).length > 0);
    }

    @Test
    public void studentReadsTheAnswerAndReplies() throws Exception {
        String id = doubt("What is inertia?", false, Json.obj("remarks", "Which chapter?", "attachments", Json.arr(),
                "from", "t", "user_id", TEACHER_ID, "created_at", daysFromNow(0)));
        // The bean comes from the teacher's API, which gives the serializable shape the screen
        // reads from "data".
        DoubtListData.DoubtsBean bean = teachersList().get(0);
        ViewDoubtsStudentActivity a = open(ViewDoubtsStudentActivity.class, new Intent().putExtra("data", bean));
        assertEquals("What is inertia?", text(a.getWindow().getDecorView(), R.id.txtDescription));
        RecyclerView replies = a.findViewById(R.id.recycler_viewReply);
        assertEquals("Which chapter?", text(row(replies, 0), R.id.txtRemarks));

        ((EditText) a.findViewById(R.id.edtRemarks)).setText("Chapter 3");
        addPicture(a);
        a.findViewById(R.id.mbReplay).performClick();
        closesChanged(a, "Reply sent");
        // Index 2 is the student's reply, after the question and the teacher's reply; it carries
        // the one uploaded picture.
        JsonObject reply = store.findById("doubts", id).getAsJsonArray("updates").get(2).getAsJsonObject();
        assertEquals("Chapter 3", Json.str(reply, "remarks"));
        assertEquals("s", Json.str(reply, "from"));
        assertEquals(1, reply.getAsJsonArray("attachments").size());
        assertEquals("Chapter 3", teachersList().get(0).getUpdates().get(2).getRemarks());
    }
}
