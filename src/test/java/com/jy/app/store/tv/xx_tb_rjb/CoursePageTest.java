/*
 * Exercises MainActivity's course tab (tab 0) against the test server. The tab fills a grid of
 * five courses, picking an image quality for each, and shows a cover panel with speaker and
 * product images. The cover hides for some selections, and the product list changes with channel
 * and days left. Clicking a course opens VideoAuthActivity, which plays a free course or a paid
 * user's course and otherwise finishes and opens Payment_V2_Activity. A product click opens the
 * payment page for a result, and that page answers cancelled. showCourses must run first, because
 * it sets main for the helpers.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.tv.appstore.activity.VideoAuthActivity;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class CoursePageTest extends AppTestBase {

    /**
     * Set by showCourses; products and openCourse read it, so each test calls showCourses before
     * them.
     */
    private MainActivity main;

    /**
     * Opens tab 0, expecting the course grid view, then waits until the adapter holds all five
     * courses before returning.
     */
    private GridView showCourses() throws Exception {
        main = startMain();
        GridView grid = (GridView) showTab(main, 0, R.id.fragment_course_datails_gv_v2);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        return grid;
    }

    /**
     * The product grid's adapter arrives asynchronously; each call looks the view up again and
     * waits for a non-null adapter.
     */
    private GridView products() throws Exception {
        GridView products = main.findViewById(R.id.gv_fragment_course_datails_cover_product);
        waitFor(() -> products.getAdapter() != null);
        return products;
    }

    @Test
    public void showsCoursesCoverAndProducts() throws Exception {
        GridView grid = showCourses();
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("第一课 秋天", ((TextView) item.findViewById(R.id.item_ll_layout_tv_course_datails_title)).getText());
        // server.served logs every path requested. Courses 1001 and 1003 are fetched in hd and
        // 1002 in sd, and the sd image of 1001 is never asked for, so the quality choice is made
        // per course.
        waitFor(() -> server.served.containsAll(java.util.Arrays.asList("pic/c1001_hd.png", "pic/c1002_sd.png", "pic/c1003_hd.png")));
        assertFalse(server.served.contains("pic/c1001_sd.png"));

        View cover = main.findViewById(R.id.ll_fragment_course_datails_cover);
        waitFor(() -> cover.getVisibility() == View.VISIBLE);
        assertEquals("主讲：王老师", ((TextView) main.findViewById(R.id.tv_fragment_course_datails_cover_speaker)).getText());
        waitFor(() -> server.served.contains("pic/cover_101.png"));
        assertEquals(3, products().getAdapter().getCount());
        // Product adapter items are full image URLs built on server.base; with the default
        // channel, the first of three is the 30-day product's cover.
        assertEquals(server.base + "pic/product_30_cover.png", products().getAdapter().getItem(0));

        // The listener is called directly. Selecting position 4, the last of five courses, hides
        // the cover, and position 3 brings it back.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 4, 4);
        assertEquals(View.GONE, cover.getVisibility());
        View selected = grid.getAdapter().getView(4, null, grid).findViewById(R.id.view_item_course_datails_focus);
        // Only the selected item's focus overlay carries the highlight drawable; the others have
        // no background at all.
        assertEquals(R.drawable.item_highlight, shadowOf(selected.getBackground()).getCreatedFromResId());
        assertEquals(null, grid.getAdapter().getView(0, null, grid).findViewById(R.id.view_item_course_datails_focus).getBackground());
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 3, 3);
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void xiaoMiOffersNoYearToAUserWithMoreThanAMonthLeft() throws Exception {
        // Sets the channel to XiaoMi and stores 100 days left before the page loads. The list then
        // holds two products instead of the default three, with the 90-day product second.
        ConfigUtils.CHANNEL[1] = "XiaoMi";
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "days", 100);
        showCourses();
        waitFor(() -> products().getAdapter().getCount() == 2);
        assertEquals(server.base + "pic/product_90_cover.png", products().getAdapter().getItem(1));
    }

    /**
     * Clicks the course at that position, asserts that the queued intent targets
     * VideoAuthActivity, and builds that activity from the same intent so its extras carry over.
     */
    private Activity openCourse(GridView grid, int position) throws Exception {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoAuthActivity.class, intent).setup().get();
    }

    /**
     * Takes the VideoView as the first child of the content frame; the shadow's URI string stays
     * null when no video was set.
     */
    private static String playing(Activity video) {
        return shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getVideoURIString();
    }

    @Test
    public void aCoursePlaysWhenFreeOrPaidElseGoesToPay() throws Exception {
        GridView grid = showCourses();
        // Course 0 plays at once with no wait, so it needs no paid check.
        assertEquals(server.base + "video/1001.mp4", playing(openCourse(grid, 0)));

        // While the user has no end time in the future, course 1 finishes the video page, starts
        // the payment page and never sets a video.
        Activity unpaid = openCourse(grid, 1);
        waitFor(unpaid::isFinishing);
        assertEquals(Payment_V2_Activity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, playing(unpaid));

        // 86400000 ms is one day, so MJ00001's end time lies a day ahead. The next open of course
        // 1 asks the server again and plays.
        server.users.get("MJ00001").endTime = new Date(System.currentTimeMillis() + 86400000L);
        Activity paid = openCourse(grid, 1);
        waitFor(() -> playing(paid) != null);
        assertEquals(server.base + "video/1002.mp4", playing(paid));
    }

    @Test
    public void aProductOpensThePaymentPageWhichAnswersUnpaid() throws Exception {
        showCourses();
        waitFor(() -> products().getAdapter().getCount() == 3);
        // The view is null and the position is 1; the "number" extra carries that position, as
        // position 2 does in the user centre test.
        products().performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Payment_V2_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("number", -1));
        assertEquals("ShaFa", intent.getStringExtra("channelType"));
        assertEquals("0", intent.getStringExtra("days"));
        assertTrue(intent.getBooleanExtra("isOpenPayment", false));

        // With answerPaid never set, the stub finishes in onCreate with RESULT_CANCELED.
        Activity payment = Robolectric.buildActivity(Payment_V2_Activity.class, intent).setup().get();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }
}
