/*
 * Checks that an HBHandler built with an IHandler hands a delayed message to that IHandler once
 * its full delay has passed on the main looper, and not before.
 */
package com.prinotec.cnframework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HBHandlerTest {

    @Test
    public void handsDelayedMessageToItsIHandler() {
        List<Integer> received = new ArrayList<>();
        HBHandler.IHandler target = msg -> received.add(msg.what);
        HBHandler handler = new HBHandler(target);

        handler.sendEmptyMessageDelayed(1000, 5000);
        // At 4999 of the 5000 ms nothing has arrived; one more millisecond makes the message due,
        // so the boundary is exact.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, received.size());
        // The IHandler receives the same what value the message was sent with.
        assertEquals(1000, (int) received.get(0));
    }
}
