/*
 * Tests the store tab's course list and the details screen of a paid course against seeded courses
 * and one coupon. The list comes from a fresh host, and the details screen is built from the
 * intent the list starts, so both follow the click path a student takes. Purchases are checked the
 * way the checkout sees them. First come the options JSON the screen starts the checkout with,
 * then the payment callback the screen receives. Payment is settled by marking the order paid on
 * the backend.
 */
package com.melderio.example.student.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.view.activity.store.CoursePlaylistActivity;
import com.melderio.example.student.view.activity.store.StoreDetailsStudentActivity;
import com.melderio.example.student.view.fragment.store.StoreStudentFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store tab and a course's details: browsing, liking, coupons and buying a course.
 */
public class CourseStoreTest extends StoreTest {

    private JsonObject physics;

    @Before
    public void seed() {
        signInAs(STUDENT);
        // Paid course with base cost 1000 and discount 20, from StoreTest.course.
        physics = course("Physics Crash", "paid");
        course("Basics", "free");
        // An unpublished course that must stay out of the list.
        backend.store().insert("courses", Json.obj("name", "Draft", "type", "free", "published", false,
                "institute_id", INSTITUTE));
        // Coupon worth 100 off, found by its code; the test types it in lower case.
        backend.store().insert("coupons", Json.obj("code", "SAVE100", "amount", 100, "institute_id", INSTITUTE));
    }

    /** The store tab's course list once loaded. */
    private RecyclerView courses() {
        Host host = host(new StoreStudentFragment());
        // The store fragment is the host's only fragment, and the list is the one in its view.
        RecyclerView list = host.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // Two rows: the two published courses, with the draft left out.
        await(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void listsPublishedCoursesAndOpensThemByWhatTheyCost() {
        RecyclerView list = courses();
        // Price text for base 1000 and discount 20: the base, then 1000 × (100 − 20) / 100 =
        // 800.0, then the percentage.
        assertTrue(shows(row(list, "Physics Crash"), "₹1000  ₹800.0  20% OFF"));
        assertTrue(shows(row(list, "Basics"), "Free"));

        // A paid course opens its details, while a free one goes straight to its playlist with the
        // course's _id as courseId.
        row(list, "Physics Crash").findViewById(R.id.llMain).performClick();
        Intent details = shadowOf(current()).getNextStartedActivity();
        assertEquals(StoreDetailsStudentActivity.class.getName(), details.getComponent().getClassName());
        row(list, "Basics").findViewById(R.id.llMain).performClick();
        Intent playlist = shadowOf(current()).getNextStartedActivity();
        assertEquals(CoursePlaylistActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals(Json.str(backend.store().findOne("courses", "name", "Basics"), "_id"), playlist.getStringExtra("courseId"));
    }

    /** The details screen as the store tab opens it for the paid course. */
    private StoreDetailsStudentActivity details() {
        RecyclerView list = courses();
        row(list, "Physics Crash").findViewById(R.id.llMain).performClick();
        Intent intent = shadowOf(current()).getNextStartedActivity();
        // Replays the started intent so the screen gets the same extras the list passes.
        return Robolectric.buildActivity(StoreDetailsStudentActivity.class, intent).setup().get();
    }

    @Test
    public void likesAndSharesACourse() {
        StoreDetailsStudentActivity screen = details();
        assertEquals("Physics Crash", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
        // Two tests, because the seeded lesson lists the same test twice.
        assertEquals("2", ((TextView) screen.findViewById(R.id.txtTest)).getText().toString());
        // The heart toggles: the first click stores one like and the second removes it.
        screen.findViewById(R.id.imvHeart).performClick();
        await(() -> backend.store().count("course_likes") == 1);
        screen.findViewById(R.id.imvHeart).performClick();
        await(() -> backend.store().count("course_likes") == 0);

        screen.findViewById(R.id.mbShare).performClick();
        // Sharing starts a chooser, and the text to share is inside the wrapped EXTRA_INTENT.
        Intent share = shadowOf(current()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Physics Crash"));
    }

    @Test
    public void buysACourseWithACouponOnceThePaymentIsVerified() throws Exception {
        StoreDetailsStudentActivity screen = details();
        CharSequence label = ((TextView) screen.findViewById(R.id.mbBuyNow)).getText();
        // The button shows the base and then the discounted price; the span check below proves
        // only the base is struck through.
        assertEquals("BUY NOW FOR ₹ 1000 ₹800.0", label.toString());
        Spanned spanned = (Spanned) label;
        StrikethroughSpan struck = spanned.getSpans(0, label.length(), StrikethroughSpan.class)[0];
        assertEquals("1000", label.subSequence(spanned.getSpanStart(struck), spanned.getSpanEnd(struck)).toString());
        screen.findViewById(R.id.mbBuyNow).performClick();
        // Buying opens a bill with the discounted total.
        Dialog bill = ShadowDialog.getLatestDialog();
        assertTrue(shows(bill.getWindow().getDecorView(), "₹ 800.0"));

        // txtPromo shows the coupon field; applying with the field empty is refused with a toast.
        bill.findViewById(R.id.txtPromo).performClick();
        bill.findViewById(R.id.txtApply).performClick();
        assertEquals("Please enter your coupon code", ShadowToast.getTextOfLatestToast());
        ((EditText) bill.findViewById(R.id.edtCoupen)).setText("NOPE");
        bill.findViewById(R.id.txtApply).performClick();
        // An unknown code is rejected only after the backend answers, hence the wait.
        await(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bill.findViewById(R.id.edtCoupen)).setText("save100");
        // Lower-case save100 is accepted for the stored SAVE100.
        bill.findViewById(R.id.txtApply).performClick();
        await(() -> "Coupon Applied".equals(ShadowToast.getTextOfLatestToast()));
        // A coupon replaces the percentage discount: 1000 - 100.
        assertEquals("₹ 900.0", ((TextView) bill.findViewById(R.id.txtAmountTotal)).getText().toString());

        bill.findViewById(R.id.btnOk).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        JSONObject checkout = new JSONObject(shadowOf(screen).getNextStartedActivity().getStringExtra("OPTIONS"));
        // The checkout amount is the billed total times 100: 900 becomes 90000.
        assertEquals(90000, checkout.getInt("amount"));
        String orderId = checkout.getString("order_id");

        // What the gateway hands back: its own payment id, not the server's purchase id.
        screen.onPaymentSuccess("pay_1", payment(orderId, "pay_1"));
        // The backend still holds the order as unpaid, so verification fails and the purchase
        // stays created.
        await(() -> shows(screen.getWindow().getDecorView(), "Payment not received"));
        assertEquals("created", Json.str(backend.store().findOne("purchases", "order_id", orderId), "status"));

        // Once the order is marked paid, the same callback succeeds and the button turns to
        // CONTINUE.
        backend.markOrderPaid(orderId);
        screen.onPaymentSuccess("pay_1", payment(orderId, "pay_1"));
        await(() -> "CONTINUE".equals(((TextView) screen.findViewById(R.id.mbBuyNow)).getText().toString()));
        JsonObject purchase = backend.store().findOne("purchases", "order_id", orderId);
        assertEquals("success", Json.str(purchase, "status"));
        assertEquals(Json.str(physics, "_id"), Json.str(purchase, "course_id"));
        assertNotNull(Json.str(purchase, "coupon_id"));
        // No purchase is left in the created state after the repeated callback.
        assertNull(backend.store().findOne("purchases", "status", "created"));
    }

    @Test
    public void playsTheIntroVideoTheServerHolds() {
        // Turns on the course's intro video with a link whose video id matches the record inserted
        // next.
        backend.store().modify("courses", Json.str(physics, "_id"), c -> c.add("intro_video",
                Json.obj("enabled", true, "link", "https://youtu.be/abcdefghijk")));
        String stream = backend.baseUrl() + "uploads/intro-360.webm";
        // The stored video record gives one adaptive stream, at an address the test backend
        // serves.
        backend.store().insert("youtube_videos", Json.obj("video_id", "abcdefghijk", "videoDetails", Json.obj("isLiveContent", false),
                "streamingData", Json.obj("adaptiveFormats", Json.arr(Json.obj("itag", 243, "url", stream,
                        "mimeType", "video/webm; codecs=\"vp9\"", "qualityLabel", "360p")))));
        StoreDetailsStudentActivity screen = details();
        screen.findViewById(R.id.imvPlay).performClick();
        PlayerView view = screen.findViewById(R.id.playerView);
        // The player and its source appear asynchronously after the tap, and the source must be
        // the stream from the stored record.
        await(() -> view.getPlayer() != null && ((SimpleExoPlayer) view.getPlayer()).getMediaSource() != null);
        assertEquals(stream, ((SimpleExoPlayer) view.getPlayer()).getMediaSource().getUri().toString());
    }
}
