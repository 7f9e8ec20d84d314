/*
 * Robolectric tests for a batch's study material screens: the subjects screen with its tabs and
 * chapter lists, a chapter's documents screen, their offline copies, the older
 * StudentStudyMaterialDetail list, and paid-material locks. subjects() stores the batch as the
 * selected one in Config and opens the subjects screen with the batch id and name extras; open()
 * taps a chapter and returns the intent started, from which chapter() and the offline test build
 * the documents screen. Batches, chapters and materials are seeded through StoreTest helpers, and
 * the tests check started intents, bookmark documents, result codes and the material JSON cached
 * in Config's preferences.
 */
package com.melderio.example.student.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.student.view.activity.batch.StudyMaterialDocumentsStudentActivity;
import com.melderio.example.student.view.activity.batch.StudyMaterialStudentActivity;
import com.melderio.example.student.view.activity.download.StudyMaterialDocumentsStudentDownloadActivity;
import com.melderio.example.student.view.activity.download.StudyMaterialStudentDonwloadActivity;
import com.melderio.example.student.view.fragment.StudentStudyMaterialDetail;
import com.melderio.example.teacher.views.activity.batch.WatchOfflineVideoActivity;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A batch's study material: subjects, a chapter's materials, opening one, bookmarks, and locks.
 */
public class StudyMaterialTest extends StoreTest {

    @Before
    public void grantStorage() {
        signInAs(STUDENT);
        // The dashboard asked for these before; the screens load only once they are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The subjects screen as the dashboard opens it for the selected batch, once loaded. */
    private StudyMaterialStudentActivity subjects(JsonObject batch) {
        // The batch is stored as selected in Config as well as passed in the intent extras.
        Config.setSelectedBatchId(Json.str(batch, "_id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyMaterialStudentActivity.class)
                .putExtra("batchid_view", Json.str(batch, "_id")).putExtra("batch_name", Json.str(batch, "name"));
        StudyMaterialStudentActivity screen = Robolectric.buildActivity(StudyMaterialStudentActivity.class, intent).setup().get();
        // While loading, a placeholder stands in for the tabs and pages.
        await(() -> {
            TabLayout tabs = screen.findViewById(R.id.tabs);
            return tabs != null && tabs.getTabCount() > 0 && tabs.getTabAt(0).getCustomView() != null;
        });
        return screen;
    }

    /** The documents screen the chapter opens. */
    private ActivityController<StudyMaterialDocumentsStudentActivity> chapter(Activity screen, String name) {
        // Returns the controller rather than the activity, so a test can take its intent for
        // receiveResult as the locked-material test does.
        return Robolectric.buildActivity(StudyMaterialDocumentsStudentActivity.class, open(screen, name)).setup();
    }

    /** Taps the chapter on a subjects screen's page; the intent it starts. */
    private static Intent open(Activity screen, String name) {
        // Waits until the chapter list exists and shows the name, then clicks the
        // chapterRootLayout of the matching row in the first RecyclerView under arvChapters.
        await(() -> screen.findViewById(R.id.arvChapters) != null && shows(screen.findViewById(R.id.arvChapters), name));
        row(first(screen.findViewById(R.id.arvChapters), RecyclerView.class), name).findViewById(R.id.chapterRootLayout).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static RecyclerView cards(Activity documents) {
        RecyclerView cards = documents.findViewById(R.id.download_data_recycler_view);
        // Waits until at least one card is laid out before the list is returned.
        await(() -> cards.getChildCount() > 0);
        return cards;
    }

    @Test
    public void studiesAChapterOpensADocumentAndKeepsABookmark() {
        JsonObject algebra = batch("Algebra", Json.obj("type", "free"));
        enrol(algebra, "active");
        // Notes has type 0 and opens the PDF viewer; in the unpaid-batch tests, the material whose
        // last argument is true is the one that stays open.
        chapter(algebra, "Maths", "Equations", material("Notes", 0, "uploads/notes.pdf", false),
                material("Graph", 1, "uploads/graph.png", false));
        StudyMaterialStudentActivity screen = subjects(algebra);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertTrue(shows(tabs.getTabAt(0).getCustomView(), "Maths"));
        // The subject tab shows its name and its chapter count, here 1 Chapter.
        assertTrue(shows(tabs.getTabAt(0).getCustomView(), "1 Chapter"));

        StudyMaterialDocumentsStudentActivity documents = chapter(screen, "Equations").get();
        RecyclerView cards = cards(documents);
        assertEquals(2, cards.getChildCount());
        // In this free batch the cards show unlimited views.
        assertTrue(shows(cards, "Views Remaining: Unlimited"));
        row(cards, "Notes").findViewById(R.id.root).performClick();
        Intent pdf = shadowOf(documents).getNextStartedActivity();
        assertEquals(ViewPdfTeacherActivity.class.getName(), pdf.getComponent().getClassName());
        // The viewer gets the full URL, the backend base URL followed by the material's link.
        assertEquals(backend.baseUrl() + "uploads/notes.pdf", pdf.getStringExtra("url"));

        row(cards, "Graph").findViewById(R.id.ibBookMark).performClick();
        await(() -> shows(documents.getWindow().getDecorView(), "Material has been saved"));
        assertNotNull(backend.store().findOne("bookmarks", "student_id", STUDENT_ID));
        documents.findViewById(R.id.chipBookMark).performClick();
        // After Graph is bookmarked, the bookmark chip filters the cards down to that one.
        await(() -> cards.getChildCount() == 1);
        assertTrue(shows(cards, "Graph"));

        documents.onBackPressed();
        // Leaving the documents screen with back sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(documents).getResultCode());
    }

    @Test
    public void opensTheVideosKeptOffline() throws Exception {
        JsonObject algebra = batch("Algebra", Json.obj("type", "free"));
        enrol(algebra, "active");
        chapter(algebra, "Maths", "Equations", material("Lecture", 2, "abcdefghijk", false),
                material("Notes", 0, "uploads/notes.pdf", false));
        subjects(algebra); // the material screen keeps the copy the offline screens read
        // A file named after the lecture's link plus .mp4 is written to the cache directory; the
        // offline chapter must then show 1 card, the video only, so Notes, with no file kept, is
        // not listed.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "abcdefghijk.mp4").toPath(), new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyMaterialStudentDonwloadActivity.class)
                .putExtra("batchid_view", Json.str(algebra, "_id")).putExtra("batch_name", "Algebra");
        StudyMaterialStudentDonwloadActivity offline = Robolectric.buildActivity(StudyMaterialStudentDonwloadActivity.class, intent)
                .setup().get();
        Activity documents = Robolectric.buildActivity(StudyMaterialDocumentsStudentDownloadActivity.class,
                open(offline, "Equations")).setup().get();
        RecyclerView cards = cards(documents);
        assertEquals(1, cards.getChildCount());
        row(cards, "Lecture").findViewById(R.id.root).performClick();
        Intent play = shadowOf(documents).getNextStartedActivity();
        assertEquals(WatchOfflineVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the absolute path of that cached file as videoId.
        assertTrue(play.getStringExtra("videoId").endsWith("/cache/abcdefghijk.mp4"));
    }

    @Test
    public void theOlderMaterialListShowsWhatTheStudentMayOpen() {
        JsonObject physics = batch("Physics", Json.obj("type", "ot", "ot_amount", 1000));
        chapter(physics, "Mechanics", "Motion", material("Notes", 0, "uploads/notes.pdf", false),
                material("Syllabus", 0, "uploads/syllabus.pdf", true));
        // The fragment takes the batch id, teacher name and picture URL from its arguments.
        StudentStudyMaterialDetail detail = new StudentStudyMaterialDetail();
        Bundle args = new Bundle();
        args.putString("student_side_batch_id_view", Json.str(physics, "_id"));
        args.putString("student_side_batch_view_teacher_name", "Demo Teacher");
        // the batch picture's full URL, as the batch card hands it on
        args.putString("student_side_batch_image_view", backend.baseUrl() + "uploads/video-default.png");
        detail.setArguments(args);
        host(detail);
        RecyclerView list = detail.getView().findViewById(R.id.download_data_recycler_view);
        // One row, Syllabus: the batch is not paid, so Notes is left out of this list.
        await(() -> list.getChildCount() == 1);
        assertTrue(shows(list, "Syllabus"));
        // The picture URL is fetched into ImageLoader's disk cache, and the test waits for that
        // cached file to exist.
        File picture = ImageLoader.getInstance().getDiskCache().get(backend.baseUrl() + "uploads/video-default.png");
        await(picture::exists);

        // A batch the server does not know: the list stays empty and the screen stays up.
        StudentStudyMaterialDetail gone = new StudentStudyMaterialDetail();
        Bundle unknown = new Bundle();
        unknown.putString("student_side_batch_id_view", "64a0000000000000000000ff");
        gone.setArguments(unknown);
        host(gone);
        // Waits until the latest dialog is no longer showing, then requires that no adapter was
        // set on the list.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) gone.getView().findViewById(R.id.download_data_recycler_view)).getAdapter());
    }

    @Test
    public void paidMaterialStaysLockedUntilTheBatchIsPaid() throws Exception {
        JsonObject physics = batch("Physics", Json.obj("type", "ot", "ot_amount", 1000, "validity", 6));
        chapter(physics, "Mechanics", "Motion", material("Notes", 0, "uploads/notes.pdf", false),
                material("Syllabus", 0, "uploads/syllabus.pdf", true));
        StudyMaterialStudentActivity screen = subjects(physics);
        ActivityController<StudyMaterialDocumentsStudentActivity> documents = chapter(screen, "Motion");
        RecyclerView cards = cards(documents.get());
        // In the unpaid batch Notes shows Locked and has no click listener, while Syllabus stays
        // openable.
        assertTrue(shows(row(cards, "Notes"), "Locked"));
        assertFalse(row(cards, "Notes").findViewById(R.id.root).hasOnClickListeners());
        assertTrue(row(cards, "Syllabus").findViewById(R.id.root).hasOnClickListeners());
        // Unlock closes both screens with result 150: the dashboard then opens the batch list to buy it.
        row(cards, "Notes").findViewById(R.id.tvLock).performClick();
        assertEquals(150, shadowOf(documents.get()).getResultCode());
        // Handing 150 from the documents screen to the subjects screen makes the subjects screen
        // finish with 150 as well.
        shadowOf(screen).receiveResult(documents.getIntent(), 150, null);
        assertEquals(150, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // buyBatch creates the order; once markOrderPaid settles it, verifyBatch must answer 200
        // for the purchase to be complete.
        RazorPayCourseOrderData order = buyBatch(physics);
        backend.markOrderPaid(order.getOrder().getId());
        assertEquals(200, verifyBatch(order));
        // A fresh subjects screen is opened for the now-paid batch.
        screen = subjects(physics);
        // The list is pulled down to fetch the material again.
        pull(screen.findViewById(R.id.swipeRefresh));
        // The material is cached in preferences under the batch id plus _material_student; the
        // wait ends once that JSON holds no locked:true entry.
        await(() -> !Config.preferences.getString(Json.str(physics, "_id") + "_material_student", "").contains("\"locked\":true"));
        // With the batch paid, Notes in the reopened chapter has a click listener again.
        assertTrue(row(cards(chapter(screen, "Motion").get()), "Notes").findViewById(R.id.root).hasOnClickListeners());
    }
}
