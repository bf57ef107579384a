/*
 * Tests LoginActivity's SMS-code login against TestServer. It covers requesting a code, the
 * countdown on the code button, and the field checks that stop a request. It also covers a wrong
 * code, first-time registration versus a returning user, and the order tab that sends users to
 * login. The shared state is the session ID kept by NetHelpers: a login stores it and the order
 * tab reads it. Codes the server sent are read back with lastCode.
 */
package com.selterio.jhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.selterio.TestServer;
import com.selterio.activity.RegisterSuccessAlertActivity;
import com.selterio.net.NetHelpers;
import com.mineren.jhw.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in by SMS code, and the order tab that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    /**
     * Returns the error shown on an EditText as a string, or null when there is none.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // from the order tab, a first login by SMS code registers, tells so and keeps the session
    @Test
    public void loginBySmsCode() {
        String phone = "13900050001";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.order).performClick();
        // With no session, the order tab starts login for a result; that intent builds the screen.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(screen, R.id.et_phone, phone);
        Button code = (Button) screen.findViewById(R.id.btn_obtain_auth_code);
        code.performClick();
        TestServer.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Once the code is sent, the button is disabled and shows a count that starts at 120
        // seconds.
        assertFalse(code.isEnabled());
        assertEquals("120秒", code.getText().toString());
        // Advancing the main looper by virtual time drives the countdown. After 60 s it shows 60秒,
        // and after another 60 s it is back to its label and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("60秒", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());

        // lastCode gives the code the server sent to this phone.
        type(screen, R.id.et_auth_code, TestServer.get().lastCode(phone));
        screen.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(screen::isFinishing);
        // A phone the server did not know is registered, which brings the 注册成功 toast and the
        // RegisterSuccessAlertActivity screen.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterSuccessAlertActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The login screen ends with RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String session = NetHelpers.getSessionId();
        // The stored session is checked with a direct GetUserCenterInfo call; a true status means
        // the server accepts it.
        assertTrue(TestServer.post("GetUserCenterInfo", "SessionID=" + session).get("status").getAsBoolean());
    }

    // the phone and code checks (nothing is sent), a wrong code, and a returning user
    @Test
    public void loginChecks() {
        String phone = "13900050002";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        // An empty phone gives the same error from both buttons.
        screen.findViewById(R.id.btn_obtain_auth_code).performClick();
        assertEquals("请输入手机号码", error(screen, R.id.et_phone));
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", error(screen, R.id.et_phone));
        type(screen, R.id.et_phone, "1390005000");
        screen.findViewById(R.id.btn_obtain_auth_code).performClick();
        // Ten digits break the 11-digit rule on both buttons.
        assertEquals("输入的手机号码必须为11位", error(screen, R.id.et_phone));
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("输入的手机号码必须为11位", error(screen, R.id.et_phone));
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.btn_login).performClick();
        // A valid phone but no code: login asks for the code.
        assertEquals("请输入验证码", error(screen, R.id.et_auth_code));
        TestServer.settle();
        // After settling there is still no code for this phone, so none of the taps above sent a
        // request.
        assertNull(TestServer.get().lastCode(phone));

        // Makes the phone a known user, then drops the stored session so this screen must log in
        // again.
        TestServer.login(phone);
        NetHelpers.putSessionId(null);
        // Asks for a code directly through the API, so a code is pending without using the
        // screen's button.
        TestServer.post("SendCodeByMobileLogin", "Mobile=" + phone);
        // x does not match the sent code, which brings the wrong-code toast.
        type(screen, R.id.et_auth_code, "x");
        screen.findViewById(R.id.btn_login).performClick();
        // the wait dialog cancelled with back stays away when the screen comes back
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idles the main looper so the cancel is handled before the pause and resume.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_auth_code, TestServer.get().lastCode(phone));
        screen.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A returning user gets 登录成功 and no registration screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // getLoginPhone reports the phone of the last login.
        assertEquals(phone, LoginActivity.getLoginPhone());
    }

    // the order tab opens only with a session; without one it asks for a login and stays
    @Test
    public void orderTabNeedsLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.myPager);
        main.findViewById(R.id.order).performClick();
        // With no session the tab starts LoginActivity, and the pager stays on page 0.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
        TestServer.login("13900050003");
        main.findViewById(R.id.order).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // With a session the same tap starts nothing and moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // Lets the order page's requests finish before the test ends.
        TestServer.settle();
    }
}
