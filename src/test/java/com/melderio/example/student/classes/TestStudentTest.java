/*
 * Checks the student's test screens against the test backend. Each test inserts tests and results
 * through the two row builders, opens screens through launch, and reads the HTML each web screen
 * was given. Where the page's own script would act, the test acts in its place: it posts the
 * page's form with OkHttp, then calls the screen's Android bridge by reflection. The first test
 * follows one attempt from start to finish: the tabbed list, the attempt page, the stored result,
 * the list after it returns, and the teacher's report.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.dao.TestListStudentData;
import com.melderio.example.student.view.activity.quiz.DailyQuizStudentActivity;
import com.melderio.example.student.view.activity.test.TestReportStudentActivity;
import com.melderio.example.student.view.activity.test.TestV2StudentActivity;
import com.melderio.example.student.view.activity.test.TestV2WebStudentActivity;
import com.melderio.example.student.view.activity.test.TestWebStudentActivity;
import com.melderio.example.student.view.activity.test.TestWebStudentResultActivity;
import com.melderio.example.teacher.networking.TestAPICall;
import com.melderio.example.teacher.views.activity.test.TestV2WebResultActivity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The batch's tests by tab, attempting one on the page the server sends (its form and the Android.submit()
 * bridge), the student's report and result pages, and the daily quiz screen.
 */
public class TestStudentTest extends StudentClassTest {

    /** A test of the batch as the test tools leave it, two questions of one mark each. */
    private String test(String name, int type, int status, int attempts) {
        // Two questions with the answers Newton and Joule, one mark each, so a full attempt totals
        // 2 marks.
        JsonArray questions = Json.arr(Json.obj("question", "Unit of force?", "options", Json.arr("Newton", "Joule"),
                "answer", "Newton", "marks", 1), Json.obj("question", "Unit of work?", "options", Json.arr("Newton", "Joule"),
                "answer", "Joule", "marks", 1));
        // The first test shows how these fields are used: type 1 lists on tab 0, type 0 on tab 1
        // and type 2 on tab 2. A status of 2 is listed and 3 is not. attempts is the number the
        // row shows as Attempts Left.
        return Json.str(store.insert("tests", Json.obj("batch_id", batchId, "name", name, "type", type, "status", status,
                "publish_settings", Json.obj("type", "0", "price", 0, "attempts", attempts, "publish_at", null,
                        "auto_unpublish", false, "unpublish_at", null), "tags", Json.arr(Json.obj("name", "Physics")),
                "questions", questions, "created_at", daysFromNow(-2))), "_id");
    }

    private String result(String testId, String studentId, int scored) {
        // total_marks is fixed at 10, so scored is out of 10 and 8 reads as 80%. The result is
        // dated one day ago, after the test's creation.
        return Json.str(store.insert("test_results", Json.obj("test_id", testId, "student_id", studentId, "marks_scored", scored,
                "total_marks", 10, "answers", Json.arr(), "created_at", daysFromNow(-1))), "_id");
    }

    /** The HTML the screen's WebView was given. */
    private static String page(Activity screen) {
        WebView web = screen.findViewById(R.id.webview);
        // Waits until loadData has been called; the HTML arrives Base64-encoded, and the MIME
        // decoder tolerates line breaks in the encoded text.
        await(() -> shadowOf(web).getLastLoadData() != null);
        return new String(Base64.getMimeDecoder().decode(shadowOf(web).getLastLoadData().data));
    }

    private static String field(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        // Fails with the pattern as its message when the page lacks the field; otherwise returns
        // the first capture group.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** What the page's Close / Submit script ends with: the screen's Android.submit(). */
    private static void androidSubmit(Activity screen) throws Exception {
        // The object the screen registered as the page's Android bridge; its submit() is called by
        // reflection, as the page script would call it.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("Android");
        Method submit = bridge.getClass().getMethod("submit");
        submit.invoke(bridge);
    }

    @Test
    public void testsAreListedByTabAndOneIsAttemptedOnItsPage() throws Exception {
        // A mock with 2 attempts, a quiz and a paper for the other tabs, and a status-3 mock that
        // the mock tab must leave out, which the count of 1 checks.
        String mock = test("Mechanics mock", 1, 2, 2);
        test("Friday quiz", 0, 2, 0);
        test("2023 paper", 2, 2, 1);
        test("Old mock", 1, 3, 1);
        TestV2StudentActivity a = launch(TestV2StudentActivity.class, null);
        ViewPager pager = a.findViewById(R.id.vpTest);
        RecyclerView mocks = page(pager, 0).getView().findViewById(R.id.recycler_view);
        View row = row(mocks, 0);
        assertEquals(1, count(mocks));
        assertEquals("Mechanics mock", text(row, R.id.txtTestName));
        assertEquals("Attempts Left: 2", text(row, R.id.txtTestAttempt));
        // With no attempt made yet, the first button, which later reads View Results, is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.mbButton1).getVisibility());
        assertEquals("Friday quiz", text(row(page(pager, 1).getView().findViewById(R.id.recycler_view), 0), R.id.txtTestName));
        // By default a ViewPager keeps only the neighbours of its current page, so page 2 is made
        // only after the pager moves to it.
        pager.setCurrentItem(2);
        assertEquals("2023 paper", text(row(page(pager, 2).getView().findViewById(R.id.recycler_view), 0), R.id.txtTestName));

        pager.setCurrentItem(0);
        // The second button starts the attempt screen; its intent is checked and then launched as
        // the screen started it.
        row.findViewById(R.id.mbButton2).performClick();
        Intent attempt = shadowOf(a).getNextStartedActivity();
        assertEquals(mock, attempt.getStringExtra("test_id"));
        TestV2WebStudentActivity web = launch(attempt);
        String html = page(web);
        assertTrue(html.contains("Unit of force?"));

        // The page's form, answered (one right, one wrong) and sent as its script sends it.
        FormBody form = new FormBody.Builder().add("token", field(html, "name=\"token\" value=\"([^\"]+)\""))
                .add("test_id", field(html, "name=\"test_id\" value=\"([^\"]+)\"")).add("answer_0", "Newton").add("answer_1", "Newton").build();
        // The form goes to the page's action URL with its hidden token and test_id. answer_1 is
        // wrong, since the answer is Joule, so the stored result must be 1 of 2 marks.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(field(html, "action=\"([^\"]+)\"")).post(form).build()).execute()) {
            assertEquals(200, r.code());
        }
        // The result is looked up only after the bridge call, which must finish the screen.
        androidSubmit(web);
        assertTrue(web.isFinishing());
        JsonObject stored = store.findOne("test_results", "test_id", mock);
        assertEquals(STUDENT_ID, Json.str(stored, "student_id"));
        assertEquals(1, stored.get("marks_scored").getAsInt());
        assertEquals(2, stored.get("total_marks").getAsInt());

        // Back on the list (result 105), the attempt is counted and its results can be viewed.
        assertEquals(105, shadowOf(web).getResultCode());
        // Result 105 is handed back to the list screen as the system would hand it; the list
        // reloads, Attempts Left drops from 2 to 1, and the first button reads View Results.
        shadowOf(a).receiveResult(attempt, shadowOf(web).getResultCode(), null);
        await(() -> "Attempts Left: 1".equals(text(row(mocks, 0), R.id.txtTestAttempt)));
        assertEquals("View Results", text(row(mocks, 0), R.id.mbButton1));

        // The report, read as the teacher, counts the same single attempt.
        signInAs(TEACHER);
        assertEquals(1, valueOf(TestAPICall.getInstance().getTestReportFromServer(mock)).getSummary().getAttempts());
    }

    @Test
    public void reportShowsTheStudentsAttemptsBestAndRankAndOpensOne() {
        String mock = test("Mechanics mock", 1, 2, 3);
        // Two results of the student, scoring 5 and 8, and one of another student, scoring 9.
        result(mock, STUDENT_ID, 5);
        String best = result(mock, STUDENT_ID, 8);
        result(mock, "64a0000000000000000000aa", 9);
        TestReportStudentActivity a = launch(TestReportStudentActivity.class, new Intent().putExtra("test_id", mock)
                .putExtra("test_name", "Mechanics mock").putExtra("attempts", 3));
        RecyclerView attempts = a.findViewById(R.id.recycler_view);
        // Row 1 is the best attempt, 8 of 10, shown as 80%. Of the summary figures, 2 matches the
        // student's attempt count, 80.0% the best score, and 65.0% the mean of 50% and 80%.
        assertEquals("80%", text(row(attempts, 1), R.id.txtScore));
        assertEquals("Demo Student", text(row(attempts, 0), R.id.txtStudentName));
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.txtTotalAttempt));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.txtIsFree));
        assertEquals("80.0%", text(a.getWindow().getDecorView(), R.id.txtAttempts));
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.txtStudentAttempt));
        assertEquals("65.0%", text(a.getWindow().getDecorView(), R.id.txtResult));
        assertEquals("Mechanics mock Report", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());

        // Viewing row 1 opens the result page with that attempt's id.
        row(attempts, 1).findViewById(R.id.txtView).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(TestV2WebResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(best, opened.getStringExtra("result_id"));
    }

    @Test
    public void aTestWithoutAttemptsLeftOrAReportOfNoTestShowsAServerError() {
        String mock = test("Mechanics mock", 1, 2, 1);
        result(mock, STUDENT_ID, 5);
        // The one allowed attempt is used up, so the screen shows a server error and no new result
        // is stored.
        TestV2WebStudentActivity web = launch(TestV2WebStudentActivity.class, new Intent().putExtra("test_id", mock));
        awaitText(web, "Server error");
        assertEquals(1, store.find("test_results", "test_id", mock).size());

        // A report for a test id the store lacks also ends in a server error.
        TestReportStudentActivity report = launch(TestReportStudentActivity.class, new Intent().putExtra("test_id", "64a0000000000000000000ff"));
        awaitText(report, "Server error, please try again");
    }

    /** A course's test (store) and a result from the profile: the same pages, closed by Android.submit(). */
    @Test
    public void courseTestAndResultPagesOpenAndClose() throws Exception {
        String mock = test("Mechanics mock", 1, 2, 0);
        TestListStudentData.TestsBean bean = new TestListStudentData.TestsBean();
        bean.set_id(mock);
        // The course screen receives the test as a TestsBean extra with only its id set.
        TestWebStudentActivity web = launch(TestWebStudentActivity.class, new Intent().putExtra("testData", bean));
        assertTrue(page(web).contains("Unit of work?"));
        androidSubmit(web);
        assertTrue(web.isFinishing());

        String resultId = result(mock, STUDENT_ID, 8);
        TestWebStudentResultActivity result = launch(TestWebStudentResultActivity.class, new Intent().putExtra("resultId", resultId));
        // The 8 of 10 stored by result() appears on the page.
        assertTrue(page(result).contains("Scored: 8/10"));
        androidSubmit(result);
        assertTrue(result.isFinishing());
    }

    @Test
    public void dailyQuizScreenOpensAndCloses() {
        DailyQuizStudentActivity a = launch(DailyQuizStudentActivity.class, null);
        assertEquals("Daily quiz", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        a.findViewById(R.id.imbBack).performClick();
        assertTrue(a.isFinishing());
    }
}
