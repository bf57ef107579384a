/*
 * Checks the local message store under Robolectric. A PushMessageEntity written through
 * OpenHelper's DAO reads back with its fields and survives a Parcel round trip. A separate test
 * shows the ORMLiteStringList column type turning a string list into JSON text and back.
 */
package com.selterio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.selterio.pojo.PushMessageEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** push messages are kept in the MessageDB store. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageStoreTest {

    @Test
    public void storesAndReadsBackAPushMessage() throws Exception {
        // The helper is closed in finally, so the database is released even when an assertion
        // fails.
        OpenHelper helper = OpenHelper.getInstance();
        try {
            PushMessageEntity message = new PushMessageEntity();
            message.type = PushMessageEntity.TYPE_ORDER;
            message.msgTitle = "订单通知";
            message.orderId = "JHW0001";
            helper.getPushMessageDao().create(message);

            List<PushMessageEntity> stored = helper.getPushMessageDao().queryForAll();
            // Only one row is expected, so each run starts from an empty store.
            assertEquals(1, stored.size());
            assertEquals("订单通知", stored.get(0).msgTitle);
            assertEquals("JHW0001", stored.get(0).orderId);
            // a message with no state goes into an Intent and back
            Parcel parcel = Parcel.obtain();
            stored.get(0).writeToParcel(parcel, 0);
            // Rewinding to 0 is needed before reading; otherwise createFromParcel would start
            // after the written data.
            parcel.setDataPosition(0);
            assertEquals("订单通知", PushMessageEntity.CREATOR.createFromParcel(parcel).msgTitle);
        } finally {
            helper.close();
        }
    }

    @Test
    public void stringListColumnIsJsonTextAndBack() throws Exception {
        ORMLiteStringList type = ORMLiteStringList.getSingleton();
        Object text = type.javaToSqlArg(null, Arrays.asList("a", "乙"));
        assertEquals("[\"a\",\"乙\"]", text);
        // The text read back gives an equal list, order included.
        assertEquals(Arrays.asList("a", "乙"), type.sqlArgToJava(null, text, 0));
        // Text that is not JSON comes back as null rather than throwing.
        assertNull(type.sqlArgToJava(null, "not json", 0));
    }
}
