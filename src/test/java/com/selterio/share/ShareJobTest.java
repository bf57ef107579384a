/*
 * Drives MainActivity's share panel under Robolectric and checks the toast each outcome gives. The
 * Sina share runs with the share service's default code -101 and must toast the not-authorised
 * failure. After setShareResultCode(200), the WeChat share must toast success. With the active
 * network cleared, the QQ share must toast the no-connection message. Share results arrive on a
 * later main-looper turn, so the test waits for them with waitFor.
 */
package com.selterio.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selterio.TestServer;
import com.selterio.jhw.MainActivity;
import com.mineren.jhw.R;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share tab: the server's share text posted through the share SDK, and its outcome. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        // The result code is a static on UMSocialService, so it is put back to -101 before the
        // next test runs.
        UMSocialService.setShareResultCode(-101);
    }

    // no signed-in account gives -101; a share that goes through gives 200; offline nothing is asked
    @Test
    public void shareTellsItsOutcome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_share).performClick();
        main.findViewById(R.id.btn_sina).performClick();
        TestServer.waitFor(() -> "分享失败, 没有授权".equals(ShadowToast.getTextOfLatestToast()));
        long threads = TestServer.volleyThreads();
        UMSocialService.setShareResultCode(200);
        main.findViewById(R.id.btn_weixin).performClick();
        TestServer.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count taken before the WeChat share must be the same after it.
        assertEquals(threads, TestServer.volleyThreads());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_qq).performClick();
        // There is no wait here, so the offline toast must appear during the click itself.
        assertEquals("当前没有网络连接", ShadowToast.getTextOfLatestToast());
    }
}
