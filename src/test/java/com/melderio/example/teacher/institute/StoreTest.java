/*
 * Tests of the store tab, with one seeded paid, published course taught by ADMIN. The list opens a
 * course's sales screen and then its editor. A reload after the last course is removed empties the
 * tab. The editor refuses an empty price and saves the changed fields. serveUserLists runs first
 * so the user and batch lists can be read.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.store.StoreListAdapter;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.views.activity.store.CourseEditActivity;
import com.melderio.example.teacher.views.activity.store.CoursePerformanceActivity;
import com.melderio.example.teacher.views.fragment.store.StoreTeacherFragment;
import com.melderio.example.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The store tab: the institute's courses, a course's sales, editing a course.
 */
public class StoreTest extends InstituteTest {

    private JsonObject course;

    @Before
    public void seed() {
        signInAs(TEACHER);
        serveUserLists();
        // Cost is a nested object with a base of 1999 and a discount of 15; the editor test turns
        // these into a final price.
        course = insert("courses", "name", "JEE Crash Course", "type", "paid", "published", true,
                "cost", Json.obj("base", 1999, "discount", 15), "teacher_id", ADMIN);
    }

    @Test
    public void aCourseOfTheStoreOpensItsSalesAndEditor() {
        // A successful purchase of this course gives the sales screen data, so its line chart is
        // shown.
        insert("purchases", "student_id", SEED_STUDENT, "type", "course", "course_id", id(course), "amount", 169900,
                "gateway_type", "razorpay", "status", "success", "created_at", Json.now());
        FragmentHost.tab = StoreTeacherFragment::new;
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        RecyclerView list = host.fragment.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() instanceof StoreListAdapter);
        View row = rows(list).get(0);
        assertEquals("JEE Crash Course", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.rlMain).performClick();
        // The row opens the sales screen for a result, and the test builds that screen itself from
        // the same intent.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;

        CoursePerformanceActivity sales = Robolectric.buildActivity(CoursePerformanceActivity.class, open).setup().get();
        await(() -> sales.findViewById(R.id.llLineChart).getVisibility() == View.VISIBLE);
        sales.findViewById(R.id.llEditCourse).performClick();
        assertEquals(CourseEditActivity.class.getName(),
                shadowOf(sales).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aReloadWithNoCoursesLeftIsWhatTheTabShowsWhenOpenedAgain() {
        FragmentHost.tab = StoreTeacherFragment::new;
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        RecyclerView list = host.fragment.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() instanceof StoreListAdapter);

        backend.store().remove("courses", id(course));
        // Result 105 is the code the editor returns after a save. Passed here after the course is
        // removed, it makes the fragment reload, find no courses and hide the list.
        host.fragment.onActivityResult(103, 105, null);
        await(() -> list.getVisibility() == View.GONE);
        // FragmentHost.tab still holds the store fragment, so a second host shows the store tab
        // again, with its empty text.
        FragmentHost again = Robolectric.buildActivity(FragmentHost.class).setup().get();
        View none = again.fragment.getView().findViewById(R.id.txtNoLiveClass);
        await(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEditedCourseIsSavedAndAnEmptyPriceIsRefused() {
        // A second teacher gives the teacher spinner an entry at index 1.
        JsonObject other = insert("users", "type", "T", "admin", false, "name", "Vikram", "phone_number", "9876512345");
        // The editor takes the course as a CoursesBean extra, built here by Gson from JSON in
        // which teacher_id is an object holding the _id.
        CourseEditActivity screen = Robolectric.buildActivity(CourseEditActivity.class, new Intent().putExtra("courseData",
                Json.GSON.fromJson(Json.obj("_id", id(course), "name", "JEE Crash Course", "published", true,
                        "cost", Json.obj("base", 1999, "discount", 15), "teacher_id", Json.obj("_id", ADMIN)),
                        StoreData.CoursesBean.class))).setup().get();
        EditText price = screen.findViewById(R.id.txtPrice);
        await(() -> "1999".equals(price.getText().toString()));
        // 1999 less 15 percent is 1699.15, and the final price shows 1699. The expected text goes
        // through Util.showInCurrency so the currency format matches.
        assertEquals(Util.showInCurrency("1699"), ((TextView) screen.findViewById(R.id.txtFinalPrice)).getText().toString());

        ((Spinner) screen.findViewById(R.id.spnTeacherName)).setSelection(1);
        // Spinner selection callbacks run on layout, so the new selection reaches the screen only
        // after this.
        layout(screen);
        price.setText("");
        screen.findViewById(R.id.txtSave).performClick();
        await(() -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.please_enter_price), snackbar(screen));

        price.setText("2499");
        ((EditText) screen.findViewById(R.id.txtName)).setText("JEE Full Course");
        ((CompoundButton) screen.findViewById(R.id.swtCourse)).setChecked(false);
        screen.findViewById(R.id.txtSave).performClick();
        await(() -> "JEE Full Course".equals(Json.str(stored("courses", course), "name")));
        JsonObject saved = stored("courses", course);
        assertEquals(2499, saved.getAsJsonObject("cost").get("base").getAsInt());
        // The discount is still 15 even though only the base price changed.
        assertEquals(15, saved.getAsJsonObject("cost").get("discount").getAsInt());
        assertFalse(saved.get("published").getAsBoolean());
        // teacher_id is saved as the plain id of the teacher chosen in the spinner, although it
        // was sent in as an object.
        assertEquals(id(other), Json.str(saved, "teacher_id"));
        await(() -> "Course updated".equals(snackbar(screen)));
        // The editor finishes after a pause that follows its snackbar. A second of looper time
        // lets that delayed step run, and the result code is then 105.
        later(1000);
        assertTrue(screen.isFinishing());
        assertEquals(105, shadowOf(screen).getResultCode());
    }
}
