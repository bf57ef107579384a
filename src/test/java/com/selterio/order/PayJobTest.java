/*
 * Drives the order payment screen against the test server. Static helpers log in and book an order
 * with the same posts the booking screens send, open the pay screen on that order and answer the
 * SMS code dialog. Each test then checks what the screen shows, which toast and screen follow, and
 * the order state and balance the server ends with. Login has to come first, because the helpers
 * read the session id from NetHelpers after it.
 */
package com.selterio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mineren.jhw.R;
import com.mineren.jhw.wxapi.WXPayEntryActivity;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.application.JHWApplication;
import com.selterio.net.NetHelpers;
import com.selterio.person.MyMoneyActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in with its own mobile, so the orders and balances of one test are kept apart
 * from those of another.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /**
     * The shared test server, read directly by the tests to check order states, balances and
     * coupons.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** Logs the mobile in and books an appliance cleaning (0018, 90 yuan). */
    static String newOrder(String mobile) {
        // Login must come first, because book reads the session id that the login sets.
        TestServer.login(mobile);
        return book(mobile, "0018", 90);
    }

    /** Books an option as the booking screens post it, for the user logged in. */
    static String book(String mobile, String option, int price) {
        // The session id is that of the last login, so the mobile passed in has to be the one
        // logged in.
        String s = "SessionID=" + NetHelpers.getSessionId();
        // An address is posted only when the user has none, so repeated bookings for one mobile
        // reuse the first address.
        if (TestServer.get().user(mobile).addresses.isEmpty()) {
            TestServer.post("AddUserAddress", s + "&ContactName=" + TestServer.encode("王先生") + "&ContactPhone=" + mobile
                    + "&City=" + TestServer.encode("厦门市") + "&Area=" + TestServer.encode("思明区")
                    + "&Street=" + TestServer.encode("湖滨南路1号") + "&IsDefault=true");
        }
        // The first stored address is booked against, whichever address is the default.
        String address = TestServer.get().user(mobile).addresses.get(0).id;
        // Posts a cart of one selected item, with quantity 1 at the given price, and returns the
        // OrderNo field of the JSON reply.
        return TestServer.post("AddToCart2", s + "&ServerTypeOptionID=" + option + "&AddressID=" + address
                + "&Quantity=1&Price=" + price + "&ServiceDate=" + TestServer.encode("2030/01/08 10:00")
                + "&OrderItems[0].ServerTypeOptionID=" + option + "&OrderItems[0].Quantity=1&OrderItems[0].Selected=true")
                .get("OrderNo").getAsString();
    }

    /** Logs in, books and pays by balance through the server. */
    static String paidOrder(String mobile) {
        // The session is read after newOrder, so it belongs to the login that newOrder made.
        String no = newOrder(mobile), s = "SessionID=" + NetHelpers.getSessionId();
        // A balance of exactly 90 lets the whole price go on the account: 90 from the account, 0
        // from a third party, 90 in total.
        TestServer.get().user(mobile).amount = new BigDecimal("90");
        String t = TestServer.post("ConfirmPay", s + "&OrderNo=" + no + "&IsPayByAccount=true&UserAccountAmount=90"
                + "&ThirdPartPaymentAmount=0&TotalAmount=90").get("LocalTransationNo").getAsString();
        // The code is requested after ConfirmPay, and AfterCheckOut then sends the last code the
        // server issued to this mobile, together with the transaction number.
        TestServer.post("SendCodeByMobilePay", s);
        TestServer.post("AfterCheckOut", s + "&LocalTransationNo=" + t + "&Code=" + TestServer.get().lastCode(mobile));
        return no;
    }

    /**
     * The order number travels in the "orderId" extra, and the wait holds until tv_content has
     * text, which shows the order has loaded.
     */
    static YuyuePayActivity payScreen(String orderNo) {
        Intent intent = new Intent().putExtra("orderId", orderNo);
        YuyuePayActivity a = Robolectric.buildActivity(YuyuePayActivity.class, intent).setup().get();
        TestServer.waitFor(() -> text(a, R.id.tv_content).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the SMS code dialog with the code sent (or another) and waits for the answer. */
    static void enterCode(String mobile, String wrong) {
        // Waits until the showing dialog is the one titled for the received code, so an earlier
        // dialog is not answered by mistake.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "请输入收到的验证码".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(wrong != null ? wrong : TestServer.get().lastCode(mobile));
        // Toasts are cleared first, so the wait below stops only at the toast that answers this
        // click.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    // pay an order with the balance, confirmed by the SMS code
    @Test
    public void payByBalanceWithSmsCode() {
        String m = "13900070001", no = newOrder(m);
        // A balance of 200 covers the 90-yuan order, so the balance alone pays it.
        server.user(m).amount = new BigDecimal("200");
        YuyuePayActivity a = payScreen(no);
        // Choosing the account puts all 90 on it, leaves 0 to pay and hides the third-party
        // options.
        a.findViewById(R.id.rl_user_account).performClick();
        assertEquals("90.0", text(a, R.id.tv_user_account_pay));
        assertEquals("0.0", text(a, R.id.needtopay));
        assertEquals(View.GONE, a.findViewById(R.id.ll_third_container).getVisibility());
        a.findViewById(R.id.ok).performClick();
        enterCode(m, null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After success the screen opens the order detail and finishes itself.
        assertEquals(OrderInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("已支付", server.order(no).state);
        // compareTo is used because BigDecimal.equals also compares scale; 200 minus 90 leaves
        // 110.
        assertEquals(0, new BigDecimal("110").compareTo(server.user(m).amount));
    }

    // pick a coupon for the payment on the coupon screen, then pay the rest with the balance
    @Test
    public void payWithCoupon() {
        String m = "13900070002", no = newOrder(m);
        // Binds the key NEW20 to the user, which the coupon list then offers as a 20-yuan coupon.
        TestServer.post("KVuserBind", "SessionID=" + NetHelpers.getSessionId() + "&KVkey=NEW20");
        server.user(m).amount = new BigDecimal("100");
        YuyuePayActivity a = payScreen(no);
        // Tapping the coupon row starts the coupon screen for a result, and the test builds that
        // screen itself from the captured intent.
        a.findViewById(R.id.blance).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        MyMoneyActivity coupons = Robolectric.buildActivity(MyMoneyActivity.class, pick.intent).setup().get();
        ListView list = coupons.findViewById(R.id.myList);
        // The count has to pass 1 before the test goes on, because the adapter fills
        // asynchronously.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(0);
        View bar = coupons.findViewById(R.id.ll_select_coupon);
        assertEquals("已选择 1 张抵 20.0 元", ((TextView) bar.findViewById(R.id.tv_msg)).getText().toString());
        coupons.findViewById(R.id.btn_ok).performClick();
        // The coupon screen's result is handed back to the pay screen by hand, with the request
        // intent it was started for.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("已使用1张", text(a, R.id.blance_tv));
        // The 20-yuan coupon takes the 90 down to 70, which the balance of 100 then covers,
        // leaving 100 minus 70, that is 30.
        assertEquals("70.0", text(a, R.id.needtopay));
        a.findViewById(R.id.rl_user_account).performClick();
        assertEquals("70.0", text(a, R.id.tv_user_account_pay));
        a.findViewById(R.id.ok).performClick();
        enterCode(m, null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Used", server.user(m).coupons.get(0).state);
        assertEquals(0, new BigDecimal("30").compareTo(server.user(m).amount));
    }

    // the balance pays what it can and a third party the rest; the billing stand-ins answer unpaid
    @Test
    public void thirdPartiesLeaveOrderUnpaid() {
        String m = "13900070003", no = newOrder(m);
        // A balance of 30 cannot cover 90, so 60 is left for a third party.
        server.user(m).amount = new BigDecimal("30");
        YuyuePayActivity a = payScreen(no);
        assertEquals("90.0", text(a, R.id.needtopay));
        a.findViewById(R.id.rl_user_account).performClick();
        assertEquals("30.0", text(a, R.id.tv_user_account_pay));
        assertEquals("60.0", text(a, R.id.needtopay));
        // The third-party options show because an amount is still owed after the balance.
        assertEquals(View.VISIBLE, a.findViewById(R.id.third_part_container).getVisibility());

        // OK with the alipay button checked gives a failure toast and sets the application's
        // order-list-changed flag.
        a.findViewById(R.id.ok).performClick();
        TestServer.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(JHWApplication.getInstance().orderListChanged);

        // Choosing WeChat Pay and pressing OK starts WXPayEntryActivity, and building that screen
        // gives the cancelled toast.
        a.findViewById(R.id.btn_wxpay).performClick();
        a.findViewById(R.id.ok).performClick();
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

        // UnionPay only raises a toast, and the checked button goes back to alipay.
        a.findViewById(R.id.btn_unionpay).performClick();
        assertEquals("银联支付暂不支持", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.btn_alipay, ((RadioGroup) a.findViewById(R.id.rg_thrid)).getCheckedRadioButtonId());

        // After all three tries the screen is still open, the order is still unpaid and none of
        // the 30 has been taken.
        assertFalse(a.isFinishing());
        assertEquals("待支付", server.order(no).state);
        assertEquals(0, new BigDecimal("30").compareTo(server.user(m).amount));
    }

    // Alipay set paid: the billing service's notice settles the order, which its detail then shows
    @Test
    public void alipayNoticeSettlesTheOrder() {
        // No balance is set, so the whole 90 goes through the alipay path.
        String m = "13900070005", no = newOrder(m);
        YuyuePayActivity a = payScreen(no);
        // The result status is set on the class and is put back to "6001" in finally, so a failed
        // wait cannot carry the success status into later tests.
        PayTask.setResultStatus("9000");
        try {
            a.findViewById(R.id.ok).performClick();
            TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setResultStatus("6001");
        }
        // Asks the test server for the billing notice sent for this mobile over Alipay and checks
        // that its status is true.
        assertTrue(TestServer.notice(m, "Alipay").get("status").getAsBoolean());
        // The detail screen is built from the intent the pay screen started, and it must load the
        // paid state from the server.
        OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> text(detail, R.id.type).equals("已支付"));
    }

    // a wrong SMS code leaves the order unpaid; an unknown order shows the server's message
    @Test
    public void wrongCodeAndUnknownOrder() {
        String m = "13900070004", no = newOrder(m);
        server.user(m).amount = new BigDecimal("200");
        YuyuePayActivity a = payScreen(no);
        a.findViewById(R.id.rl_user_account).performClick();
        a.findViewById(R.id.ok).performClick();
        // "abc" is sent in place of the code, so the server refuses it and neither the order nor
        // the balance of 200 changes.
        enterCode(m, "abc");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("待支付", server.order(no).state);
        assertEquals(0, new BigDecimal("200").compareTo(server.user(m).amount));

        // No order has the number "X1", so the screen shows the server's message in a dialog.
        Robolectric.buildActivity(YuyuePayActivity.class, new Intent().putExtra("orderId", "X1")).setup();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "订单不存在".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
