/*
 * Robolectric tests for the house cleaning screens against the shared in-process API server. They
 * cover the list screen stopping its request threads on close, a weekend deep cleaning booking and
 * a daily cleaning booked through a time-slot screen. They also cover the deep cleaning and area
 * cleaning checks and how server failures are shown. Every test starts at the home tile through
 * option, and most log in with their own number so that booked finds exactly one order. The clock
 * is set to noon in setUp and restored in tearDown.
 */
package com.selterio.clean;

import static com.selterio.clean.BookingSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.jhw.LoginActivity;
import com.selterio.person.AddressListActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanJobTest {

    @Before
    public void setUp() {
        TestServer.get();
        atNoon();
    }

    @After
    public void tearDown() {
        restoreTimeZone();
    }

    /**
     * Builds a fresh home screen and cleaning list on each call, then opens the given row after
     * checking its label.
     */
    private static CleanItemActivity option(int row, String label) {
        return start(CleanItemActivity.class, tapRow(start(CleanActivity.class, homeTile(R.id.house_clean)), R.id.myList, row, label));
    }

    // the list screen's request threads end when it closes
    @Test
    public void closedListStopsItsQueue() {
        Intent intent = homeTile(R.id.house_clean);
        // The baseline is taken after the home screen's requests, so only the list's own threads
        // count against it.
        long threads = TestServer.volleyThreads();
        ActivityController<CleanActivity> list = Robolectric.buildActivity(CleanActivity.class, intent).setup();
        // Tapping a row makes sure the list has loaded, so its queue has started threads.
        tapRow(list.get(), R.id.myList, 1, "深度保洁");
        list.pause().stop().destroy();
        // If destroying the list left its queue running, the count would stay above the baseline
        // and waitFor would time out after ten seconds.
        TestServer.waitFor(() -> TestServer.volleyThreads() <= threads);
    }

    // home → house cleaning → deep cleaning, a Saturday 10:00 from the wheels, 3 hours at the weekend price
    @Test
    public void booksDeepCleaningOnASaturday() {
        String mobile = "13900060701";
        loginWithAddress(mobile, "湖里区", "长岸路1号");
        CleanItemActivity item = option(1, "深度保洁");
        TestServer.waitFor(() -> text(item, R.id.address).equals("湖里区长岸路1号"));
        // Row 3 on the hour wheel reads 10:00, as the next check shows.
        int saturday = daysTo(Calendar.SATURDAY);
        pickTime(item, saturday, 3);
        assertEquals(timeText(saturday, 10), text(item, R.id.time));
        // Three hours at the weekend rate: 3 × 55.0 = 165.0.
        assertEquals("165.0", text(item, R.id.totalprice));
        click(item, R.id.btn_ok);
        ApiServer.Order order = booked(item, mobile);
        // The content names the day kind and the hours, so a Saturday shows the weekend rate with
        // a count of 3.
        assertEquals("深度保洁 周末×3", order.content);
        assertEquals(165, order.amount.intValue());
        assertEquals("湖里区", order.area);
        assertEquals(timeText(saturday, 10), order.serviceDate);
    }

    // daily cleaning: the time is one of the served free slots of SelectTimePeriodActivity
    @Test
    public void dailyCleaningTakesAFreeSlot() {
        String mobile = "13900060702";
        loginWithAddress(mobile, "思明区", "湖滨路2号");
        CleanItemActivity item = option(0, "日常保洁");
        TestServer.waitFor(() -> text(item, R.id.address).equals("思明区湖滨路2号"));
        click(item, R.id.time);
        // Daily cleaning does not use the wheels; its time field starts the slot screen for a
        // result.
        Intent ask = asked(item, SelectTimePeriodActivity.class, CleanItemActivity.REQUEST_SELECT_TIME);
        SelectTimePeriodActivity slots = start(SelectTimePeriodActivity.class, ask);
        AdapterView<?> grid = (AdapterView<?>) slots.findViewById(R.id.gv_time);
        // at noon today's 08:00 and 10:00 are gone
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 2);
        AdapterView<?> days = (AdapterView<?>) slots.findViewById(R.id.lv_date);
        int monday = daysTo(Calendar.MONDAY);
        // Day rows count days ahead from today, so the Monday row index equals daysTo(MONDAY).
        days.performItemClick(days.getChildAt(monday), monday, monday);
        // A full day offers four slots, against two for today at noon.
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 4);
        // Slot index 1 on that day is 10:00, as the next check on the time field shows.
        grid.performItemClick(null, 1, 1);
        click(slots, R.id.btn_ok);
        // The two screens are built separately, so the slot screen's result is handed back by hand
        // as if it had finished.
        shadowOf(item).receiveResult(ask, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
        assertEquals(timeText(monday, 10), text(item, R.id.time));
        // One workday hour: 40.0.
        assertEquals("40.0", text(item, R.id.totalprice));
        click(item, R.id.btn_ok);
        assertEquals("日常保洁 工作日×1", booked(item, mobile).content);
    }

    // the rules: time before quantity, the one-hour rule, weekend and workday prices, at least 3 hours of deep
    // cleaning, the login gate
    @Test
    public void deepCleaningRules() {
        // No login here, so ok at the end meets the login gate.
        CleanItemActivity item = option(1, "深度保洁");
        // Before any time is picked, the price shows the workday rate for the 3-hour minimum, 3 ×
        // 45.0 = 135.0.
        TestServer.waitFor(() -> text(item, R.id.totalprice).equals("135.0"));
        click(item, R.id.zengjia);
        assertEquals("请先选择时间", toast());
        pickTime(item, 0, 5);
        assertEquals(item.getString(R.string.please_select_one_hour_later), toast());
        // The refused pick leaves the placeholder in the time field.
        assertEquals("请选择服务时间", text(item, R.id.time));
        pickTime(item, daysTo(Calendar.SUNDAY), 0);
        // The rate follows the picked day: a Sunday gives 165.0 and a Wednesday 135.0 for the same
        // 3 hours.
        assertEquals("165.0", text(item, R.id.totalprice));
        pickTime(item, daysTo(Calendar.WEDNESDAY), 0);
        assertEquals("135.0", text(item, R.id.totalprice));
        click(item, R.id.jianshao);
        // Decreasing at the 3-hour minimum leaves the count at 3.
        assertEquals("3", text(item, R.id.number));
        click(item, R.id.zengjia);
        // Four workday hours: 4 × 45.0 = 180.0.
        assertEquals("180.0", text(item, R.id.totalprice));
        click(item, R.id.btn_ok);
        assertEquals(LoginActivity.class.getName(), next(item).getComponent().getClassName());
    }

    // cleaning by area: the time check, then at least 40 square metres
    @Test
    public void areaCleaningNeedsFortySquareMetres() {
        String mobile = "13900060703";
        loginWithAddress(mobile, "湖里区", "长岸路3号");
        CleanItemActivity item = option(2, "开荒保洁");
        TestServer.waitFor(() -> text(item, R.id.address).equals("湖里区长岸路3号"));
        click(item, R.id.btn_ok);
        // The time check runs before the area check, so an empty area is not reported yet.
        assertEquals("请选择服务时间", toast());
        pickTime(item, daysTo(Calendar.TUESDAY), 1);
        click(item, R.id.btn_ok);
        // An empty area field fails the same check as a small number.
        assertEquals("房间平米数不能小于40", toast());
        EditText area = (EditText) item.findViewById(R.id.large);
        area.setText("39");
        click(item, R.id.btn_ok);
        assertEquals("房间平米数不能小于40", toast());
        area.setText("39.5");
        click(item, R.id.btn_ok);
        // 39.5 is refused too, so the check compares the number itself, not a rounded value.
        assertEquals("房间平米数不能小于40", toast());
        area.setText("40");
        // 40 square metres on a Tuesday at 5.0 each gives 200.0, and the price updates as the text
        // changes.
        assertEquals("200.0", text(item, R.id.totalprice));
        click(item, R.id.btn_ok);
        // For area cleaning the count in the content is the square metres.
        assertEquals("开荒保洁 工作日×40", booked(item, mobile).content);
    }

    // on server errors: the failed address request closes its progress dialog; with no rate loaded, booking says
    // the price is missing
    @Test
    public void serverErrorsAreShown() {
        loginWithAddress("13900060704", "湖里区", "长岸路4号");
        // failNext makes only the next call to that endpoint fail, so no rate is loaded for this
        // screen.
        TestServer.get().failNext("GetServerTypeChildOption");
        CleanItemActivity item = option(1, "深度保洁");
        // toast() clears what it reads, so polling it in waitFor catches the toast whenever it
        // appears.
        TestServer.waitFor(() -> "获取子服务项失败".equals(toast()));
        TestServer.get().failNext("GetUserAddress");
        // The first round meets the failing address request and keeps the placeholder; the second
        // succeeds and shows the stored address. Each round also waits for the progress dialog to
        // close.
        for (String shown : new String[] {"请选择服务地点", "湖里区长岸路4号"}) {
            // back from the address list without a choice reloads the address
            click(item, R.id.address);
            shadowOf(item).receiveResult(asked(item, AddressListActivity.class, 1), Activity.RESULT_CANCELED, null);
            TestServer.waitFor(() -> text(item, R.id.address).equals(shown) && !ShadowDialog.getLatestDialog().isShowing());
        }
        // The failure toast from the first round is still the latest one, since a successful
        // reload shows none.
        assertEquals("地址信息获取失败", toast());
        pickTime(item, 1, 3);
        click(item, R.id.btn_ok);
        // With a time set but no rate, booking stops at the price check instead of sending an
        // order.
        assertEquals(item.getString(R.string.price_obtain_failure), toast());
    }
}
