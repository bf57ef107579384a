package com.selterio.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mineren.jhw.R;
import com.selterio.TestServer;
import com.selterio.jhw.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab of the home screen and the screens its rows start, for the jobs' tests. */
final class PersonTab {

    /** The home screen on its person tab, logged in as mobile (when not null). */
    static MainActivity open(String mobile) {
        // null skips the login, for tests that run without a session or logged in beforehand.
        if (mobile != null) {
            TestServer.login(mobile);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.person).performClick();
        return main;
    }

    /** Clicks the view and brings up the screen it starts, which must be of the type. */
    static <T extends Activity> T start(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once when the click started some other screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Cleared so that later reads of started intents see only ones started after this.
        shadowOf(from).clearNextStartedActivities();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the toast, and fails with the last toast shown when it doesn't come. */
    static void toast(String text) {
        // A timeout from waitFor only says the wait failed. The fallback assert reports the
        // expected text next to the last toast actually shown.
        try {
            TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The rows of a list with a load-more footer. */
    static int rows(ListView list) {
        // The adapter count includes footers; e.g. 11 entries with one footer is 10 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The list's load-more footer. */
    static ViewSwitcher footer(ListView list) {
        // Assumes one footer, the adapter's last entry. It is a ViewSwitcher whose child 1 is the
        // load-more control or the empty text.
        return (ViewSwitcher) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Waits for a dialog other than the progress dialog. */
    static AlertDialog alert() {
        // ProgressDialog is itself an AlertDialog, so the wait must skip it to reach the real
        // prompt.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String rowText(ListView list, int position, int id) {
        // Builds the row fresh without a recycled view, so it works for positions not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
