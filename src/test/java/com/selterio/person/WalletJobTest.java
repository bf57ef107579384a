/*
 * Drives the wallet screens against the test API server: the balance, recharges through the three
 * payment plug-ins, withdrawals, and bank cards. balance() seeds the user's amount and frozen
 * amount on the server before the balance screen opens, so the first load reads them. Cards are
 * added by posting UserPersonalBankAdd directly for the current session, and then read back
 * through the card list or the server record. The card-list assertions expect a masked number: the
 * first 8 digits, then five stars, then whatever comes after the 15th digit.
 */
package com.selterio.person;

import static com.selterio.person.PersonTab.alert;
import static com.selterio.person.PersonTab.footer;
import static com.selterio.person.PersonTab.rowText;
import static com.selterio.person.PersonTab.rows;
import static com.selterio.person.PersonTab.start;
import static com.selterio.person.PersonTab.text;
import static com.selterio.person.PersonTab.toast;
import static com.selterio.person.PersonTab.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mineren.jhw.R;
import com.mineren.jhw.wxapi.WXPayEntryActivity;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.net.NetHelpers;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The balance, recharging, withdrawing and the bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * Logs in and seeds the server record before the screen opens, because the screen reads the
     * balance only when it loads; it then waits until the money field is filled.
     */
    private BalanceActivity balance(String mobile, int amount, int frozen) {
        TestServer.login(mobile);
        server.user(mobile).amount = new BigDecimal(amount);
        server.user(mobile).frozenAmount = new BigDecimal(frozen);
        BalanceActivity balance = start(PersonTab.open(null), R.id.balance, BalanceActivity.class);
        TestServer.waitFor(() -> text(balance, R.id.money).length() > 0);
        return balance;
    }

    /**
     * Adds a card on the server for the current session, bypassing the add-card screen; the bank
     * name is URL-encoded since it is sent in the form body.
     */
    private static void card(String number) {
        TestServer.post("UserPersonalBankAdd", "SessionID=" + NetHelpers.getSessionId() + "&pbBank="
                + TestServer.encode("中国银行") + "&pbnumber=" + number);
    }

    /**
     * compareTo ignores scale, so 70 matches 70.00, which equals() would reject.
     */
    private void amount(String mobile, int expected) {
        assertEquals(0, new BigDecimal(expected).compareTo(server.user(mobile).amount));
    }

    /**
     * Waits until the list shows exactly the given number of rows, footer excluded.
     */
    private static ListView cards(CardActivity cards, int rows) {
        ListView list = cards.findViewById(R.id.myList);
        TestServer.waitFor(() -> rows(list) == rows);
        return list;
    }

    // the usable balance
    @Test
    public void showsTheBalance() {
        // The shown balance is the amount less the frozen part: 100 − 20 = 80.0.
        assertEquals("80.0", text(balance("13900080021", 100, 20), R.id.money));
    }

    // a recharge by Alipay, which answers unpaid: the balance stays
    @Test
    public void rechargeStaysUnpaid() {
        BalanceActivity balance = balance("13900080022", 100, 0);
        type(balance, R.id.et_money, "50");
        balance.findViewById(R.id.addmoney).performClick();
        // The payment reports failure, so the balance stays 100 both on the server and on the
        // screen.
        toast("支付失败");
        amount("13900080022", 100);
        assertEquals("100.0", text(balance, R.id.money));
    }

    // Alipay set paid: the billing service's notice adds the recharge to the balance
    @Test
    public void rechargeSettlesByTheNotice() {
        TestServer.login("13900080030");
        // Keeps the controller so the screen can be paused and resumed later, which reloads the
        // balance.
        ActivityController<BalanceActivity> c = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = c.get();
        type(balance, R.id.et_money, "50");
        // Sets the status that makes the payment succeed; the finally block restores "6001", so
        // the later click and later tests see the failing status again.
        PayTask.setResultStatus("9000");
        try {
            balance.findViewById(R.id.addmoney).performClick();
            toast("充值成功");
        } finally {
            PayTask.setResultStatus("6001");
        }
        // The server's notice for this user and channel reports success; this is what adds the 50.
        assertTrue(TestServer.notice("13900080030", "Alipay").get("status").getAsBoolean());
        c.pause().resume();
        // a recharge tapped while the balance reloads: the wait dialog says what runs now
        balance.findViewById(R.id.addmoney).performClick();
        assertEquals("正在提交请求", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        toast("支付失败");
        // The first recharge reached the balance: 0 + 50 = 50.0.
        TestServer.waitFor(() -> text(balance, R.id.money).equals("50.0"));
    }

    // an empty amount; UnionPay and WeChat get the recharge
    @Test
    public void rechargeRules() {
        BalanceActivity balance = balance("13900080023", 0, 0);
        balance.findViewById(R.id.addmoney).performClick();
        assertEquals("请输入金额", ((EditText) balance.findViewById(R.id.et_money)).getError().toString());
        // A bare "." is refused like an empty amount.
        type(balance, R.id.et_money, ".");
        balance.findViewById(R.id.addmoney).performClick();
        assertEquals("请输入金额", ((EditText) balance.findViewById(R.id.et_money)).getError().toString());
        type(balance, R.id.et_money, "50");
        // Choosing UnionPay makes the recharge start the plug-in activity for a result, with a
        // trade number that starts with "T".
        balance.findViewById(R.id.btn_unionpay).performClick();
        balance.findViewById(R.id.addmoney).performClick();
        TestServer.waitFor(() -> shadowOf(balance).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(balance).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("tn").startsWith("T"));
        PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Feeds back the result the plug-in set itself, which the screen reports as a cancelled
        // payment.
        shadowOf(balance).receiveResult(pay, shadowOf(plugIn).getResultCode(), shadowOf(plugIn).getResultIntent());
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        // Clears the last toast and the started activities, so the WeChat checks can't pass on
        // what UnionPay left.
        ShadowToast.reset();
        shadowOf(balance).clearNextStartedActivities();
        balance.findViewById(R.id.btn_wxpay).performClick();
        balance.findViewById(R.id.addmoney).performClick();
        TestServer.waitFor(() -> shadowOf(balance).peekNextStartedActivity() != null);
        // WeChat is started as a plain activity; building its entry screen from that intent shows
        // the cancel toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(balance).getNextStartedActivity()).setup();
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
    }

    // a withdrawal to the default card
    @Test
    public void withdrawsToACard() {
        BalanceActivity balance = balance("13900080024", 100, 0);
        card("6222021234567890123");
        GetMoneyActivity get = start(balance, R.id.getmoney, GetMoneyActivity.class);
        TestServer.waitFor(() -> text(get, R.id.tv_bankno).length() > 0);
        // 19 digits, masked as the first 8, five stars and the last 4.
        assertEquals("62220212*****0123", text(get, R.id.tv_bankno));
        type(get, R.id.et_get, "30");
        get.findViewById(R.id.ok).performClick();
        toast("提现成功");
        assertTrue(get.isFinishing());
        // The withdrawal is taken from the server balance: 100 − 30 = 70.
        amount("13900080024", 70);
    }

    // no card: the offer to add one and the card list to choose from; an empty amount; too much
    @Test
    public void withdrawRules() {
        GetMoneyActivity get = start(balance("13900080025", 10, 0), R.id.getmoney, GetMoneyActivity.class);
        // alert() skips the progress dialog and waits for the offer to add a card.
        AlertDialog offer = alert();
        assertEquals("是否添加银行卡？", shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's button posted, which starts the card list for a result.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the intent, so that the card list can be built from it and its answer fed back to
        // the withdrawal screen.
        Intent choose = shadowOf(get).getNextStartedActivityForResult().intent;
        get.findViewById(R.id.ok).performClick();
        // Without a chosen card, confirming is refused before any amount is checked.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());

        card("6222021234567890123");
        CardActivity cards = Robolectric.buildActivity(CardActivity.class, choose).setup().get();
        // Tapping the first row sets the card list's result to that card.
        cards(cards, 1).performItemClick(null, 0, 0);
        shadowOf(get).receiveResult(choose, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("62220212*****0123", text(get, R.id.tv_bankno));
        get.findViewById(R.id.ok).performClick();
        assertEquals("请输入金额", ((EditText) get.findViewById(R.id.et_get)).getError().toString());
        type(get, R.id.et_get, "50");
        get.findViewById(R.id.ok).performClick();
        // 50 is more than the balance of 10, so the server refuses and the balance stays 10.
        toast("余额不足");
        amount("13900080025", 10);
    }

    // the cards, masked; one deleted by a long press
    @Test
    public void deletesACard() {
        BalanceActivity balance = balance("13900080026", 0, 0);
        card("6222021234567890123");
        card("6228480000111122223");
        ListView list = cards(start(balance, R.id.card, CardActivity.class), 2);
        assertEquals("62220212*****0123", rowText(list, 0, R.id.tv_number));
        assertEquals("中国银行", rowText(list, 0, R.id.tv_bank));
        // A long press on position 1, the second card added, asks whether to delete it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog delete = alert();
        assertEquals("删除银行卡？", shadowOf(delete).getTitle());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toast("银行卡删除成功");
        assertEquals(1, rows(list));
        // The first card is the one that remains.
        assertEquals("6222021234567890123", server.user("13900080026").cards.get(0).number);
    }

    // no cards; 12 cards by pages of 10; the mask of a 15-digit number
    @Test
    public void cardListRules() {
        BalanceActivity balance = balance("13900080027", 0, 0);
        ListView empty = cards(start(balance, R.id.card, CardActivity.class), 0);
        // With no cards, the footer shows the empty text instead of a load-more link.
        TestServer.waitFor(() -> ((TextView) footer(empty).getChildAt(1)).getText().toString().equals("您还没有添加银行卡"));
        for (int i = 10; i < 22; i++) {
            // i runs from 10 to 21: 12 numbers of 15 digits each.
            card("1234567800000" + i);
        }
        ListView list = cards(start(balance, R.id.card, CardActivity.class), 10);
        // A 15-digit number has nothing after the 15th digit, so its mask ends with the stars.
        assertEquals("12345678*****", rowText(list, 0, R.id.tv_number));
        // The footer link loads the last 2 cards; once all are shown the footer is hidden.
        footer(list).getChildAt(1).performClick();
        TestServer.waitFor(() -> rows(list) == 12);
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    // a card added from the card list, which shows it on return
    @Test
    public void addsACard() {
        BalanceActivity balance = balance("13900080028", 0, 0);
        balance.findViewById(R.id.card).performClick();
        // Keeps the card list's controller, so it can be resumed after the add screen closes.
        ActivityController<CardActivity> cards =
                Robolectric.buildActivity(CardActivity.class, shadowOf(balance).getNextStartedActivity()).setup();
        AddCardActivity add = start(cards.get(), R.id.btn_add_card, AddCardActivity.class);
        add.findViewById(R.id.et_bank_name).performClick();
        // Item 1 of the bank list is stored as 中国建设银行.
        shadowOf(alert()).clickOnItem(1);
        type(add, R.id.et_owner, "王五");
        type(add, R.id.et_card_no, "6217001234567890");
        type(add, R.id.et_bank, "湖里支行");
        type(add, R.id.et_city, "厦门市");
        add.findViewById(R.id.ok).performClick();
        toast("添加银行卡成功");
        assertTrue(add.isFinishing());
        // Resuming the card list reloads it, which is how the new card appears.
        cards.pause().resume();
        ListView list = cards(cards.get(), 1);
        assertEquals("中国建设银行", rowText(list, 0, R.id.tv_bank));
        // 16 digits leave one digit after the 15th: 62170012, five stars, then 0.
        assertEquals("62170012*****0", rowText(list, 0, R.id.tv_number));
        assertEquals("王五", server.user("13900080028").cards.get(0).owner);
    }

    // a number too short is refused before it is sent
    @Test
    public void addCardRules() {
        TestServer.login("13900080029");
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // 14 digits are refused on the field, with nothing sent.
        type(add, R.id.et_card_no, "62170012345678");
        add.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的银行卡号", ((EditText) add.findViewById(R.id.et_card_no)).getError().toString());
        type(add, R.id.et_card_no, "6217001234567890");
        add.findViewById(R.id.ok).performClick();
        // With a valid number but no bank chosen, the screen refuses by toast; the server stores
        // no card.
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        assertTrue(server.user("13900080029").cards.isEmpty());
    }
}
