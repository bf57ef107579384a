/*
 * Drives the pipe-dredging booking flow under Robolectric against the in-process TestServer. Each
 * test opens the list screen from the home tile and taps a row to get a PlumbItemActivity. It then
 * checks one of four things: a full booking, the one-hour time rule, the network and login gates,
 * or a failed address load. setUp readies the server and sets the clock to noon, and tearDown
 * restores the time zone. Helpers such as start, tapRow, pickTime, booked and toast come from
 * BookingSteps.
 */
package com.selterio.clean;

import static com.selterio.clean.BookingSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.jhw.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlumbJobTest {

    @Before
    public void setUp() {
        // Called for its effect of readying the server before any screen is built; the returned
        // instance is not kept here.
        TestServer.get();
        // Setting the clock to noon gives pickTime's wheel positions predictable times; tearDown
        // puts the time zone back.
        atNoon();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so a changed time zone does not reach later
        // tests.
        restoreTimeZone();
    }

    /**
     * Opens the dredging list from its home tile and checks the list's title. It returns the item
     * screen for the given row; the label is handed to tapRow along with the row index.
     */
    private static PlumbItemActivity option(int row, String label) {
        PlumbActivity list = start(PlumbActivity.class, homeTile(R.id.dredge));
        assertEquals("管道疏通", text(list, R.id.title));
        return start(PlumbItemActivity.class, tapRow(list, R.id.myList, row, label));
    }

    // home → pipe dredging → drain, the saved address, a time from the wheels, a remark
    @Test
    public void booksDrainDredging() {
        String mobile = "13900061001";
        loginWithAddress(mobile, "湖里区", "吕岭路5号");
        PlumbItemActivity item = option(1, "下水道疏通");
        // The saved address arrives asynchronously, so this polls until the screen shows district
        // and street joined with no separator.
        TestServer.waitFor(() -> text(item, R.id.address).equals("湖里区吕岭路5号"));
        assertEquals("150.0", text(item, R.id.price));
        // With no time picked yet, OK is refused with a prompt; pickTime below supplies the time.
        click(item, R.id.ok);
        assertEquals("请选择服务时间", toast());
        pickTime(item, 1, 3);
        ((EditText) item.findViewById(R.id.remark)).setText("厨房下水道");
        // Volley thread count just before the booking tap, compared once the order has landed.
        long threads = TestServer.volleyThreads();
        click(item, R.id.ok);
        ApiServer.Order order = booked(item, mobile);
        // the booking goes on the app's shared queue, which starts no threads of its own
        assertEquals(threads, TestServer.volleyThreads());
        assertEquals("下水道疏通", order.content);
        assertEquals(150, order.amount.intValue());
        assertEquals("厨房下水道", order.memo);
        // The wheel positions picked earlier, (1, 3), must yield the same text that timeText(1,
        // 10) builds.
        assertEquals(timeText(1, 10), order.serviceDate);
    }

    // at 23:30, a time earlier today is less than an hour ahead
    @Test
    public void lateAtNightAnEarlierTimeIsRefused() {
        at(23, 30);
        PlumbItemActivity item = option(0, "马桶疏通");
        // The refusal appears as soon as the time is picked, before any tap on OK.
        pickTime(item, 0, 0);
        assertEquals(item.getString(R.string.please_select_one_hour_later), toast());
    }

    // checks before booking: no network, then the login gate
    @Test
    public void plumbingNeedsNetworkAndLogin() {
        PlumbItemActivity item = option(0, "马桶疏通");
        ConnectivityManager cm = (ConnectivityManager) item.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back; setting null makes the screen see no
        // connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(item, R.id.ok);
        assertEquals(item.getString(R.string.current_no_network), toast());
        // With the network back and nobody logged in, OK starts LoginActivity instead of booking.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(item, R.id.ok);
        assertEquals(LoginActivity.class.getName(), next(item).getComponent().getClassName());
    }

    // a failed address request closes its progress dialog and says so
    @Test
    public void failedAddressRequestIsShown() {
        TestServer.login("13900061002");
        // Makes the next GetUserAddress call fail, so the request made when the item screen opens
        // gets an error.
        TestServer.get().failNext("GetUserAddress");
        option(0, "马桶疏通");
        // Waits until the latest dialog, the progress shown during the address load, is closed
        // before reading the toast.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("地址信息获取失败", toast());
    }
}
