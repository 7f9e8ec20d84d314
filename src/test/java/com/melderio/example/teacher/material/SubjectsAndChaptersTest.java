/*
 * Drives the study-material list screen as a user would and checks both what it shows and the
 * stored subjects. Each test opens the screen and waits until its load reaches a known state. It
 * then clicks a button or menu item, fills a dialog field and presses the positive button, and
 * waits for the view to change before checking the JSON that subjects() returns. Subjects show as
 * tabs whose custom view holds the name and a menu button, while chapters show as rows found by
 * their text. One test forces an older SDK level through reflection and must reset it afterwards.
 */
package com.melderio.example.teacher.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialListActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The subjects (tabs) and chapters (rows) of a batch's study material (StudyMaterialListActivity).
 */
public class SubjectsAndChaptersTest extends MaterialTest {

    /**
     * Reads the name from tab i's custom view; getTabAt gives null for an index past the tab
     * count, so callers wait for the count first.
     */
    private static String tab(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvSubjectName)).getText().toString();
    }

    /**
     * The dialog is not dismissed here: if the screen rejects the text it stays open, and the same
     * dialog can be answered again, as refusesEmptyAndDuplicateNames does.
     */
    private static void answer(AlertDialog dialog, int field, String text) {
        ((TextView) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsASubjectAndAChapter() {
        StudyMaterialListActivity list = openList();
        // Waiting for the empty-state view means the first load has ended with no material, so the
        // subject added next becomes the first and only tab.
        await(() -> list.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.fabSubject).performClick();
        answer(dialog(), R.id.name_edittext, "Physics");
        TabLayout tabs = list.findViewById(R.id.tabs);
        // The tab appears only once the add has been handled, hence a wait rather than an
        // immediate check.
        await(() -> tabs.getTabCount() == 1);
        assertEquals("Physics", tab(tabs, 0));

        list.findViewById(R.id.fabChapter).performClick();
        AlertDialog dialog = dialog();
        // Selects the first subject in the dropdown; without a pick the chapter is refused with
        // please_select_a_subject, as the last test shows.
        pick(dialog.findViewById(R.id.autoCompleteFile), 0);
        answer(dialog, R.id.txtChapterName, "Motion");
        await(() -> find(list.getWindow().getDecorView(), "Motion") != null);
        // The chapter is kept as entry 0 of the first subject's "categories" array, under "name".
        assertEquals("Motion", Json.str(subjects().get(0).getAsJsonObject().getAsJsonArray("categories")
                .get(0).getAsJsonObject(), "name"));
    }

    @Test
    public void renamesAndDeletesSubjectsAndChapters() {
        // The seeded material is one subject, Physics, with two chapters, one of them Waves, as
        // the tab count and the chapter count after one delete show.
        seedMaterial();
        StudyMaterialListActivity list = openList();
        TabLayout tabs = list.findViewById(R.id.tabs);
        // Waves showing means the chapters are loaded, not just the tab.
        await(() -> find(list.getWindow().getDecorView(), "Waves") != null);

        // The subject menu opens from the button inside the tab's custom view; popup picks its
        // Edit item.
        tabs.getTabAt(0).getCustomView().findViewById(R.id.ibSubjectMenuBar).performClick();
        popup(R.id.mbEdit);
        answer(dialog(), R.id.name_edittext, "Mechanics");
        await(() -> tab(tabs, 0).equals("Mechanics"));
        // The rename must reach the stored subject as well as the tab label.
        assertEquals("Mechanics", Json.str(subjects().get(0).getAsJsonObject(), "name"));

        // Chapter rows are found by their text; the row's menu button sits beside that text, so it
        // is looked up from the parent.
        View waves = find(list.getWindow().getDecorView(), "Waves");
        ((View) waves.getParent()).findViewById(R.id.ibChapterMenuBar).performClick();
        popup(R.id.mbEdit);
        answer(dialog(), R.id.name_edittext, "Sound");
        await(() -> find(list.getWindow().getDecorView(), "Sound") != null);

        View sound = find(list.getWindow().getDecorView(), "Sound");
        ((View) sound.getParent()).findViewById(R.id.ibChapterMenuBar).performClick();
        popup(R.id.mbDelete);
        // Deleting asks for confirmation first; the positive button confirms it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> find(list.getWindow().getDecorView(), "Sound") == null);
        // Of the two seeded chapters, only one is left.
        assertEquals(1, subjects().get(0).getAsJsonObject().getAsJsonArray("categories").size());

        tabs.getTabAt(0).getCustomView().findViewById(R.id.ibSubjectMenuBar).performClick();
        popup(R.id.mbDelete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store is polled because the delete completes only after the click has returned.
        await(() -> subjects().size() == 0);
    }

    @Test
    public void refusesEmptyAndDuplicateNames() {
        seedMaterial();
        StudyMaterialListActivity list = openList();
        await(() -> ((TabLayout) list.findViewById(R.id.tabs)).getTabCount() == 1);

        list.findViewById(R.id.fabSubject).performClick();
        AlertDialog dialog = dialog();
        // A name of only spaces counts as empty.
        answer(dialog, R.id.name_edittext, "  ");
        await(() -> shows(list, list.getString(R.string.subject_field_is_empty)));
        // The dialog stayed open after the refusal, so it is reused; "physics" clashes with the
        // seeded "Physics", so the duplicate check ignores case.
        answer(dialog, R.id.name_edittext, "physics");
        await(() -> shows(list, list.getString(R.string.subject_already_exists)));
        // Neither refusal closed the dialog or added a subject.
        assertTrue(dialog.isShowing());
        assertEquals(1, subjects().size());

        list.findViewById(R.id.fabChapter).performClick();
        // No subject is picked in the dropdown here, so the chapter is refused.
        answer(dialog(), R.id.txtChapterName, "Optics");
        await(() -> shows(list, list.getString(R.string.please_select_a_subject)));
    }

    /** Before Android 6 the screen reads the cache that materialDetail writes. */
    @Test
    public void olderAndroidShowsTheCachedCopyAtOnce() {
        seedMaterial();
        StudyMaterialListActivity first = openList();
        await(() -> ((TabLayout) first.findViewById(R.id.tabs)).getTabCount() == 1);
        // The first screen fills the cache; after it finishes, every stored material is removed
        // (the predicate matches all), so the second screen can only show Physics from the cache.
        first.finish();
        backend.store().removeWhere("materials", d -> true);

        // LOLLIPOP_MR1 is API 22, the level just below Android 6.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            StudyMaterialListActivity list = openList();
            TabLayout tabs = list.findViewById(R.id.tabs);
            // Checked without waiting: the cached copy must be on screen as soon as openList
            // returns.
            assertEquals(1, tabs.getTabCount());
            assertEquals("Physics", tab(tabs, 0));
        } finally {
            // Runs even if an assertion fails, so later tests don't keep the forced level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
