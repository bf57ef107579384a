/*
 * Exercises the home screen, MainActivity, against TestServer. It covers which service tiles are
 * lit for the chosen city, the rotating banner, switching city by hand or from the location
 * prompt, the service phone line, and the exit dialog. Home screens are built through start(),
 * which records each controller so tearDown can pause it. tile() reads which drawable a tile's
 * background was made from, which is how lit and grey tiles are told apart. The city is kept in
 * NetHelpers' stored address IDs. The location result is fed in through the baidu.location.*
 * system properties, which tearDown clears.
 */
package com.selterio.jhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selterio.TestServer;
import com.selterio.activity.CitySwitch;
import com.selterio.activity.WebViewActivity;
import com.selterio.clean.CleanActivity;
import com.selterio.clean.MoveActivity;
import com.selterio.common.SharedPreferencesUtil;
import com.selterio.net.NetHelpers;
import com.selterio.widget.horizontallist.LoopViewPager;
import com.mineren.jhw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: its services, banner, city, service line, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Toast text expected whenever a grey tile is tapped.
     */
    private static final String CLOSED = "该地区暂未开通该服务";
    /**
     * Background resource of a tile whose service is closed in the current city.
     */
    private static final int GREY = R.drawable.btn_lanse_d;

    /**
     * Every home screen a test starts, so tearDown can pause each one.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        // stops the banner's timer
        for (ActivityController<MainActivity> c : started) {
            c.pause();
        }
        // Clears the location the tests feed in, so a city set by one test is not seen by the
        // next.
        System.clearProperty("baidu.location.city");
        System.clearProperty("baidu.location.addr");
    }

    private MainActivity start() {
        // setup() runs create, start and resume. settle then lets the requests made on start be
        // handled before the caller reads the screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        TestServer.settle();
        return c.get();
    }

    private static int tile(Activity a, int id) {
        // Returns the resource ID the tile's background was created from, e.g.
        // R.drawable.baojie_bg for a lit cleaning tile or GREY for a closed one.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // the default city, 厦门市, opens all four services; a lit tile opens its booking screen
    @Test
    public void homeShowsTheServicesOfTheCity() {
        MainActivity main = start();
        assertEquals("厦门市", ((Button) main.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.baojie_bg, tile(main, R.id.house_clean));
        assertEquals(R.drawable.jiadian_bg, tile(main, R.id.el_clean));
        assertEquals(R.drawable.guandao_bg, tile(main, R.id.dredge));
        assertEquals(R.drawable.banjia_bg, tile(main, R.id.house_move));
        // A lit tile opens its screen directly; here the moving tile starts MoveActivity.
        main.findViewById(R.id.house_move).performClick();
        assertEquals(MoveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // S0003..S0006 light their own tiles; the others are grey and closed; a city with none gets the server's msg
    @Test
    public void serviceCodesLightTheirTiles() {
        // The two cities below show the code-to-tile mapping. 350100 (S0003,S0005) lights cleaning
        // and appliances, and 440300 (S0003,S0006) lights cleaning and dredging. So S0003 is
        // cleaning, S0005 appliances and S0006 dredging, which leaves S0004 for moving.
        NetHelpers.putAddressLibraryID("350100"); // S0003,S0005
        MainActivity main = start();
        assertEquals(R.drawable.baojie_bg, tile(main, R.id.house_clean));
        assertEquals(R.drawable.jiadian_bg, tile(main, R.id.el_clean));
        assertEquals(GREY, tile(main, R.id.dredge));
        assertEquals(GREY, tile(main, R.id.house_move));
        // A grey tile only shows CLOSED and starts nothing.
        main.findViewById(R.id.dredge).performClick();
        assertEquals(CLOSED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        NetHelpers.putAddressLibraryID("440300"); // S0003,S0006
        // A fresh home screen is started after each change of the stored ID, and its tiles follow
        // the new codes.
        main = start();
        assertEquals(R.drawable.baojie_bg, tile(main, R.id.house_clean));
        assertEquals(GREY, tile(main, R.id.el_clean));
        assertEquals(R.drawable.guandao_bg, tile(main, R.id.dredge));
        assertEquals(GREY, tile(main, R.id.house_move));

        NetHelpers.putAddressLibraryID("110100");
        main = start();
        // 110100 has no services on the test server, so start shows the server's message and even
        // the cleaning tile answers with CLOSED.
        assertEquals("该城市暂未开通服务", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.house_clean).performClick();
        assertEquals(CLOSED, ShadowToast.getTextOfLatestToast());
    }

    // the banner loads, is kept in prefs, turns every 3 s, and a tap opens the page it shows
    @Test
    public void bannerOpensItsPage() {
        MainActivity main = start();
        final LoopViewPager banner = (LoopViewPager) main.findViewById(R.id.banner);
        // Three banners give an adapter count of 3 + 2; the two extra items belong to the looping
        // pager, one at each end.
        TestServer.waitFor(() -> banner.getAdapter().getCount() == 3 + 2);
        // The loaded banner list is also saved under the BannerList preference key.
        assertTrue(SharedPreferencesUtil.getInstance().getString("BannerList", "").contains("家电清洗季"));
        final int first = banner.getCurrentItem();
        // Waits for one automatic turn, which moves the current item on by exactly one.
        TestServer.waitFor(() -> banner.getCurrentItem() == first + 1);
        // Maps a pager position back to a banner index: position 1 is banner 0, position 2 gives
        // (2-1)%3 = 1, and the end copy at 4 gives 0.
        int shown = (banner.getCurrentItem() - 1) % 3;
        // A down and an up at the same point, 50 ms apart, make a tap on the page being shown.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Titles are picked by shown, and the image name uses its 1-based number, e.g. shown 1
        // expects banner2.png.
        assertEquals(new String[] {"新用户专享红包", "家电清洗季", "搬家优惠"}[shown], page.getStringExtra("extraTitle"));
        assertTrue(page.getStringExtra("extraUrl").endsWith("/img/banner" + (shown + 1) + ".png"));
        assertTrue(page.getBooleanExtra("extraShare", false));
    }

    // title → CitySwitch → pick 福州市: the title and the services follow
    @Test
    public void cityIsSwitchedByCitySwitch() {
        MainActivity main = start();
        main.findViewById(R.id.title).performClick();
        // The title starts CitySwitch for a result; the same intent builds the city screen and
        // later carries the result back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CitySwitch.class.getName(), pick.getComponent().getClassName());
        CitySwitch cities = Robolectric.buildActivity(CitySwitch.class, pick).setup().get();
        final ListView list = (ListView) cities.findViewById(R.id.list_city);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // Thread count before the pick; the check at the end shows switching city starts no new
        // Volley threads.
        long threads = TestServer.volleyThreads();
        // Finds the row of 福州市 by scanning the adapter's items in order.
        int fuzhou = 0;
        while (!"福州市".equals(list.getAdapter().getItem(fuzhou))) {
            fuzhou++;
        }
        shadowOf(list).performItemClick(fuzhou);
        assertTrue(cities.isFinishing());
        // Robolectric does not pass results between activities itself, so the result CitySwitch
        // set is handed to the home screen here.
        shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("福州市", ((Button) main.findViewById(R.id.title)).getText().toString());
        // Tiles change only after the new city's service codes load, hence the wait before the
        // other checks.
        TestServer.waitFor(() -> tile(main, R.id.house_move) == GREY);
        assertEquals(R.drawable.jiadian_bg, tile(main, R.id.el_clean));
        assertEquals(GREY, tile(main, R.id.dredge));
        assertEquals(threads, TestServer.volleyThreads());
        main.findViewById(R.id.house_clean).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // a first fix outside 厦门市 asks to switch; "是" keeps the located city (and its province for new addresses),
    // which the title and the services follow
    @Test
    public void locationPromptSwitchesCity() {
        // a home screen closed before the fix no longer hears it
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // A located city other than 厦门市 brings both a toast with the address and the switch
        // prompt.
        System.setProperty("baidu.location.city", "深圳市");
        System.setProperty("baidu.location.addr", "广东省深圳市南山区");
        MainActivity main = start();
        assertEquals("你当前的位置为：广东省深圳市南山区", ShadowToast.getTextOfLatestToast());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统定位到你当前在深圳市，是否切换城市", shadowOf(prompt).getMessage().toString());
        // In this dialog the negative button carries 是, the answer that switches.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the province ID 440000, then checks the city name and its ID 440300.
        TestServer.waitFor(() -> "440000".equals(NetHelpers.getAddressLibraryParentID()));
        assertEquals("深圳市", NetHelpers.getAddressName());
        assertEquals("440300", NetHelpers.getAddressLibraryID());
        assertEquals("深圳市", ((Button) main.findViewById(R.id.title)).getText().toString());
        TestServer.waitFor(() -> tile(main, R.id.house_move) == GREY);
        main.findViewById(R.id.house_move).performClick();
        assertEquals(CLOSED, ShadowToast.getTextOfLatestToast());
    }

    // "否" keeps 厦门市; the prompt comes once; a fix without a city is reported
    @Test
    public void locationPromptRules() {
        // Starts from 福州市's 350100 so that 否 can be seen resetting the city to 350200 with
        // province 350000.
        NetHelpers.putAddressLibraryID("350100");
        System.setProperty("baidu.location.city", "福州市");
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "350200".equals(NetHelpers.getAddressLibraryID()));
        assertEquals("350000", NetHelpers.getAddressLibraryParentID());

        // Counts the dialogs shown so far, so only those from the second start are checked.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        // None of the new dialogs may be the location prompt, whose message starts with 系统定位.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("系统定位"));
        }

        System.setProperty("baidu.location.city", "");
        start();
        assertEquals("定位失败 ，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    // the home phone icon and the person tab's "service" call the service line
    @Test
    public void serviceLineIsCalled() {
        MainActivity main = start();
        // The phone icon starts ACTION_CALL straight to the service line.
        main.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        // Switches to the person tab and lets its requests settle before the service item is used.
        main.findViewById(R.id.person).performClick();
        TestServer.settle();
        main.findViewById(R.id.service).performClick();
        // Comparing full URIs makes the action, the data and any extras match the first call.
        assertEquals(call.toUri(0), shadowOf(main).getNextStartedActivity().toUri(0));
    }

    // back asks first; cancel stays, OK leaves
    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = start();
        // Back does not finish at once; it shows a confirm dialog first.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // R.id.negative closes the dialog and keeps the screen; R.id.positive, after a second
        // back, finishes it.
        ask.findViewById(R.id.negative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(main.isFinishing());
    }
}
