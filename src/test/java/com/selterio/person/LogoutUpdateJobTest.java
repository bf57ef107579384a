/*
 * Covers two jobs of the home screen's person tab: logging out through the profile screen, and
 * checking for an update. The logout test follows the real path step by step: it clicks a row,
 * takes the intent the activity started, builds the next screen from that intent and then clicks
 * exit on it. It then checks that the session is gone, that the profile screen is closing and that
 * the home screen is brought back on top. The update test checks that the silent check made at
 * start-up shows nothing, while the row's check shows a progress dialog and a toast.
 */
package com.selterio.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selterio.TestServer;
import com.selterio.jhw.LoginActivity;
import com.selterio.jhw.MainActivity;
import com.selterio.net.NetHelpers;
import com.mineren.jhw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab's logout (through the profile screen) and update check. */
@RunWith(RobolectricTestRunner.class)
public class LogoutUpdateJobTest {

    @Before
    public void setUp() {
        // Called only so the test server is set up; this class never uses the returned object.
        TestServer.get();
    }

    // profile → exit ends the session and brings the home screen back; the order tab asks for a login again
    @Test
    public void logoutEndsTheSession() {
        TestServer.login("13900050020");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.person).performClick();
        // Lets the tab's pending requests finish before the profile row is clicked.
        TestServer.settle();
        main.findViewById(R.id.personInfo).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        // Builds the profile screen from the very intent the tab started, as the system would.
        PersonInfoActivity screen = Robolectric.buildActivity(PersonInfoActivity.class, info).setup().get();
        TestServer.settle();
        screen.findViewById(R.id.exit).performClick();
        assertNull(NetHelpers.getSessionId());
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the home screen replace the screens above it instead of stacking a new
        // one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.findViewById(R.id.order).performClick();
        // With the session gone, the order tab starts the login screen instead of showing orders.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // the check at start finds no update and shows nothing; "update" tells "没有更新"
    @Test
    public void updateCheckFindsNoUpdate() {
        // No login here: the update check doesn't need a session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        // The check at start-up finds no update and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.person).performClick();
        main.findViewById(R.id.update).performClick();
        // While the check runs a dialog is shown; after the toast it has to be gone.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestServer.waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
