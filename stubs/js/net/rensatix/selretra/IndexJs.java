// Stand-in for the app's JavaScript side (see README: stubs/). Run under Robolectric, the Android
// host here, it launches the app and calls each native module as the app's JavaScript would, while
// Robolectric's Wi-Fi and connectivity shadows play the radio and a feeder in range that the device
// has not saved yet. It prints the app's log, where the React Native stand-in writes each event
// (tag ReactNativeJS), and each result and callback.
package net.rensatix.selretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexJs {

    static final String FEEDER_SSID = "RensaTix Smart Feeder 0042";

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ReactContext react = launch();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        WifiManager wifi = app.getSystemService(WifiManager.class);

        react.getNativeModule(RSCUtilities.class).getUTCOffset(new Result("RSCUtilities.getUTCOffset"));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            react.getNativeModule(RNTCPClient.class)
                    .connect("127.0.0.1", server.getLocalPort(), new Result("RNTCPClient.connect"));
        }

        RSCWiFiConnectionHandler connectionHandler = react.getNativeModule(RSCWiFiConnectionHandler.class);
        connectionHandler.startBoundlistener();
        available(connectivity, ShadowNetwork.newInstance(1));
        System.out.println("startBoundlistener: process bound to network " + connectivity.getBoundNetworkForProcess());
        connectionHandler.removeBoundandCallbacks();
        System.out.println("removeBoundandCallbacks: process bound to network " + connectivity.getBoundNetworkForProcess());

        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("Home"), scanResult(FEEDER_SSID)));
        RSCWiFiManager wifiMgr = react.getNativeModule(RSCWiFiManager.class);
        scan(wifiMgr);
        int feederId = shadowOf(wifi).getLastEnabledNetwork().first;
        System.out.println("The radio joins network " + feederId + ": " + shadowOf(wifi).getWifiConfiguration(feederId).SSID);
        connectTo(FEEDER_SSID, feederId);
        awaitEvent("{status=network-connected}");
        available(connectivity, ShadowNetwork.newInstance(2));
        System.out.println("Feeder network available: process bound to network " + connectivity.getBoundNetworkForProcess());

        wifiMgr.disconnectFromFeeder(args -> System.out.println("RSCWifiMgr.disconnectFromFeeder: " + args[0]));
    }

    /** Launches the manifest's launcher activity and returns the React context that it started. */
    static ReactContext launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** The data of each RSCWifiMgrUpdate event that JavaScript has received so far. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            if (item.msg.startsWith("RSCWifiMgrUpdate ")) {
                events.add(item.msg.substring("RSCWifiMgrUpdate ".length()));
            }
        }
        return events;
    }

    /** Waits up to 20 s for an event that the modules' timers send. */
    static void awaitEvent(String data) throws InterruptedException {
        for (int i = 0; i < 200 && !events().contains(data); i++) {
            Thread.sleep(100);
        }
    }

    static ScanResult scanResult(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    /** Scans for the feeder: waits out the module's 1 s delay, then the radio reports its results. */
    static void scan(RSCWiFiManager wifiMgr) {
        wifiMgr.scanForFeederNetwork();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio reports the device associated with the network. */
    static void connectTo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** A Wi-Fi network becomes available to every network request. */
    static void available(ConnectivityManager connectivity, Network network) {
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    /** A promise that prints and keeps what it is settled with. */
    static class Result implements Promise {

        private final String call;
        Object value;

        Result(String call) {
            this.call = call;
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
            System.out.println(call + " resolved: " + (value instanceof String ? "\"" + value + "\"" : value));
        }

        @Override
        public void reject(Throwable throwable) {
            this.value = throwable;
            System.out.println(call + " rejected: " + throwable);
        }
    }
}
