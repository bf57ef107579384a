package com.selterio.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;
import com.selterio.jhw.MainActivity;
import com.selterio.order.YuyuePayActivity;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the booking and address tests share: the home tiles, lists, dialogs, the time wheels, the result. */
public final class BookingSteps {

    private static TimeZone saved;

    /** Makes it 12:00 where the app and the server run, so that days and hours give the same answers at any hour. */
    public static void atNoon() {
        // Only atNoon saves the zone; restoreTimeZone puts back what the last atNoon saved.
        saved = TimeZone.getDefault();
        at(12, 0);
    }

    /** Makes it hour:minute where the app and the server run. */
    public static void at(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is the wanted minute of the day minus the UTC one, folded into -720..719
        // minutes. At UTC 03:30 for 12:00 it is 720 - 210 = 510, so +8:30; at UTC 20:00 it is 720
        // - 1200 = -480, so -8:00.
        TimeZone.setDefault(new SimpleTimeZone((Math.floorMod(hour * 60 + minute - minutes + 720, 1440) - 720) * 60000, "at"));
    }

    public static void restoreTimeZone() {
        TimeZone.setDefault(saved);
    }

    /** Days from today to the next such day of the week (1..7 ahead), e.g. Calendar.SATURDAY. */
    public static int daysTo(int dayOfWeek) {
        // Today Thursday (5) and Saturday (7) give 2; the same day gives 7, never 0.
        int d = (dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        return d == 0 ? 7 : d;
    }

    /** "yyyy/MM/dd HH:00" of the day ahead at the hour, as the pickers write it. */
    public static String timeText(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, day);
        // The hour is zero-padded, so 9 gives "09:00".
        return String.format("%1$tY/%1$tm/%1$td %2$02d:00", c, hour);
    }

    /** Logs in and stores an address on the server; returns the session. */
    public static String loginWithAddress(String mobile, String area, String street) {
        String session = TestServer.login(mobile);
        // Name, area and street are URL-encoded because they hold non-ASCII text; the mobile is
        // digits.
        TestServer.post("AddUserAddress", "SessionID=" + session + "&ContactName=" + TestServer.encode("王")
                + "&ContactPhone=" + mobile + "&Area=" + TestServer.encode(area) + "&Street=" + TestServer.encode(street));
        return session;
    }

    /** Taps the home screen's tile once the city's services have answered; returns the screen it starts. */
    public static Intent homeTile(int tile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = main.findViewById(tile);
        // The click is repeated each turn because the tile starts nothing until the city's
        // services have answered.
        TestServer.waitFor(() -> {
            view.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return next(main);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row of the list or grid once the server has filled it, checking its label; returns the screen it starts. */
    public static Intent tapRow(Activity a, int listId, int row, String label) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        // getChildAt counts only the rows on screen, so the row must be among the visible ones.
        TestServer.waitFor(() -> list.getChildCount() > row);
        View child = list.getChildAt(row);
        assertEquals(label, ((TextView) child.findViewById(R.id.text)).getText().toString());
        // The row doubles as position and id.
        list.performItemClick(child, row, row);
        return next(a);
    }

    /** The screen started last; forgets the screens started so far. */
    public static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        // Clearing drops the extra screens that repeated clicks may have started, so the next
        // check sees only new ones.
        shadowOf(a).clearNextStartedActivities();
        return next;
    }

    /** The screen started last for a result, checked to be the screen with the request code. */
    public static Intent asked(Activity a, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Cleared so that a later next() does not see this screen.
        shadowOf(a).clearNextStartedActivities();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        return asked.intent;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, forgotten once read, so that each check sees only its own toast. */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Without the reset a later check could read a stale toast.
        ShadowToast.reset();
        return text;
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the latest dialog's button (AlertDialog.BUTTON_...), whose listener runs on the main looper. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        // Idles so the listener's effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, then the row of the list dialog it opens. */
    public static void chooseItem(Activity a, int id, int row) {
        click(a, id);
        shadowOf(dialog()).clickOnItem(row);
    }

    /** Taps the time field, turns the popup's wheels to the day (0 = today) and hour row, and presses OK. */
    public static void pickTime(Activity a, int day, int hourRow) {
        click(a, R.id.time);
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) v.findViewById(R.id.wv_date)).setCurrentItem(day);
        ((WheelView) v.findViewById(R.id.wv_hour)).setCurrentItem(hourRow);
        v.findViewById(R.id.btn_ok).performClick();
    }

    /** Waits for the booking to answer; checks that the pay screen opens with the user's one order on the server. */
    public static ApiServer.Order booked(Activity a, String mobile) {
        // The booking answers asynchronously; the pay screen starts only after it does.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = next(a);
        assertEquals(YuyuePayActivity.class.getName(), pay.getComponent().getClassName());
        List<ApiServer.Order> orders = TestServer.get().orders(mobile);
        // Exactly one order, so every booking test needs a mobile no other test uses.
        assertEquals(1, orders.size());
        assertEquals(orders.get(0).no, pay.getStringExtra("orderId"));
        return orders.get(0);
    }
}
