/*
 * Drives RSCWiFiConnectionHandler through Robolectric's connectivity shadow. After
 * startBoundlistener registers its callbacks, each network reported available becomes the
 * process's bound network, and a later one replaces an earlier one. removeBoundandCallbacks then
 * unregisters every callback and clears the binding.
 */
package net.rensatix.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class RSCWiFiConnectionHandlerTest {

    @Test
    public void bindsTheProcessToTheNewestWifiNetworkUntilRemoved() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        RSCWiFiConnectionHandler handler = IndexJs.launch().getNativeModule(RSCWiFiConnectionHandler.class);
        Network first = ShadowNetwork.newInstance(1);
        Network second = ShadowNetwork.newInstance(2);

        handler.startBoundlistener();
        // IndexJs.available calls onAvailable on each callback registered so far, so the listener
        // must be started first.
        IndexJs.available(connectivity, first);
        assertEquals(first, connectivity.getBoundNetworkForProcess());
        IndexJs.available(connectivity, second);
        assertEquals(second, connectivity.getBoundNetworkForProcess());

        handler.removeBoundandCallbacks();
        // An empty callback list shows that nothing is left to rebind the process later.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());
    }
}
