/*
 * Drives the home screen's person tab and the screens started from its rows against the test API
 * server. Each test opens the tab through PersonTab.open, starts a screen from a row with
 * PersonTab.start, and then checks both the views and the server's user record. The profile cases
 * wait for the phone field to fill, since the profile can only be edited once its record has
 * loaded. The avatar case feeds the picker and crop results by hand, and the static pages are
 * checked by the title and the URL their web view loads.
 */
package com.selterio.person;

import static com.selterio.person.PersonTab.start;
import static com.selterio.person.PersonTab.text;
import static com.selterio.person.PersonTab.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.activity.WebViewActivity;
import com.selterio.apiserver.ApiServer;
import com.selterio.jhw.LoginActivity;
import com.selterio.jhw.MainActivity;
import com.selterio.net.NetHelpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab: profile, avatar, feedback and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class PersonTabJobTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * The phone field fills only once the profile record has loaded; edits before that are refused
     * (see profileRules).
     */
    private PersonInfoActivity profile(MainActivity main) {
        PersonInfoActivity info = start(main, R.id.personInfo, PersonInfoActivity.class);
        TestServer.waitFor(() -> text(info, R.id.phone_tv).length() > 0);
        return info;
    }

    // the header, then nickname, sex and birthday edited and saved
    @Test
    public void editsTheProfile() {
        String session = TestServer.login("13900080001");
        // Binds one coupon so that the tab's coupon row shows a count of 1.
        TestServer.post("KVuserBind", "SessionID=" + session + "&KVkey=NEW20");
        MainActivity main = PersonTab.open(null);
        // The tab row shows the logged-in phone number with its middle four digits hidden.
        TestServer.waitFor(() -> text(main, R.id.personInfo).equals("139****0001"));
        assertEquals("1张未使用", text(main, R.id.coupon));
        // the tab shown again reloads on the app's shared queue
        long threads = TestServer.volleyThreads();
        main.findViewById(R.id.main).performClick();
        main.findViewById(R.id.person).performClick();
        TestServer.settle();
        assertEquals(threads, TestServer.volleyThreads());

        PersonInfoActivity info = profile(main);
        info.findViewById(R.id.nickname).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("小王");
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        info.findViewById(R.id.sex).performClick();
        // Item 1 of the sex list is the one stored as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        info.findViewById(R.id.birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1990, 2, 5) is stored as 1990-03-05.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the date button posted to the main looper before save is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.btn_save).performClick();
        toast("修改成功");
        ApiServer.User u = server.user("13900080001");
        assertEquals("小王 女 1990-03-05", u.name + " " + u.gender + " " + u.birthday);
        // After a save has succeeded, the save button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.btn_save).getVisibility());
    }

    // the profile waits for its record (here refused: the session has expired); the phone can't change
    @Test
    public void profileRules() {
        // A session the server doesn't know, so the profile record is refused.
        NetHelpers.putSessionId("expired");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        toast("获取用户信息失败");
        info.findViewById(R.id.nickname).performClick();
        // Without a loaded record an edit is refused at once; the toast is shown in the same step
        // as the click, so no wait is needed.
        assertEquals("信息未读取，无法进行操作", ShadowToast.getTextOfLatestToast());

        // A fresh, logged-in profile: here the phone row is refused on its own rule, not for lack
        // of a record.
        info = profile(PersonTab.open("13900080002"));
        info.findViewById(R.id.phone).performClick();
        assertEquals("手机绑定不能修改", ShadowToast.getTextOfLatestToast());
    }

    // a picture picked, cropped (fed as the system crop answers), uploaded and shown
    @Test
    public void changesTheAvatar() {
        PersonInfoActivity info = profile(PersonTab.open("13900080003"));
        info.findViewById(R.id.head).performClick();
        // Item 0 of the avatar dialog picks an existing picture; the screen must then start
        // ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a content URI; the screen then asks for a crop of it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // A crop answers with the bitmap in the "data" extra; the screen uploads it and shows it.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        toast("头像修改成功");
        // The server stores the uploaded avatar under a .png name.
        assertTrue(server.user("13900080003").headImage.endsWith(".png"));
        ImageView head = info.findViewById(R.id.head_view);
        // assertSame: the view shows the very bitmap the crop returned, not a copy loaded again.
        assertSame(picture, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    // the avatar in full size
    @Test
    public void showsTheAvatar() {
        MainActivity main = PersonTab.open("13900080004");
        ImageView head = main.findViewById(R.id.head);
        // ShowImage must show the tab's own avatar bitmap instance, not a new decode of it.
        ShowImage show = start(main, R.id.head, ShowImage.class);
        ImageView image = show.findViewById(R.id.image);
        assertSame(((BitmapDrawable) head.getDrawable()).getBitmap(),
                ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    // without a session the tab's own rows ask for a login
    @Test
    public void rowsAskForLogin() {
        MainActivity main = PersonTab.open(null);
        // Each row must start the login screen for a result; getNextStartedActivityForResult takes
        // that start off the queue, so every pass checks its own row's start.
        for (int id : new int[] {R.id.head, R.id.personInfo, R.id.balance, R.id.myMoney, R.id.opinion}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void sendsFeedback() {
        OpinionActivity opinion = start(PersonTab.open("13900080005"), R.id.opinion, OpinionActivity.class);
        opinion.findViewById(R.id.btn_ok).performClick();
        // An empty opinion is refused on the field, with nothing sent.
        assertEquals("请输入您的意见", ((EditText) opinion.findViewById(R.id.et_input)).getError().toString());
        PersonTab.type(opinion, R.id.et_input, "师傅很准时");
        opinion.findViewById(R.id.btn_ok).performClick();
        toast("反馈成功");
        assertTrue(opinion.isFinishing());
        // The server records the feedback as "mobile: text".
        assertTrue(server.feedback().contains("13900080005: 师傅很准时"));
    }

    @Test
    public void opensTheStaticPages() throws Exception {
        // No login: the static pages open without a session.
        MainActivity main = PersonTab.open(null);
        String[][] pages = {{"价格表", "file:///android_asset/jiage.html"},
                {"使用帮助", "http://static.app-site.example/aboutApp/userHelp.htm"},
                {"关于我们", "http://static.app-site.example/aboutApp/aboutUs.htm"},
                {"用户协议", "http://static.app-site.example/aboutApp/userAgreement.htm"}};
        int[] rows = {R.id.priceList, R.id.help, R.id.aboutUs, R.id.agreement};
        for (int i = 0; i < rows.length; i++) {
            // start() clears the started activities after each check, so every pass finds only its
            // own row's page.
            WebViewActivity page = start(main, rows[i], WebViewActivity.class);
            assertEquals(pages[i][0], text(page, R.id.title));
            assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertEquals("当前版本: V1.0", ShadowToast.getTextOfLatestToast());
        // open throws when the asset is missing, so this line checks that jiage.html ships with
        // the app.
        main.getAssets().open("jiage.html").close();
    }
}
