/*
 * Robolectric tests that drive the appliance cleaning and repair screens against the in-process
 * API server, from the home tile to the pay screen. Each test logs in with its own mobile number,
 * because the server lives for the whole run and booked expects exactly one order per user. setUp
 * fixes the clock at noon and tearDown puts the default time zone back, so the hour wheels and the
 * one-hour rule give the same result at any real hour. One test books a cleaning and checks the
 * stored order. The other checks the counter limits, the time checks and unit counting on the
 * repair grid.
 */
package com.selterio.clean;

import static com.selterio.clean.BookingSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplianceJobTest {

    @Before
    public void setUp() {
        // Sets jhw.api.url on the first call, so it must run before any screen builds its
        // requests.
        TestServer.get();
        // The default time zone is process-wide, so it must be restored in tearDown or it leaks
        // into later test classes.
        atNoon();
    }

    @After
    public void tearDown() {
        restoreTimeZone();
    }

    /**
     * Each counter row (add1, add2, sn_select_count) holds its own number view, so the lookup is
     * scoped to the row.
     */
    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.number)).getText().toString();
    }

    // home → appliances → air conditioner cleaning (clean grid), one wall unit and one cabinet unit
    @Test
    public void booksAirConditionerCleaning() {
        String mobile = "13900060801";
        loginWithAddress(mobile, "集美区", "杏林路8号");
        ApplianceCleanActivity grids = start(ApplianceCleanActivity.class, homeTile(R.id.el_clean));
        ApplianceCleanItemActivity item = start(ApplianceCleanItemActivity.class, tapRow(grids, R.id.cleangrid, 0, "空调清洗"));
        // The address arrives from the server as area and street joined, so the test waits for it
        // before reading prices.
        TestServer.waitFor(() -> text(item, R.id.address).equals("集美区杏林路8号"));
        assertEquals("挂式机", text(item, R.id.leftButton));
        assertEquals("80.0", text(item, R.id.price));
        // Adding one cabinet unit to the default single wall unit moves the price from 80.0 to
        // 200.0, so a cabinet unit costs 120.0.
        item.findViewById(R.id.add2).findViewById(R.id.zengjia).performClick();
        assertEquals("200.0", text(item, R.id.price));
        pickTime(item, 1, 3);
        click(item, R.id.ok);
        ApiServer.Order order = booked(item, mobile);
        // The content names the service, then each sub-item with its count.
        assertEquals("空调清洗 挂式机×1 柜式机×1", order.content);
        assertEquals(200, order.amount.intValue());
        assertEquals("杏林路8号", order.street);
    }

    // the rules: the two sub-item counters never both reach 0, the one-hour rule, the time check; the repair grid
    // counts units with ShowNumber
    @Test
    public void applianceRules() {
        String mobile = "13900060802";
        loginWithAddress(mobile, "湖里区", "长岸路8号");
        ApplianceCleanActivity grids = start(ApplianceCleanActivity.class, homeTile(R.id.el_clean));
        ApplianceCleanItemActivity item = start(ApplianceCleanItemActivity.class, tapRow(grids, R.id.cleangrid, 0, "空调清洗"));
        TestServer.waitFor(() -> text(item, R.id.address).equals("湖里区长岸路8号"));
        View wall = item.findViewById(R.id.add1);
        View cabinet = item.findViewById(R.id.add2);
        // Wall starts at 1 with cabinet at 0, so this decrement is refused: the two counters may
        // not both be 0.
        wall.findViewById(R.id.jianshao).performClick();
        assertEquals("1", count(wall));
        cabinet.findViewById(R.id.zengjia).performClick();
        wall.findViewById(R.id.jianshao).performClick();
        // With wall now at 0, the cabinet cannot drop from 1, and the price is one cabinet alone,
        // 120.0.
        cabinet.findViewById(R.id.jianshao).performClick();
        assertEquals("0", count(wall));
        assertEquals("1", count(cabinet));
        assertEquals("120.0", text(item, R.id.price));
        // Day 0 is today; at noon, hour row 5 is refused by the one-hour rule.
        pickTime(item, 0, 5);
        assertEquals(item.getString(R.string.please_select_one_hour_later), toast());
        click(item, R.id.ok);
        // The refused pick leaves no time set, so ok fails on the missing time.
        assertEquals("请选择服务时间", toast());

        // Reuses the same grids screen; its second grid lists repair services.
        ApplianceCleanItemActivity repair = start(ApplianceCleanItemActivity.class, tapRow(grids, R.id.servicegrid, 1, "洗衣机维修"));
        assertEquals("选择维修台数", text(repair, R.id.beiz));
        View units = repair.findViewById(R.id.sn_select_count);
        units.findViewById(R.id.zengjia).performClick();
        units.findViewById(R.id.zengjia).performClick();
        // Two increments from 1 give 3 units at 50.0 each, 150.0.
        assertEquals("150.0", text(repair, R.id.price));
        units.findViewById(R.id.jianshao).performClick();
        units.findViewById(R.id.jianshao).performClick();
        units.findViewById(R.id.jianshao).performClick();
        // Three decrements from 3 stop at 1, so a repair never drops to 0 units.
        assertEquals("1", count(units));
        assertEquals("50.0", text(repair, R.id.price));

        // a service with one sub-item of another name
        ApplianceCleanItemActivity washer = start(ApplianceCleanItemActivity.class, tapRow(grids, R.id.cleangrid, 2, "洗衣机清洗"));
        // The sub-item name comes from the server, so the test waits for the button text instead
        // of reading it at once.
        TestServer.waitFor(() -> text(washer, R.id.leftButton).equals("滚筒洗衣机"));
        assertEquals("90.0", text(washer, R.id.price));
    }
}
