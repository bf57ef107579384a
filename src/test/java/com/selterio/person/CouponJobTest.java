/*
 * Drives the coupon list behind the person tab's myMoney row against the test API server: paging,
 * the empty case, and redeeming a code. coupons() opens the tab, starts the list screen and waits
 * until the list footer has switched to its second child, which is when the first load has
 * finished. Tests set up coupons by writing straight into the server's user record or by posting
 * KVuserBind, then read rows through the PersonTab helpers, which leave the footer out of the row
 * count. Each test uses its own account.
 */
package com.selterio.person;

import static com.selterio.person.PersonTab.footer;
import static com.selterio.person.PersonTab.rowText;
import static com.selterio.person.PersonTab.rows;
import static com.selterio.person.PersonTab.start;
import static com.selterio.person.PersonTab.toast;
import static com.selterio.person.PersonTab.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.net.NetHelpers;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupons of the person tab. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * A null mobile skips the login in PersonTab.open, so a caller that has already logged in
     * keeps that session.
     */
    private MyMoneyActivity coupons(String mobile) {
        MyMoneyActivity coupons = start(PersonTab.open(mobile), R.id.myMoney, MyMoneyActivity.class);
        ListView list = coupons.findViewById(R.id.myList);
        // The footer is a ViewSwitcher; child 1 holds the load-more link or the empty-list text,
        // so waiting for it means the first page has come back.
        TestServer.waitFor(() -> footer(list).getDisplayedChild() == 1);
        return coupons;
    }

    // 12 coupons, 10 a page; the footer loads the rest
    @Test
    public void listsCouponsByPage() {
        // Logs in first so the user record exists before coupons are added to it; coupons(null)
        // below then reuses this session.
        TestServer.login("13900080011");
        for (int i = 1; i <= 12; i++) {
            ApiServer.Coupon c = new ApiServer.Coupon();
            c.id = "C" + i;
            // Amounts are i + 0.5, e.g. 1.5 for the first coupon, which the row shows as "1", so
            // the fraction is dropped.
            c.amount = new BigDecimal(i + ".5");
            c.start = "2030-01-01 00:00";
            c.end = "2030-12-31 00:00";
            c.state = "Unused";
            c.note = "红包" + i;
            c.code = c.id;
            // An end time that never passes keeps every coupon current.
            c.endTime = Long.MAX_VALUE;
            server.user("13900080011").coupons.add(c);
        }
        ListView list = coupons(null).findViewById(R.id.myList);
        // The first page holds 10 of the 12 coupons.
        assertEquals(10, rows(list));
        assertEquals("1", rowText(list, 0, R.id.tv_amount));
        assertEquals("红包1", rowText(list, 0, R.id.tv_name));
        assertEquals("开始: 2030-01-01", rowText(list, 0, R.id.tv_start));
        assertEquals("结束: 2030-12-31", rowText(list, 0, R.id.tv_expire));
        // Clicking the footer's link loads the second page, which holds the last 2 coupons; once
        // nothing is left the footer is hidden.
        footer(list).getChildAt(1).performClick();
        TestServer.waitFor(() -> rows(list) == 12);
        assertEquals("红包12", rowText(list, 11, R.id.tv_name));
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    // no coupons
    @Test
    public void saysWhenThereAreNoCoupons() {
        ListView list = coupons("13900080012").findViewById(R.id.myList);
        assertEquals(0, rows(list));
        assertEquals("您还没有优惠券", ((TextView) footer(list).getChildAt(1)).getText().toString());
    }

    // a code redeemed, and the list refreshed
    @Test
    public void redeemsACode() {
        MyMoneyActivity coupons = coupons("13900080013");
        // Typing the code and clicking convert redeems it; the list then reloads to show the new
        // coupon.
        type(coupons, R.id.et_code, "CLEAN50");
        coupons.findViewById(R.id.btn_convert).performClick();
        toast("绑定成功");
        ListView list = coupons.findViewById(R.id.myList);
        TestServer.waitFor(() -> rows(list) == 1);
        assertEquals("50", rowText(list, 0, R.id.tv_amount));
        assertEquals("CLEAN50", server.user("13900080013").coupons.get(0).code);
    }

    // an empty code, a code used twice (by the keyboard's action), a wrong code
    @Test
    public void redeemRules() {
        MyMoneyActivity coupons = coupons("13900080014");
        EditText code = coupons.findViewById(R.id.et_code);
        // An empty code is refused on the field itself, with no request sent.
        coupons.findViewById(R.id.btn_convert).performClick();
        assertEquals("请输入兑换码或邀请码", code.getError().toString());
        // Binds MOVE30 directly on the server for this session, so the screen's own try finds it
        // already used.
        TestServer.post("KVuserBind", "SessionID=" + NetHelpers.getSessionId() + "&KVkey=MOVE30");
        code.setText("MOVE30");
        // The keyboard's done action redeems just like the button does.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        toast("该兑换码已使用");
        code.setText("MOVE31");
        coupons.findViewById(R.id.btn_convert).performClick();
        toast("兑换码无效");
        // Only the direct bind added a coupon: neither the reused code nor the invalid one added
        // any.
        assertEquals(1, server.user("13900080014").coupons.size());
    }
}
