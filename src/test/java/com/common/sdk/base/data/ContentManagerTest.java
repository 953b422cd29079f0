/*
 * Writes a string, an int, a long and a boolean through ContentManager on the plain Application
 * and reads each back, then checks that a key never written is absent and returns the caller's
 * default. 1234567890123 is beyond the int range, so the long check fails if the value is narrowed
 * to int on its way through the store.
 */
package com.common.sdk.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's key-value store: ContentManager through MyContentProvider at com.analytics.data.106. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentManagerTest {

    @Test
    public void storesAndReadsBackEachTypeThroughTheProvider() {
        ContentManager manager = ContentManager.getManager(RuntimeEnvironment.getApplication());
        manager.put("s", "value");
        manager.put("n", 7);
        manager.put("l", 1234567890123L);
        manager.put("b", true);
        assertEquals("value", manager.getString("s", null));
        assertEquals(7, manager.getInt("n", 0));
        assertEquals(1234567890123L, manager.getLong("l", 0));
        assertEquals(true, manager.getBoolean("b", false));
        assertFalse(manager.contains("missing"));
        assertEquals("d", manager.getString("missing", "d"));
    }
}
