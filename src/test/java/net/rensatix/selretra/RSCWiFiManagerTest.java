/*
 * Exercises RSCWiFiManager's feeder flow on Robolectric's Wi-Fi and connectivity shadows and reads
 * the module's events back from the log through IndexJs.events. One scan finds an unsaved feeder,
 * adds and enables it, and binds the process once its network appears. Another scan times out and
 * then ignores late results. The remaining tests cover a cancelled scan and disconnecting while on
 * another network or on the feeder.
 */
package net.rensatix.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSCWiFiManagerTest {

    /**
     * Shadowed by Robolectric, so tests set scan results and read saved configurations through
     * shadowOf.
     */
    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    private RSCWiFiManager wifiMgr;

    @Before
    public void launch() throws Exception {
        wifiMgr = IndexJs.launch().getNativeModule(RSCWiFiManager.class);
    }

    @Test
    public void scanJoinsAFeederNotYetSavedAndBindsToItUntilDisconnected() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Home comes first, so the test passes only if a non-feeder entry ahead of the feeder is
        // skipped.
        shadowOf(wifi).setScanResults(Arrays.asList(IndexJs.scanResult("Home"), IndexJs.scanResult(IndexJs.FEEDER_SSID)));

        // IndexJs.scan waits out the 1 s delay, broadcasts that results are ready and drains the
        // main looper, so all three events below are already sent.
        IndexJs.scan(wifiMgr);

        assertEquals(Arrays.asList("{status=scanning-for-feeders}", "{status=feeder-found}", "{status=connecting-to-feeder}"),
                IndexJs.events());
        // The pair holds the network id last passed to enableNetwork and the boolean passed with
        // it.
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration added = shadowOf(wifi).getWifiConfiguration(enabled.first);
        // Configured SSIDs are stored in double quotes, so a bare name would not match.
        assertEquals("\"" + IndexJs.FEEDER_SSID + "\"", added.SSID);
        assertTrue(enabled.second);

        // Network-connected comes from a module timer, so the test waits for it instead of idling
        // the looper.
        IndexJs.connectTo(IndexJs.FEEDER_SSID, enabled.first);
        IndexJs.awaitEvent("{status=network-connected}");
        // Index 3 checks that the event follows the three scan events, not merely that it appears.
        assertEquals("{status=network-connected}", IndexJs.events().get(3));
        Network feeder = ShadowNetwork.newInstance(7);
        // A callback the module registered hears this network and should bind the process to it.
        IndexJs.available(connectivity, feeder);
        assertEquals(feeder, connectivity.getBoundNetworkForProcess());

        // The answer is ignored here; only the unbinding and the unregistering are checked.
        wifiMgr.disconnectFromFeeder(args -> { });
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void scanTimesOutWhenNoFeederIsFound() throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(IndexJs.scanResult("Home")));

        IndexJs.scan(wifiMgr);
        // awaitEvent gives up silently after 20 s, so the final assertion is what fails if no
        // timeout event comes.
        IndexJs.awaitEvent("{status=timeout}");
        // Results that now contain the feeder arrive after the timeout; the unchanged event list
        // proves the module stopped acting on scans.
        shadowOf(wifi).setScanResults(Arrays.asList(IndexJs.scanResult(IndexJs.FEEDER_SSID)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("{status=scanning-for-feeders}", "{status=timeout}"), IndexJs.events());
    }

    @Test
    public void cancelStopsThePendingScanAndForgetsTheFeeder() {
        int feederId = saveAndJoinFeeder();

        wifiMgr.scanForFeederNetwork();
        wifiMgr.cancelScanForFeederNetwork();
        // Two seconds of looper time passes the 1 s scan delay, so a delayed scan left queued by
        // cancel would show up as events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(new ArrayList<String>(), IndexJs.events());
        // Cancelling also removes the feeder configuration that saveAndJoinFeeder saved.
        assertNull(shadowOf(wifi).getWifiConfiguration(feederId));
    }

    @Test
    public void disconnectFromFeederAnswersWhetherAFeederWasForgotten() {
        List<Object> answers = new ArrayList<>();
        // The device is on a non-feeder network with id 1, so the first disconnect has no feeder
        // to forget.
        IndexJs.connectTo("Home", 1);
        wifiMgr.disconnectFromFeeder(args -> answers.add(args[0]));

        int feederId = saveAndJoinFeeder();
        wifiMgr.disconnectFromFeeder(args -> answers.add(args[0]));

        assertEquals(Arrays.asList("not-connected-to-feeder", "disconnected-from-feeder"), answers);
        assertNull(shadowOf(wifi).getWifiConfiguration(feederId));
    }

    /**
     * Saves a feeder configuration under the quoted SSID, reports the device associated with it
     * and returns the id that addNetwork assigned.
     */
    private int saveAndJoinFeeder() {
        WifiConfiguration feeder = new WifiConfiguration();
        feeder.SSID = "\"" + IndexJs.FEEDER_SSID + "\"";
        int feederId = wifi.addNetwork(feeder);
        IndexJs.connectTo(IndexJs.FEEDER_SSID, feederId);
        return feederId;
    }
}
