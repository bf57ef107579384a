/*
 * Robolectric tests for the in-island moving screen against the shared in-process API server.
 * inIsland opens the screen from the home tile. street and saved fill an address through the two
 * screens the fields start for a result, handing each result back by hand because the screens are
 * built separately. One test books a move with typed streets and checks the stored order. The
 * other walks the checks that ok makes, in their order, and the rules tied to saved addresses,
 * time and house type. The clock is fixed at noon in setUp and restored in tearDown.
 */
package com.selterio.clean;

import static com.selterio.clean.BookingSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.activity.GetAddressActivity;
import com.selterio.apiserver.ApiServer;
import com.selterio.person.AddressListActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveJobTest {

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
     * The title is set once the move option loads, so callers get a screen with its data in place.
     */
    private static MoveItemActivity inIsland() {
        MoveItemActivity item = start(MoveItemActivity.class, tapRow(start(MoveActivity.class, homeTile(R.id.house_move)), R.id.moveList, 0, "岛内搬家"));
        TestServer.waitFor(() -> text(item, R.id.title).equals("岛内搬家"));
        return item;
    }

    /** Types the street in GetAddressActivity, opened from the field. */
    private static void street(MoveItemActivity item, int field, String street) {
        // The start and end text fields share GetAddressActivity but ask with different request
        // codes, which the helper picks by field.
        click(item, field);
        Intent ask = asked(item, GetAddressActivity.class, field == R.id.startaddresstext
                ? MoveItemActivity.REQUEST_SELECT_START : MoveItemActivity.REQUEST_SELECT_END);
        GetAddressActivity input = start(GetAddressActivity.class, ask);
        ((EditText) input.findViewById(R.id.search_text)).setText(street);
        // Confirming returns the typed street as the input screen's result, which the move screen
        // then receives.
        click(input, R.id.btn_ok);
        shadowOf(item).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Picks a saved address in AddressListActivity, opened from the icon. */
    private static void saved(MoveItemActivity item, int icon, int row) {
        // Both icons open the saved address list with request code 1.
        click(item, icon);
        Intent ask = asked(item, AddressListActivity.class, 1);
        AddressListActivity list = start(AddressListActivity.class, ask);
        ListView rows = (ListView) list.findViewById(R.id.lv_address_list);
        // Rows come from the server, so the test waits until the wanted row exists.
        TestServer.waitFor(() -> rows.getAdapter().getCount() > row);
        rows.performItemClick(null, row, row);
        shadowOf(item).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    // home → moving → in-island move: districts served for it, streets typed, a Sunday, a house type
    @Test
    public void booksAnInIslandMove() {
        String mobile = "13900060901";
        // Logged in with no saved address, so both streets are typed.
        TestServer.login(mobile);
        MoveItemActivity item = inIsland();
        // Each click opens a new dialog; it only has a list once the served districts have
        // answered, so clicking repeats until then.
        TestServer.waitFor(() -> {
            // the dialog has a list once the districts have answered
            click(item, R.id.startaddress);
            return dialog().getListView() != null;
        });
        // Only two districts are offered for an in-island move.
        assertArrayEquals(new CharSequence[] {"思明区", "湖里区"}, shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(0);
        chooseItem(item, R.id.endaddress, 1);
        street(item, R.id.startaddresstext, "莲前西路1号");
        street(item, R.id.endaddresstext, "湖滨北路2号");
        int sunday = daysTo(Calendar.SUNDAY);
        // On this screen's wheel, row 9 reads 09:00, as the check on the order's service date
        // shows.
        pickTime(item, sunday, 9);
        chooseItem(item, R.id.houseType, 1);
        assertEquals("两室一厅", text(item, R.id.houseType));
        // The second house type on a Sunday costs 540.0.
        assertEquals("540.0", text(item, R.id.totalprice));
        click(item, R.id.startaddress);
        // Reopening the district dialog after the other choices shows the same two districts.
        assertArrayEquals(new CharSequence[] {"思明区", "湖里区"}, shadowOf(dialog()).getItems());
        ((EditText) item.findViewById(R.id.phone)).setText(mobile);
        // The phone is filled in first because ok checks it last.
        click(item, R.id.ok);
        ApiServer.Order order = booked(item, mobile);
        assertEquals("岛内搬家 两室一厅×1", order.content);
        assertEquals(540, order.amount.intValue());
        // The order keeps the from and to districts and streets in separate fields.
        assertEquals("思明区莲前西路1号>湖里区湖滨北路2号",
                order.fromArea + order.fromStreet + ">" + order.toArea + order.toStreet);
        assertEquals(timeText(sunday, 9), order.serviceDate);
    }

    // the rules: the checks on ok in their order, the in-island rule for saved addresses, the house type after the
    // time, a new time clears it
    @Test
    public void moveRules() {
        String mobile = "13900060902";
        // Two saved addresses: row 0 is outside the served districts and row 1 inside.
        String session = loginWithAddress(mobile, "集美区", "杏林路9号");
        TestServer.post("AddUserAddress", "SessionID=" + session + "&ContactName=W&ContactPhone=" + mobile
                + "&Area=" + TestServer.encode("湖里区") + "&Street=" + TestServer.encode("长岸路9号"));
        MoveItemActivity item = inIsland();
        // ok checks, in order, the start address, end address, time, house type and phone; each
        // step below fixes one and meets the next.
        click(item, R.id.ok);
        assertEquals("请填写起始地址", toast());
        saved(item, R.id.choosestart, 0);
        assertEquals("岛内搬家只能选择思明或者湖里区", toast());
        // A saved address outside the two districts is refused and leaves the street empty.
        assertEquals("", text(item, R.id.startaddresstext));
        saved(item, R.id.choosestart, 1);
        assertEquals("湖里区长岸路9号", text(item, R.id.startaddress) + text(item, R.id.startaddresstext));
        click(item, R.id.ok);
        assertEquals("请填写目的地址", toast());
        saved(item, R.id.choosesend, 1);
        click(item, R.id.ok);
        assertEquals("请选择服务时间", toast());
        click(item, R.id.houseType);
        // The house type list is refused until a time is set.
        assertEquals("请先选择时间", toast());
        pickTime(item, daysTo(Calendar.MONDAY), 9);
        chooseItem(item, R.id.houseType, 0);
        // The first house type on a Monday costs 300.0.
        assertEquals("300.0", text(item, R.id.totalprice));
        pickTime(item, daysTo(Calendar.TUESDAY), 9);
        assertEquals("请选择房屋类型", text(item, R.id.houseType));
        // Picking a new time clears the house type and sets the price to 0.0, so the type must be
        // chosen again.
        assertEquals("0.0", text(item, R.id.totalprice));
        click(item, R.id.ok);
        assertEquals("请选择房间类型", toast());
        chooseItem(item, R.id.houseType, 0);
        click(item, R.id.ok);
        // With the house type chosen again, only the empty phone field is left to fail.
        assertEquals("请填写您的联系电话", toast());
    }
}
