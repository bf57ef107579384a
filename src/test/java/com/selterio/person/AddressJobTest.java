/*
 * Tests adding, checking, listing, setting as default, editing and deleting contact addresses. The
 * screens are reached as a user reaches them, from a booking screen or from the profile, through
 * the BookingSteps helpers, and each result is handed back by hand to the screen that started the
 * next one. The server's stored addresses are checked next to what the screens show.
 */
package com.selterio.person;

import static com.selterio.clean.BookingSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.activity.GetAddressActivity;
import com.selterio.apiserver.ApiServer;
import com.selterio.clean.PlumbActivity;
import com.selterio.clean.PlumbItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test logs in with its own mobile, so the stored addresses of one test stay apart from those
 * of another.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    /**
     * The shared test server, read to check which addresses were saved.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** A booking screen of a user with no address, after its ok and the "create an address?" dialog's yes. */
    private static Intent createFromBooking(PlumbItemActivity item) {
        // The phone row shows this text only while the user has no contact, and the dialog below
        // depends on that.
        TestServer.waitFor(() -> text(item, R.id.phone).equals("您还未选择联系人"));
        click(item, R.id.ok);
        assertEquals("您还没有创建联系人地址", shadowOf(dialog()).getTitle());
        // On this dialog it is the negative button that goes on to create an address, starting
        // AddAddressActivity with request code 2.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent ask = asked(item, AddAddressActivity.class, 2);
        // Type 0 asks for a new address; the list test edits with type 1.
        assertEquals(0, ask.getIntExtra("type", -1));
        return ask;
    }

    private static PlumbItemActivity booking() {
        // Goes from the home tile to the plumbing list and taps row 0, which must be "马桶疏通", to
        // reach its booking screen.
        return start(PlumbItemActivity.class, tapRow(start(PlumbActivity.class, homeTile(R.id.dredge)), R.id.myList, 0, "马桶疏通"));
    }

    private static String error(AddAddressActivity add, int id) {
        // A field with no error gives null, so the checks can compare the message text.
        CharSequence e = ((TextView) add.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    // from a booking screen's "create an address?" dialog: a district of the city, a street typed in
    // GetAddressActivity; the booking screen then shows the new address
    @Test
    public void addsAnAddressFromABookingScreen() {
        String mobile = "13900062301";
        TestServer.login(mobile);
        PlumbItemActivity item = booking();
        Intent ask = createFromBooking(item);
        AddAddressActivity add = start(AddAddressActivity.class, ask);
        ((EditText) add.findViewById(R.id.name)).setText("王五");
        ((EditText) add.findViewById(R.id.phone)).setText(mobile);
        // The districts load asynchronously, so choosing one before areaNames is set would find
        // nothing to choose.
        TestServer.waitFor(() -> add.areaNames != null);
        // Index 1 is the district saved as "湖里区" in the check below.
        chooseItem(add, R.id.quyu, 1);
        click(add, R.id.address);
        Intent where = asked(add, GetAddressActivity.class, AddAddressActivity.REQUEST_SELECT_ADDRESS);
        GetAddressActivity input = start(GetAddressActivity.class, where);
        ((EditText) input.findViewById(R.id.search_text)).setText("湖里大道6号");
        click(input, R.id.btn_ok);
        // The street screen's result is handed back to the add screen by hand, under the request
        // code it was started with.
        shadowOf(add).receiveResult(where, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        click(add, R.id.save);
        TestServer.waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        ApiServer.Address a = server.user(mobile).addresses.get(0);
        // The saved fields are joined into one string, so a single assertion checks the name,
        // district, street, city and province id.
        assertEquals("王五 湖里区湖里大道6号 厦门市 350000", a.contactName + " " + a.area + a.street + " " + a.city + " " + a.provinceId);
        // The booking screen gets the add screen's result code with no data and reloads, showing
        // the new address.
        shadowOf(item).receiveResult(ask, shadowOf(add).getResultCode(), null);
        TestServer.waitFor(() -> text(item, R.id.address).equals("湖里区湖里大道6号"));
    }

    // checks in their order, each with its message; back closes the booking screen too
    @Test
    public void addressChecks() {
        String mobile = "13900062302";
        TestServer.login(mobile);
        PlumbItemActivity item = booking();
        Intent ask = createFromBooking(item);
        // The thread count is taken before the add screen starts, so loading the districts must
        // add no thread.
        long threads = TestServer.volleyThreads();
        AddAddressActivity add = start(AddAddressActivity.class, ask);
        TestServer.waitFor(() -> add.areaNames != null);
        assertEquals("思明区", add.areaNames[0]);
        // Six districts load, with "思明区" first.
        assertEquals(6, add.areaNames.length);
        // the districts load on the app's shared queue; the taps on save share the screen's one queue
        assertEquals(threads, TestServer.volleyThreads());
        click(add, R.id.save);
        // The count is taken again after the first save, and the later saves must not raise it.
        threads = TestServer.volleyThreads();
        assertEquals("请输入联系人", error(add, R.id.name));
        ((EditText) add.findViewById(R.id.name)).setText("王五");
        click(add, R.id.save);
        assertEquals("请输入联系号码", error(add, R.id.phone));
        ((EditText) add.findViewById(R.id.phone)).setText("1390006230");
        click(add, R.id.save);
        assertEquals("输入的手机号码必须为11位", error(add, R.id.phone));
        ((EditText) add.findViewById(R.id.phone)).setText(mobile);
        click(add, R.id.save);
        assertEquals("请选择区", error(add, R.id.quyu));
        // Choosing district 0 clears the district error, so the street check is the one reached
        // next.
        chooseItem(add, R.id.quyu, 0);
        click(add, R.id.save);
        assertEquals("请输入街道地址", error(add, R.id.address));
        // Every save failed a check, so nothing reached the server.
        assertEquals(0, server.user(mobile).addresses.size());
        assertEquals(threads, TestServer.volleyThreads());
        // Back sets result code 2, and passing that code to the booking screen makes it finish as
        // well.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(add).getResultCode());
        shadowOf(item).receiveResult(ask, shadowOf(add).getResultCode(), null);
        assertTrue(item.isFinishing());
    }

    // the list from the profile: set another default, edit it (type 1), delete it: the other becomes default
    @Test
    public void listsSetsDefaultEditsAndDeletes() {
        String mobile = "13900062501";
        // The first address is the one made at login, "湖里区" "一号"; the second is posted without
        // IsDefault.
        String session = loginWithAddress(mobile, "湖里区", "一号");
        TestServer.post("AddUserAddress", "SessionID=" + session + "&ContactName=W&ContactPhone=" + mobile
                + "&Area=" + TestServer.encode("思明区") + "&Street=" + TestServer.encode("二号"));
        PersonInfoActivity info = start(PersonInfoActivity.class, new Intent());
        click(info, R.id.address);
        AddressListActivity list = start(AddressListActivity.class, next(info));
        ListView rows = (ListView) list.findViewById(R.id.lv_address_list);
        // The list fills asynchronously, so the test waits for both rows before tapping.
        TestServer.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.btn_default).performClick();
        // The new default moves to the first row, so the wait is on row 0's text.
        TestServer.waitFor(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.address)).getText().toString().equals("思明区二号"));
        assertEquals("设置默认地址成功", toast());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.isdefault).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.isdefault).getVisibility());
        // The server keeps its own order, so the address set as default is still the second one it
        // stores.
        assertTrue(server.user(mobile).addresses.get(1).isDefault);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AddAddressActivity edit = start(AddAddressActivity.class, next(list));
        assertEquals("修改联系人", text(edit, R.id.title));
        // The street field holds only the street, without the district.
        assertEquals("二号", text(edit, R.id.address));
        ((EditText) edit.findViewById(R.id.name)).setText("李四");
        click(edit, R.id.save);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("修改地址信息成功", toast());
        assertEquals("李四", server.user(mobile).addresses.get(1).contactName);

        // A long press on row 0 asks before deleting.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        assertEquals("删除地址？", shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除地址成功", toast());
        // After the default is deleted, the one address left is shown as the default.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.isdefault).getVisibility());
        assertEquals("一号", server.user(mobile).addresses.get(0).street);
        assertEquals(1, server.user(mobile).addresses.size());
    }
}
