/*
 * Checks VersionComparator on dotted version strings: segments compare as numbers, so 8 < 10 ranks
 * "1.8.9" below "1.10.0", and "1.2" ranks below "1.2.0".
 */
package com.app.beautycam.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionComparatorTest {

    private final VersionComparator comparator = new VersionComparator();

    @Test
    public void ordersBySegmentsNumerically() {
        assertTrue(comparator.compare("1.8.9", "1.10.0") < 0);
        assertTrue(comparator.compare("1.10.0", "1.8.9") > 0);
        assertTrue(comparator.compare("1.2", "1.2.0") < 0);
        assertEquals(0, comparator.compare("1.8.9", "1.8.9"));
    }

    @Test
    public void unreadableVersionsCompareEqual() {
        // An empty or non-numeric side gives 0, whatever the other side holds.
        assertEquals(0, comparator.compare("", "1.8.9"));
        assertEquals(0, comparator.compare("beta", "1.8.9"));
    }
}
