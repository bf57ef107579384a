/*
 * Builds JARActivity and checks that it shows its guide text. It types a tn and clicks the start
 * control, then checks that PayActivity was started for a result with that tn and mode "01". The
 * layout's children are found by position: guide, tn field, then start control. Reordering them
 * breaks the test. The test then runs PayActivity itself, which answers "cancel" by default, and
 * hands its result back to the demo, which must toast that value.
 */
package com.unionpay.uppayplugin.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The UnionPay demo screen, started by its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class JARActivityJobTest {

    // Shows its guide, starts the plug-in with the typed tn, and shows the plug-in's answer
    @Test
    public void startsThePlugInWithTheTypedTn() {
        JARActivity demo = Robolectric.buildActivity(JARActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().startsWith("接入指南"));
        ((TextView) layout.getChildAt(1)).setText("T202601010001");
        layout.getChildAt(2).performClick();
        // Robolectric records started activities instead of launching them, so the plug-in is
        // built by hand from this same intent and its result is passed back by receiveResult.
        Intent pay = shadowOf(demo).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T202601010001", pay.getStringExtra("tn"));
        assertEquals("01", pay.getStringExtra("mode"));
        PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(demo).receiveResult(pay, shadowOf(plugIn).getResultCode(), shadowOf(plugIn).getResultIntent());
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
    }
}
