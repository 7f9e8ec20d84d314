/*
 * Checks the teacher's test report screens against the test backend. It covers the report of who
 * attempted a test and who did not, the result page it opens, the result list with its own result
 * page, and the server-error messages when a test or result is gone. It also covers the daily quiz
 * report's chips. seed() stores a test for the batch, one result for the seed student and a second
 * enrolled student without one, keeping both ids in fields. Each screen is opened with a single
 * string extra whose key differs per screen, and result pages are read as the HTML their WebView
 * loaded.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.test.ReportNotAttemptTestAdapter;
import com.melderio.example.teacher.adapter.test.ReportTestAdapter;
import com.melderio.example.teacher.adapter.test.TestResultAdapter;
import com.melderio.example.teacher.views.activity.quiz.DailyQuizTeacherActivity;
import com.melderio.example.teacher.views.activity.test.ResultListActivity;
import com.melderio.example.teacher.views.activity.test.TestReportActivity;
import com.melderio.example.teacher.views.activity.test.TestV2WebResultActivity;
import com.melderio.example.teacher.views.activity.test.TestWebResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

/**
 * A test's report (from a tab's View report), its result list, a student's result page, and the
 * daily quiz report.
 */
public class TestReportTest extends TeacherScreenTest {

    /**
     * Filled by seed() and read by the two tests that call it.
     */
    private String testId, resultId;

    /** A paid test of the batch that the seed student took (8 of 10) and a second student did not. */
    private void seed() {
        String batchId = seedBatch();
        JsonObject second = backend.store().insert("users", Json.obj("type", "S", "name", "Second Student"));
        backend.store().insert("enrolments", Json.obj("batch_id", batchId, "student_id", Json.str(second, "_id"),
                "status", "active"));
        testId = Json.str(seedTest(batchId, "Mechanics mock", 2, "1", daysFromNow(-1), "Physics"), "_id");
        // 8 of 10 marks and one answer; the result page is later searched for the student's name,
        // Scored: 8/10 and the answer text.
        resultId = Json.str(backend.store().insert("test_results", Json.obj("test_id", testId, "student_id", STUDENT_ID,
                "marks_scored", 8, "total_marks", 10, "created_at", daysFromNow(0), "answers", Json.arr(
                        Json.obj("question", "Unit of force?", "answer", "Newton", "correct", true)))), "_id");
    }

    /**
     * Opens any activity with one string extra. Callers pass the key that screen reads, such as
     * test_id, testId or resultId.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The HTML the result screen's WebView shows, once it has arrived. */
    private static String page(Activity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        await(() -> web.getLastLoadData() != null);
        // The shadow keeps only the last loadData call. The data is Base64-decoded here, so the
        // screen is expected to pass its HTML base64-encoded.
        return new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT));
    }

    @Test
    public void reportListsWhoTookTheTestAndOpensAResult() {
        seed();
        TestReportActivity report = open(TestReportActivity.class, "test_id", testId);
        RecyclerView list = report.findViewById(R.id.recycler_view);
        // Waits until the attempted list, under ReportTestAdapter, holds the one stored result.
        await(() -> rows(list, ReportTestAdapter.class) == 1);
        // The summary matches the fixture: one attempt, 8 marks shown as 8.0, one of two students
        // attempting shown as 0.5, and 8 of 10 shown on the row as 80%.
        assertEquals("1", text(report, R.id.txtTotalAttempt));
        assertEquals("No", text(report, R.id.txtIsFree));
        assertEquals("2", text(report, R.id.txtAttempts));
        assertEquals("8.0", text(report, R.id.txtResult));
        assertEquals("0.5", text(report, R.id.txtStudentAttempt));
        assertEquals("Demo Student", ((TextView) row(list, 0).findViewById(R.id.txtStudentName)).getText().toString());
        assertEquals("80%", ((TextView) row(list, 0).findViewById(R.id.txtScore)).getText().toString());
        report.findViewById(R.id.chipNotAttempt).performClick();
        assertEquals(1, rows(list, ReportNotAttemptTestAdapter.class));
        assertEquals("Second Student", ((TextView) row(list, 0).findViewById(R.id.txtStudentName)).getText().toString());
        report.findViewById(R.id.chipAttempt).performClick();
        // txtView starts the result page for a result, carrying the id under result_id.
        row(list, 0).findViewById(R.id.txtView).performClick();
        Intent opened = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(resultId, opened.getStringExtra("result_id"));

        TestV2WebResultActivity result = Robolectric.buildActivity(TestV2WebResultActivity.class, opened).setup().get();
        String html = page(result);
        assertTrue(html, html.contains("Demo Student") && html.contains("Scored: 8/10") && html.contains("Newton"));
        WebView web = result.findViewById(R.id.webview);
        // A link of the page leads out: the browser opens it, not this page with its bridge.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://outside.example/"));
        // Returning true means the WebView does not load the link itself; the client starts an
        // ACTION_VIEW intent with the same URL instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/", browser.getDataString());
        ((com.melderio.example.teacher.views.activity.test.WebAppResultInterface)
                shadowOf(web).getJavascriptInterface("Android")).submit();
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultListOpensAStudentsResultPage() {
        seed();
        ResultListActivity results = open(ResultListActivity.class, "testId", testId);
        RecyclerView list = results.findViewById(R.id.rvResult);
        await(() -> rows(list, TestResultAdapter.class) == 1);
        assertEquals("Demo Student", ((TextView) row(list, 0).findViewById(R.id.txtStudentName)).getText().toString());
        row(list, 0).findViewById(R.id.mbView).performClick();
        Intent opened = shadowOf(results).getNextStartedActivityForResult().intent;
        // This list opens TestWebResultActivity, not the V2 page that the report opens.
        assertEquals(TestWebResultActivity.class.getName(), opened.getComponent().getClassName());

        TestWebResultActivity result = Robolectric.buildActivity(TestWebResultActivity.class, opened).setup().get();
        assertTrue(page(result).contains("Mechanics mock"));

        // A test that is gone: the list says the server failed.
        ResultListActivity none = open(ResultListActivity.class, "testId", "64a0000000000000000000ff");
        await(() -> none.getString(R.string.server_error_try).equals(snackbar(none)));

        // A result that is gone: the screen says the server failed.
        backend.store().remove("test_results", resultId);
        TestWebResultActivity gone = open(TestWebResultActivity.class, "resultId", resultId);
        String failed = gone.getString(R.string.server_error_try);
        await(() -> failed.equals(snackbar(gone)));
    }

    @Test
    public void dailyQuizReportSwitchesBetweenItsLists() {
        seedBatch();
        // Built without extras after seedBatch.
        DailyQuizTeacherActivity quiz = Robolectric.buildActivity(DailyQuizTeacherActivity.class).setup().get();
        assertEquals(quiz.getString(R.string.daily_quiz),
                ((androidx.appcompat.widget.Toolbar) quiz.findViewById(R.id.toolbar)).getTitle().toString());
        quiz.findViewById(R.id.chipNotAttempt).performClick();
        // Choosing the not-attempted chip disables that chip, and with nothing to list the shared
        // list is hidden.
        assertTrue(!quiz.findViewById(R.id.chipNotAttempt).isEnabled());
        assertEquals(View.GONE, quiz.findViewById(R.id.recycler_view).getVisibility());
    }
}
