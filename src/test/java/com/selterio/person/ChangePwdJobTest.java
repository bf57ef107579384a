/*
 * Drives the change-password screen against the test API server and checks both what the screen
 * shows and the password stored on the server. Each case logs in, builds a fresh screen, types the
 * three fields and clicks change through screen(). The stored password is compared with the hash
 * the server's own EncryptString endpoint returns, so the test never computes a hash itself. The
 * four field checks all run on one account, and a wrong old password is tried last.
 */
package com.selterio.person;

import static com.selterio.person.PersonTab.toast;
import static com.selterio.person.PersonTab.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The password screen, started by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdJobTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * Asks the server for the hash of the password, so the expected value always matches the
     * server's own hashing.
     */
    private static String md5(String password) {
        return TestServer.post("EncryptString", "PassWord=" + password).get("Md5PassWord").getAsString();
    }

    /**
     * Logs in before building the screen so the change request carries a session. Each call builds
     * a new activity, so no error or text carries over from an earlier screen.
     */
    private ChangePwdActivity screen(String mobile, String old, String pwd, String again) {
        TestServer.login(mobile);
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_repwd, again);
        screen.findViewById(R.id.btn_change).performClick();
        return screen;
    }

    /**
     * Only call this when an error is expected: getError() returns null when the field has none,
     * and toString() would then throw.
     */
    private static String error(ChangePwdActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError().toString();
    }

    // the new password goes through EncryptString, then ChangePassword
    @Test
    public void changesThePassword() {
        ChangePwdActivity screen = screen("13900080031", "111111", "222222", "222222");
        toast("密码修改成功");
        assertTrue(screen.isFinishing());
        // The stored value must equal the hash of the new password, which shows the screen sent
        // the change and not just showed the toast.
        assertEquals(md5("222222"), server.user("13900080031").password);
    }

    // each check and its message; a wrong old password
    @Test
    public void checks() {
        // Each check stops at its own field: an empty old password, an empty new password, and a
        // repeat that differs ("2" vs "3").
        assertEquals("请输入旧密码", error(screen("13900080032", "", "2", "2"), R.id.et_old_pwd));
        assertEquals("请输入新密码", error(screen("13900080032", "1", "", ""), R.id.et_new_pwd));
        assertEquals("两次输入密码不一致", error(screen("13900080032", "1", "2", "3"), R.id.et_repwd));
        // Sets a known old password, so that "111112" below is sure to be wrong.
        server.user("13900080032").password = md5("111111");
        ChangePwdActivity screen = screen("13900080032", "111112", "222222", "222222");
        toast("原密码错误");
        // The refused change leaves the stored hash as it was.
        assertEquals(md5("111111"), server.user("13900080032").password);
    }
}
