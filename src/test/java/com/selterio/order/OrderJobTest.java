/*
 * Tests the order tab's lists and the order detail screen against TestServer's ApiServer. Orders
 * are moved on with advance and read back with order. Each test makes orders with PayJobTest's
 * book, newOrder and paidOrder. It then opens a list through openList or a detail through detail
 * and checks statuses, buttons, cancelling, confirming, rating or calling the worker. The list's
 * adapter wraps the rows with a header at position 0 and a footer after them, which is why rows,
 * row and the footer lookups shift indexes by one or two. main and controller hold the latest
 * openList screen, and later steps of the same test use it.
 */
package com.selterio.order;

import static com.selterio.order.PayJobTest.book;
import static com.selterio.order.PayJobTest.newOrder;
import static com.selterio.order.PayJobTest.paidOrder;
import static com.selterio.order.PayJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.mineren.jhw.R;
import com.mineren.jhw.view.XListView;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.application.JHWApplication;
import com.selterio.jhw.MainActivity;
import com.selterio.net.NetHelpers;
import com.selterio.pojo.OrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    /**
     * The instance TestServer.get() returns, used to move orders on and to inspect them.
     */
    private ApiServer server;
    /**
     * Set by each openList call; a second call replaces the earlier screen here.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** Opens the order tab of the home screen (the user is logged in) and waits for its list. */
    private XListView openList(int listId) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The order tab only opens for a logged-in user; the history list sits behind its own
        // button.
        main.findViewById(R.id.order).performClick();
        if (listId == R.id.list_history) {
            main.findViewById(R.id.btn_history).performClick();
        }
        XListView list = main.findViewById(listId);
        // Waits until rows appear or either empty view shows, since either means the first load is
        // done.
        TestServer.waitFor(() -> rows(list) > 0 || main.findViewById(R.id.view_orderNull).isShown()
                || main.findViewById(R.id.view_historyNull).isShown());
        return list;
    }

    private static int rows(XListView list) {
        // Takes off the header and footer, so an adapter count of 12 means 10 orders.
        return list.getAdapter().getCount() - 2;
    }

    /** The row at i as the list draws it. */
    private static View row(XListView list, int i) {
        // Skips the header at position 0; a null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String rowText(XListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private OrderInfoActivity detail(String orderNo) {
        OrderInfo order = new OrderInfo();
        order.orderId = orderNo;
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("order", order))
                .setup().get();
        // The type text fills once the detail has loaded; empty means not yet.
        TestServer.waitFor(() -> text(a, R.id.type).length() > 0);
        return a;
    }

    /** The lit steps of the detail's timeline, e.g. "1110". */
    private static String steps(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.yycg, R.id.cgsl, R.id.smfw, R.id.wcfw}) {
            int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.step_off ? '0' : '1');
        }
        return s.toString();
    }

    private static void clickDialog(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Toasts are reset first, so the wait ends on the toast this click brings, not an older
        // one.
        ShadowToast.reset();
        d.getButton(which).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    // the order list, ten a page, more on load more, a pull refreshes it; the Finish tab
    @Test
    public void orderList() {
        String m = "13900070011";
        newOrder(m);
        // newOrder plus 11 bookings make 12 orders, more than one page of ten.
        for (int i = 0; i < 11; i++) {
            book(m, "0018", 90);
        }
        XListView list = openList(R.id.list_order);
        assertEquals(10, rows(list));
        // The footer is at position 11: the header at 0, ten rows at 1 to 10, then the footer.
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(11, null, list);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        // Load more appends the second page, giving all 12 rows.
        TestServer.waitFor(() -> rows(list) == 12);
        book(m, "0030", 100);
        // A 13th order is added before the pull; the refresh drops back to the first ten, with the
        // newest booking on top.
        pull(list);
        TestServer.waitFor(() -> rows(list) == 10 && rowText(list, 0, R.id.item).equals("马桶疏通"));
        assertEquals("待支付", rowText(list, 0, R.id.type));
        main.findViewById(R.id.btn_history).performClick();
        // This user has no finished orders, so the Finish tab shows its empty view.
        TestServer.waitFor(() -> main.findViewById(R.id.view_historyNull).isShown());
    }

    // the empty views; the list reloads on return after a change (JHWApplication.orderListChanged)
    @Test
    public void emptyListAndReload() {
        String m = "13900070012";
        TestServer.login(m);
        XListView list = openList(R.id.list_order);
        // With no orders, the order tab shows its empty view.
        assertTrue(main.findViewById(R.id.view_orderNull).isShown());
        main.findViewById(R.id.btn_order).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.myPager)).getCurrentItem());
        String no = book(m, "0018", 90);
        // The home screen is stopped while the booking and the pay attempt happen. Restarting it
        // makes the list load the new order on return, which also clears orderListChanged.
        controller.pause().stop();
        PayJobTest.payScreen(no).findViewById(R.id.ok).performClick();
        TestServer.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        controller.restart().resume();
        TestServer.waitFor(() -> rows(list) == 1);
        assertFalse(main.findViewById(R.id.view_orderNull).isShown());
        assertFalse(JHWApplication.getInstance().orderListChanged);
    }

    // a load the server refuses, or that finds no network, leaves the list, its pull and the tabs usable
    @Test
    public void failedLoads() {
        String m = "13900070021";
        newOrder(m);
        String session = NetHelpers.getSessionId();
        XListView list = openList(R.id.list_order);
        // An unknown session makes the server refuse the refresh with 请先登录.
        NetHelpers.putSessionId("none");
        pull(list);
        TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for layout to finish before checking that no order row is in the list.
        TestServer.waitFor(() -> !list.isLayoutRequested());
        assertNull(list.findViewById(R.id.item));
        NetHelpers.putSessionId(session);
        // A queue whose network throws NoConnectionError for every request, started with one
        // worker thread.
        RequestQueue down = new RequestQueue(new NoCache(), r -> {
            throw new NoConnectionError();
        }, 1);
        down.start();
        ((OrderFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.myPager)).getAdapter())
                .getItem(1)).requestQueue = down;
        ShadowToast.reset();
        pull(list);
        // The failed refresh shows exactly one toast, and the header's progress bar is hidden
        // again afterwards.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 1);
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertEquals(View.INVISIBLE, header.findViewById(R.id.xlistview_header_progressbar).getVisibility());
        main.findViewById(R.id.btn_history).performClick();
        // The history tab's load fails the same way and brings a second toast.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Stops the queue's thread before the test ends.
        down.stop();
        assertTrue(main.findViewById(R.id.btn_ready).isClickable());
    }

    /** A pull down on the list, which refreshes it. */
    private static void pull(XListView list) {
        // All three events share one timestamp, and the drag goes 390 px down, from y 10 to 400,
        // before release.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** A paid order that the staff has served and the user has confirmed (已完成). */
    private String finishedOrder(String mobile) {
        String no = paidOrder(mobile);
        // Three advances take a paid order to 确认完成, as buttonsByStatus shows; OrderCompleted then
        // moves it to 已完成.
        for (int i = 0; i < 3; i++) {
            server.advance(no);
        }
        TestServer.post("OrderCompleted", "SessionID=" + NetHelpers.getSessionId() + "&OrderNo=" + no);
        return no;
    }

    // an expired order's row shows no buttons and no worker, also in a row that showed another order
    @Test
    public void expiredRow() {
        String m = "13900070022";
        finishedOrder(m);
        // Sets the state directly on the server's order, with no API call.
        server.order(book(m, "0018", 90)).state = "已过期";
        XListView list = openList(R.id.list_history);
        // Builds row 1 (position 2), the finished order, and hands that view back as convertView
        // for position 1, row 0. The expired order is thus drawn into a view that held another
        // order, and it must hide that order's button and worker.
        View r = list.getAdapter().getView(1, row(list, 1), list);
        assertEquals("已过期", ((TextView) r.findViewById(R.id.type)).getText().toString());
        assertFalse(shown(r, R.id.btn_huangse_right) || shown(r, R.id.serviceMan));
    }

    // a row opens the order's detail with its status and timeline
    @Test
    public void orderDetail() {
        String m = "13900070013", no = paidOrder(m);
        // Two advances take the paid order to 已派单, which lights the first three steps, 1110.
        server.advance(no);
        server.advance(no);
        XListView list = openList(R.id.list_order);
        // Position 1 is the first row after the header.
        list.performItemClick(row(list, 0), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        TestServer.waitFor(() -> text(a, R.id.type).length() > 0);
        assertEquals("已派单", text(a, R.id.type));
        assertEquals(no, text(a, R.id.number));
        assertEquals("洗衣机清洗", text(a, R.id.servicetype));
        assertEquals("厦门市思明区湖滨南路1号", text(a, R.id.serviceaddress));
        assertEquals("1110", steps(a));
        assertEquals("取消订单", text(a, R.id.okleft));
        assertTrue(a.findViewById(R.id.okleft).isShown());
    }

    // the list's and the detail's buttons by status
    @Test
    public void buttonsByStatus() {
        String m = "13900070014", done = paidOrder(m);
        for (int i = 0; i < 3; i++) {
            server.advance(done);
        }
        // The unpaid order is booked last and shows first, then paid, then done: the list is
        // newest first.
        String paid = paidOrder(m), unpaid = book(m, "0018", 90);
        XListView list = openList(R.id.list_order);
        assertEquals("待支付 已支付 确认完成", rowText(list, 0, R.id.type) + " " + rowText(list, 1, R.id.type)
                + " " + rowText(list, 2, R.id.type));
        View r = row(list, 0);
        // An unpaid row shows both buttons and no worker, and its right button reads 支付.
        assertTrue(shown(r, R.id.btn_lanse_left) && shown(r, R.id.btn_huangse_right) && !shown(r, R.id.serviceMan));
        assertEquals("支付", ((Button) r.findViewById(R.id.btn_huangse_right)).getText().toString());
        r = row(list, 1);
        assertTrue(!shown(r, R.id.btn_lanse_left) && shown(r, R.id.btn_huangse_right));
        assertEquals("取消订单", ((Button) r.findViewById(R.id.btn_huangse_right)).getText().toString());
        r = row(list, 2);
        assertTrue(!shown(r, R.id.btn_lanse_left) && !shown(r, R.id.btn_huangse_right) && shown(r, R.id.serviceMan));
        row(list, 0).findViewById(R.id.btn_huangse_right).performClick();
        // The pay button starts a screen with the order number in the orderId extra.
        assertEquals(unpaid, shadowOf(main).getNextStartedActivity().getStringExtra("orderId"));

        OrderInfoActivity a = detail(unpaid);
        assertEquals("支付", text(a, R.id.okleft));
        assertFalse(a.findViewById(R.id.showimage).isShown());
        a.findViewById(R.id.okleft).performClick();
        assertEquals(YuyuePayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = detail(paid);
        // A paid order offers cancelling and lights only the first step.
        assertEquals("取消订单 1000", text(a, R.id.okleft) + " " + steps(a));
        a = detail(done);
        // At 确认完成 the detail shows only the right button, all four steps and the worker's phone.
        assertTrue(a.findViewById(R.id.okright).isShown() && !a.findViewById(R.id.okleft).isShown());
        assertEquals("1111", steps(a));
        assertEquals(server.order(done).workerPhone, text(a, R.id.manphone));
        TestServer.post("OrderCompleted", "SessionID=" + NetHelpers.getSessionId() + "&OrderNo=" + done);
        a = detail(done);
        // After OrderCompleted only the left button shows, now reading 评价, and it opens
        // PingJiaActivity.
        assertTrue(a.findViewById(R.id.okleft).isShown() && !a.findViewById(R.id.okright).isShown());
        assertEquals("评价", text(a, R.id.okleft));
        a.findViewById(R.id.okleft).performClick();
        assertEquals(PingJiaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // cancel an unpaid order from its row
    @Test
    public void cancelFromList() {
        String m = "13900070015", no = newOrder(m);
        XListView list = openList(R.id.list_order);
        long threads = TestServer.volleyThreads();
        row(list, 0).findViewById(R.id.btn_lanse_left).performClick();
        // The dialog asks for confirmation; in it, BUTTON_NEGATIVE is the answer that cancels.
        assertEquals("是否取消订单？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // The row changes in place to 订单取消 with both buttons hidden, and the server's state
        // matches.
        assertEquals("订单取消", rowText(list, 0, R.id.type));
        assertFalse(shown(row(list, 0), R.id.btn_lanse_left) || shown(row(list, 0), R.id.btn_huangse_right));
        assertEquals("订单取消", server.order(no).state);
        // The cancel request runs on the existing Volley threads.
        assertEquals(threads, TestServer.volleyThreads());
    }

    // cancel a paid order from the detail (the balance comes back); a cancel the server refuses
    @Test
    public void cancelFromDetailAndRefused() {
        String m = "13900070016", no = paidOrder(m);
        XListView list = openList(R.id.list_order);
        list.performItemClick(row(list, 0), 1, 1);
        // Kept so the detail's result can be handed back to the home screen below.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, open.intent).setup().get();
        TestServer.waitFor(() -> text(a, R.id.type).length() > 0);
        a.findViewById(R.id.okleft).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("订单取消", server.order(no).state);
        // The user's balance reads 90 after the paid order is cancelled.
        assertEquals(90, server.user(m).amount.intValue());
        // The result is delivered by hand; the list then reloads and shows its empty view.
        shadowOf(main).receiveResult(open.intent, shadowOf(a).getResultCode(), null);
        TestServer.waitFor(() -> main.findViewById(R.id.view_orderNull).isShown());

        // The list and the detail are opened while the second order is paid. The server then moves
        // it three steps to 确认完成, so both cancel attempts are refused.
        String other = paidOrder(m);
        XListView more = openList(R.id.list_order);
        OrderInfoActivity b = detail(other);
        server.advance(other);
        server.advance(other);
        server.advance(other);
        row(more, 0).findViewById(R.id.btn_huangse_right).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消订单失败", ShadowToast.getTextOfLatestToast());
        assertEquals("确认完成", server.order(other).state);
        b.findViewById(R.id.okleft).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The refused cancel from the detail closes its dialog but leaves the screen open.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(b.isFinishing());
    }

    // confirm the service once the staff has finished it, then rate
    @Test
    public void confirmService() {
        String m = "13900070017", no = paidOrder(m);
        for (int i = 0; i < 3; i++) {
            server.advance(no);
        }
        OrderInfoActivity a = detail(no);
        a.findViewById(R.id.okright).performClick();
        assertEquals("是否确认服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // In this dialog, BUTTON_NEUTRAL is the answer that confirms.
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PingJiaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("已完成", server.order(no).state);
        // Confirming sets orderListChanged, so the list reloads the next time it is shown.
        assertTrue(JHWApplication.getInstance().orderListChanged);
    }

    // rate a finished order from its row in the Finish tab
    @Test
    public void rateOrder() {
        String m = "13900070018", no = finishedOrder(m);
        XListView list = openList(R.id.list_history);
        assertEquals("评价", rowText(list, 0, R.id.btn_huangse_right));
        row(list, 0).findViewById(R.id.btn_huangse_right).performClick();
        PingJiaActivity a = Robolectric.buildActivity(PingJiaActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((RatingBar) a.findViewById(R.id.servertotal)).setRating(4);
        ((RatingBar) a.findViewById(R.id.serverman)).setRating(5);
        // Four stars show 4分 with its matching text.
        assertEquals("4分 挺好的！", text(a, R.id.servertotalper) + " " + text(a, R.id.servertotaltext));
        ((TextView) a.findViewById(R.id.servicetext)).setText("很干净");
        a.findViewById(R.id.ok).performClick();
        TestServer.waitFor(() -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        ApiServer.Order o = server.order(no);
        // The bars give 4 and 5; responseRating ends as 1, though no third bar is set here.
        assertEquals("很干净 4 5 1", o.comment + " " + o.overallRating + " " + o.serviceRating + " " + o.responseRating);
        // Pause and resume reload the list, after which the rated order's button is disabled.
        controller.pause().resume();
        TestServer.waitFor(() -> !row(list, 0).findViewById(R.id.btn_huangse_right).isEnabled());
    }

    // the rating's checks: no order, no text, an order already rated
    @Test
    public void ratingChecks() {
        // The intent has no order extra, so submitting reports that the order is missing.
        PingJiaActivity a = Robolectric.buildActivity(PingJiaActivity.class, new Intent().putExtra("x", 1)).setup().get();
        ((TextView) a.findViewById(R.id.servicetext)).setText("好");
        a.findViewById(R.id.ok).performClick();
        assertEquals("订单信息未获取，无法评论", ShadowToast.getTextOfLatestToast());

        String m = "13900070020", no = paidOrder(m), s = "SessionID=" + NetHelpers.getSessionId() + "&OrderNo=" + no;
        for (int i = 0; i < 3; i++) {
            server.advance(no);
        }
        TestServer.post("OrderCompleted", s);
        // The order is completed and rated through the API first, so the screen's own rating is
        // refused.
        TestServer.post("Comment", s + "&OverallRating=5&ServiceRating=5&ResponseRating=5&CommentContent=ok");
        OrderInfo order = new OrderInfo();
        order.orderId = no;
        a = Robolectric.buildActivity(PingJiaActivity.class, new Intent().putExtra("order", order)).setup().get();
        a.findViewById(R.id.ok).performClick();
        // Empty text is refused before anything is sent.
        assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.servicetext)).setText("好");
        a.findViewById(R.id.ok).performClick();
        TestServer.waitFor(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
        // A refused rating keeps the screen open.
        assertFalse(a.isFinishing());
    }

    // call the worker from the row of a dispatched order
    @Test
    public void callWorker() {
        String m = "13900070019", no = paidOrder(m);
        server.advance(no);
        server.advance(no);
        XListView list = openList(R.id.list_order);
        View r = row(list, 0);
        // A dispatched order's row shows the worker's name, and tapping the phone calls the worker
        // directly.
        assertEquals(server.order(no).worker, ((TextView) r.findViewById(R.id.manname)).getText().toString());
        r.findViewById(R.id.manphone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + server.order(no).workerPhone, call.getDataString());
    }
}
