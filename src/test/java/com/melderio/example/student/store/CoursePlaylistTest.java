/*
 * Opens a course's playlist screen with the courseId extra and walks from the lesson list to the
 * lesson's tests and documents, which sit on pages of the screen's pager. A document is then
 * opened in a viewer built from the started intent. The viewer downloads the file into its cache
 * and reports the time spent once destroyed. A paid course that was never bought must show an
 * error instead of the playlist.
 */
package com.melderio.example.student.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.view.activity.ViewPdfStudentActivity;
import com.melderio.example.student.view.activity.store.CoursePlaylistActivity;
import com.melderio.example.student.view.activity.test.TestWebStudentActivity;
import com.melderio.example.student.view.fragment.store.DocumentFragment;
import com.melderio.example.student.view.fragment.store.PlaylistFragment;
import com.melderio.example.student.view.fragment.store.TestsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * Studying a course: its playlist, a lesson's documents and tests, and reading a document.
 */
public class CoursePlaylistTest extends StoreTest {

    private JsonObject basics;

    @Before
    public void seed() {
        signInAs(STUDENT);
        // A free course, so the playlist opens without a purchase; StoreTest.course gives it one
        // section and one lesson.
        basics = course("Basics", "free");
    }

    /** The playlist screen as the store opens it for a course. */
    private CoursePlaylistActivity playlist(JsonObject course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlaylistActivity.class)
                .putExtra("courseId", Json.str(course, "_id"));
        return Robolectric.buildActivity(CoursePlaylistActivity.class, intent).setup().get();
    }

    /**
     * Waits for a fragment of that class to be attached to the screen, then returns the list in
     * its view.
     */
    private static <T extends androidx.fragment.app.Fragment> RecyclerView list(CoursePlaylistActivity screen, Class<T> tab) {
        await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(tab::isInstance));
        return screen.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void studiesALessonsDocumentsAndTests() throws Exception {
        // Known bytes are served as the lesson's document, so the downloaded copy can be compared
        // byte for byte.
        byte[] pdf = "%PDF-1.4 notes".getBytes();
        String link = backend.storeFile("notes.pdf", pdf);
        // Points the lesson's only document link at the stored file instead of the seeded path.
        backend.store().modify("courses", Json.str(basics, "_id"), c -> c.getAsJsonArray("lessons").get(0).getAsJsonObject()
                .getAsJsonObject("material").getAsJsonArray("links").get(0).getAsJsonObject().addProperty("link", link));
        CoursePlaylistActivity screen = playlist(basics);
        RecyclerView lessons = list(screen, PlaylistFragment.class);
        // Two rows: the section header Mechanics and the lesson row, which shows the lesson's
        // description.
        await(() -> lessons.getChildCount() == 2);
        assertTrue(shows(lessons.getChildAt(0), "Mechanics"));
        assertTrue(shows(lessons.getChildAt(1), "Speed and time"));

        // Selecting the lesson fills the other pages with its tests and documents.
        lessons.getChildAt(1).findViewById(R.id.llMainRow).performClick();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Page 2 holds the tests and page 1 the documents.
        pager.setCurrentItem(2);
        RecyclerView tests = list(screen, TestsFragment.class);
        // The seeded lesson lists the same test twice, hence two rows.
        await(() -> tests.getChildCount() == 2);
        assertTrue(shows(tests.getChildAt(1), "Test 2"));
        // The seeded total_time of 150 is shown as 2 Minute.
        assertTrue(shows(tests.getChildAt(1), "2 Minute"));
        tests.getChildAt(0).findViewById(R.id.mbStart).performClick();
        assertEquals(TestWebStudentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(1);
        RecyclerView documents = list(screen, DocumentFragment.class);
        await(() -> documents.getChildCount() == 1);
        assertTrue(shows(documents, "Document (PDF)"));
        documents.getChildAt(0).findViewById(R.id.download_the_file).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The viewer gets the full address: the backend's base URL followed by the stored link.
        assertEquals(backend.baseUrl() + link, open.getStringExtra("url"));

        ActivityController<ViewPdfStudentActivity> viewer = Robolectric.buildActivity(ViewPdfStudentActivity.class, open).setup();
        // The viewer caches the file under the link's last path segment.
        File cached = new File(viewer.get().getCacheDir(), link.substring(link.lastIndexOf('/') + 1));
        // Waits until the whole file is written before comparing its contents.
        await(() -> cached.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(cached.toPath()));
        // Leaving the document reports the time spent on it.
        viewer.pause().stop().destroy();
        // d1 is the _id the seeded lesson gives its document.
        await(() -> backend.store().findOne("reports", "item_id", "d1") != null);
    }

    @Test
    public void aPaidCourseStaysClosedUntilBought() {
        JsonObject physics = course("Physics Crash", "paid");
        CoursePlaylistActivity screen = playlist(physics);
        // A paid course that was not bought is refused, and the screen shows its server error
        // text.
        await(() -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.server_error_try)));
        // No playlist page is added for it.
        assertFalse(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlaylistFragment));
    }
}
