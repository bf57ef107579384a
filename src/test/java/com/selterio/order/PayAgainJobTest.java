/*
 * Checks the pay-again screen against the test server: a balance of 50 set on the server is shown
 * once it has loaded, the layout below the amount field is shown or hidden as the typed amount
 * changes, and OK leaves the screen open while cancel closes it.
 */
package com.selterio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mineren.jhw.R;
import com.selterio.TestServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** the pay-again screen, started by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class PayAgainJobTest {

    // shows the balance; its OK does nothing, as written
    @Test
    public void showsTheBalance() {
        // Its result is discarded, so the call is made only for whatever set-up getting the server
        // does before the login.
        TestServer.get();
        TestServer.login("13900080041");
        // The balance is set before the screen is built, so the screen's first load reads 50.
        TestServer.get().user("13900080041").amount = new BigDecimal(50);
        PayAgainActivity screen = Robolectric.buildActivity(PayAgainActivity.class).setup().get();
        // The balance arrives asynchronously, so the test waits until the view exists and holds
        // some text before reading it.
        TestServer.waitFor(() -> screen.findViewById(R.id.mymoney) != null
                && ((TextView) screen.findViewById(R.id.mymoney)).length() > 0);
        // The BigDecimal 50 is shown with one decimal place, as "50.0".
        assertEquals("50.0", ((TextView) screen.findViewById(R.id.mymoney)).getText().toString());
        TextView pay = screen.findViewById(R.id.paymoney);
        View below = screen.findViewById(R.id.moneylayout);
        // An amount of 30 against the balance of 50 shows the layout, while "." and 60 hide it.
        pay.setText("30");
        assertEquals(View.VISIBLE, below.getVisibility());
        pay.setText(".");
        assertEquals(View.GONE, below.getVisibility());
        pay.setText("60");
        assertEquals(View.GONE, below.getVisibility());
        // Clicking OK starts no screen, raises no toast and leaves the screen running.
        screen.findViewById(R.id.ok).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
