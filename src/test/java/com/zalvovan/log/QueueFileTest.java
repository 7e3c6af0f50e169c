/*
 * Checks that the QueueFile singleton, once the app is started, gives records back in the order
 * added and removes each one as peek() returns it. Once the queue is empty, peek() returns null.
 */
package com.zalvovan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvovan.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueFileTest {
    @Test
    public void recordsComeOutInOrderThenNull() throws Exception {
        TestSupport.start();
        QueueFile queue = QueueFile.getInstance();
        // Drains records left from startup or earlier tests. Because peek() removes what it
        // returns, the loop stops at the first null and size() starts from zero.
        while (queue.peek() != null) { }
        queue.add(new JSONObject("{\"n\":1}"));
        queue.add(new JSONObject("{\"n\":2}"));
        assertEquals(2, queue.size());
        assertEquals(1, queue.peek().getInt("n"));
        assertEquals(2, queue.peek().getInt("n"));
        assertNull(queue.peek());
        assertEquals(0, queue.size());
    }
}
