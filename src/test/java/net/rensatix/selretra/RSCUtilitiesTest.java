/*
 * Sets the default time zone to one that is 9:30 behind UTC and shows that getUTCOffset reports
 * whole hours truncated toward zero: −9:30 becomes −9, not −10.
 */
package net.rensatix.selretra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RSCUtilitiesTest {

    @Test
    public void utcOffsetIsInWholeHoursTruncatedTowardZero() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // UTC−9:30 all year round.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
            IndexJs.Result result = new IndexJs.Result("getUTCOffset");
            IndexJs.launch().getNativeModule(RSCUtilities.class).getUTCOffset(result);
            assertEquals(-9, result.value);
        } finally {
            // Restoring the zone in finally keeps it from leaking into later tests in the same
            // JVM.
            TimeZone.setDefault(zone);
        }
    }
}
