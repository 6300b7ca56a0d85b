package net.rensatix.selretra;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The RSCWiFiManager enables the React Native JS layer to connect to Smart feeder.
 */
public class RSCWiFiManager extends ReactContextBaseJavaModule {

    /**
     * Matched as a substring, so any SSID containing this text counts as a feeder, including the
     * quoted form WifiInfo reports.
     */
    private final String FEEDER_SSID = "RensaTix Smart Feed";
    /**
     * With checks every 5 s starting at 5 s, the sixth unsuccessful check (about 30 s) reports
     * connect-timeout.
     */
    private final int MAX_ATTEMPTS_TO_CONNECT = 5;

    private WiFiScanListener wifiScanListener;
    private WifiManager wifi;
    private Handler scanForFeederNetworkHandler;
    private ConnectivityManager connectivityManager;
    private Runnable scanForFeederNetworkRunnable;
    private Timer scanTimeoutTimer;
    private Timer successfulConnectionCheckInterval;
    private int numberOfAttemptsToConnect = 0;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean isEnabled = false;

    public RSCWiFiManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.wifi = (WifiManager)reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scan receiver is only created on API 24 and above; below that wifiScanListener stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.wifiScanListener = new WiFiScanListener();
        }
        this.connectivityManager = (ConnectivityManager)reactContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Sends an event notifying React Native of a change in the scan for feeder
     * network process.
     *
     * @param status The status of the scan for feeder step.
     */
    private void emitReactEvent(String status) {
        // Events reach JavaScript as RSCWifiMgrUpdate carrying one status string; listeners must
        // use that exact event name.
        Log.d("RSCWifiMgr", "Sending \"" + status + "\" event to React Native.");
        WritableMap params = Arguments.createMap();
        params.putString("status", status);
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("RSCWifiMgrUpdate", params);
    }

    /**
     * After a short delay,
     *   1. Scans for the feeder Wi-Fi network.
     *   2. Starts the scan timeout.
     *   3. Listens for scan results to connect to the feeder network if found.
     */
    @ReactMethod
    public void scanForFeederNetwork() {
        Log.d("RSCWifiMgr", "Invoked scanForFeederNetwork()");
        // When Wi-Fi was off, it is switched on and any automatic association is dropped before
        // scanning.
        if (!this.wifi.isWifiEnabled()) {
            this.wifi.setWifiEnabled(true);
            this.wifi.disconnect();
        }

        this.scanForFeederNetworkRunnable = new Runnable() {
            @Override
            public void run() {
                emitReactEvent("scanning-for-feeders");
                wifi.startScan();
                startScanTimeout();
                startWiFiScanListener();
            }
        };

        this.scanForFeederNetworkHandler = new Handler();
        // new Handler() uses the calling thread's Looper; cancelScanForFeederNetwork can still
        // remove the scan before the 1000 ms delay ends.
        this.scanForFeederNetworkHandler.postDelayed(scanForFeederNetworkRunnable, 1000);
    }

    /**
     * Cancels the scan for and connection to the feeder network.
     */
    @ReactMethod
    public void cancelScanForFeederNetwork() {
        Log.d("RSCWifiMgr", "Invoked cancelScanForFeederNetwork()");
        WifiInfo wifiInfo = this.wifi.getConnectionInfo();
        this.cancelScanTimeout();
        this.stopSuccessfulConnectionCheckInterval();
        this.stopWiFiScanListener();

        try {
            // If no scan was ever scheduled, the handler is null and the exception is logged
            // and ignored.
            this.scanForFeederNetworkHandler.removeCallbacks(this.scanForFeederNetworkRunnable);
        } catch (Exception e) {
            Log.d("RSCWifiMgr", "Could not scan for feeder network because " + e.getMessage());
        }

        // Only a connection whose SSID matches the feeder text is dropped and forgotten, and only
        // while Wi-Fi is on; other networks are left alone.
        if (this.wifi.isWifiEnabled() && this.isFeederNetwork(wifiInfo)) {
            this.disconnectAndRemoveFeederNetwork(wifiInfo.getNetworkId());
        }
    }

    /**
     * Notifies React Native if scanForFeederNetwork times out.
     */
    private void startScanTimeout() {
        this.scanTimeoutTimer = new Timer();
        // Fires once after 15000 ms on the Timer's own thread, unless a connect attempt cancels it
        // through cancelScanForFeederNetwork first.
        this.scanTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                emitReactEvent("timeout");
                Log.d("RSCWifiMgr", "About to cancelScanForFeederNetwork() from startScanTimeout()");
                RSCWiFiManager.this.cancelScanForFeederNetwork();
            }
        }, 15000);
    }

    /**
     * Cancels the scan timeout timer.
     */
    private void cancelScanTimeout() {
        if (this.scanTimeoutTimer != null) {
            // A cancelled Timer cannot be reused, so each start creates a new one.
            this.scanTimeoutTimer.cancel();
        }
    }

    /**
     * Cancels the interval which checks for successful connection to feeder network.
     */
    private void stopSuccessfulConnectionCheckInterval() {
        if (this.successfulConnectionCheckInterval != null) {
            this.successfulConnectionCheckInterval.cancel();
        }
    }

    /**
     * If the application is connected to the feeder Wi-Fi network, then the applciation
     * will disconnect and remove the feeder Wi-Fi network.
     *
     * @param callback The callback invoked with the result for React Native.
     */
    @ReactMethod
    public void disconnectFromFeeder(Callback callback) {
        Log.d("RSCWifiMgr", "Invoked disconnectFromFeeder()");
        if (!this.wifi.isWifiEnabled()) {
            this.wifi.setWifiEnabled(true);
        }

        // Checked again because enabling is asynchronous; while Wi-Fi still reads as off, no feeder
        // can be connected.
        if (this.wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = this.wifi.getConnectionInfo();
            if (this.isFeederNetwork(wifiInfo)) {
                this.disconnectAndRemoveFeederNetwork(wifiInfo.getNetworkId());
                callback.invoke("disconnected-from-feeder");
            } else {
                callback.invoke("not-connected-to-feeder");
            }
        } else {
            callback.invoke("not-connected-to-feeder");
        }
    }

    /**
     * Disconnects from and removes the feeder Wi-Fi network.
     *
     * @param networkId Feeder Wi-Fi network ID in Wi-Fi configuration.
     */
    private void disconnectAndRemoveFeederNetwork(int networkId) {
        // The configuration is removed before disconnecting so the device does not rejoin the
        // feeder; reconnect then lets it return to another saved network. The process binding
        // and the network request are released first.
        this.releaseBoundNetwork();
        this.wifi.removeNetwork(networkId);
        this.wifi.disconnect();
        this.wifi.reconnect();
    }

    /**
     * Determines if the Wi-Fi network is a Smart Feeder.
     *
     * @param wifiInfo Reference to connected Wi-Fi network.
     * @return True if the network is a Rensatix SMart Feeder.
     */
    private boolean isFeederNetwork(WifiInfo wifiInfo) {
        return wifiInfo.getSSID().contains(FEEDER_SSID);
    }

    /**
     * Determines if the Wi-Fi network is a Smart Feeder.
     *
     * @param wifiConfiguration Reference to Wi-Fi network.
     * @return True if the network is a Rensatix SMart Feeder.
     */
    private boolean isFeederNetwork(WifiConfiguration wifiConfiguration) {
        return wifiConfiguration.SSID.contains(FEEDER_SSID);
    }

    /**
     * Starts listener for various events related to Wi-Fi scanning.
     */
    private void startWiFiScanListener() {
        // Both actions go to the same receiver, so onReceive also runs on supplicant changes. One
        // unregister call removes both registrations.
        this.getReactApplicationContext().registerReceiver(this.wifiScanListener, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
        this.getReactApplicationContext().registerReceiver(this.wifiScanListener, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Stops listening for Wi-Fi scan events.
     */
    private void stopWiFiScanListener() {
        try {
            this.getReactApplicationContext().unregisterReceiver(this.wifiScanListener);
        } catch (Exception e) {
            Log.d("RSCWifiMgr", "Could not unregister WiFi Scan Listener because " + e.getMessage());
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void releaseBoundNetwork() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.connectivityManager.bindProcessToNetwork(null);
            }

            // Throws if networkCallback is null or not registered; the exception is caught and the
            // field is left unchanged.
            this.connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        } catch (Exception e) {
            Log.d("RSCWifiMgr", "Failed to unregisterNetworkCallback");
        }
    }

    @Override
    public String getName() {
        return "RSCWifiMgr";
    }

    /**
     * Listens for event generated in response to a Wi-Fi scan request.
     */
    private class WiFiScanListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first result whose SSID contains the feeder text triggers a connect attempt.
            List<ScanResult> scanResults = RSCWiFiManager.this.wifi.getScanResults();
            for (int index=0; index<scanResults.size(); index++) {
                Log.d("WIFI", "SSID found: " + scanResults.get(index).SSID);
                if (scanResults.get(index).SSID.contains(FEEDER_SSID)) {
                    emitReactEvent("feeder-found");
                    this.connectToFeederNetwork(scanResults.get(index).SSID);
                    RSCWiFiManager.this.stopWiFiScanListener();
                    break;
                }
            }
        }

        /**
         * A valid scan for feeder network result was receieved and the application
         * will attempt to connect to the feeder network.
         *
         * @param networkSSID the Wi-Fi network SSID to connect to.
         */
        private void connectToFeederNetwork(String networkSSID) {
            try {
                emitReactEvent("connecting-to-feeder");
                Log.d("RSCWifiMgr", "About to cancelScanForFeederNetwork() from connectToFeederNetwork()");

                // Stops the timeout, any earlier connection check and the pending scan before
                // connecting; a current feeder connection is also removed here.
                RSCWiFiManager.this.cancelScanForFeederNetwork();

                WifiConfiguration networkConfiguration = this.getFeederNetworkConfiguration(networkSSID);
                RSCWiFiManager.this.wifi.disconnect();
                // Disconnecting first and passing true to enableNetwork makes the device try only
                // this network.
                RSCWiFiManager.this.wifi.enableNetwork(networkConfiguration.networkId, true);

                this.startSuccessfulConnectionCheckInterval(networkConfiguration);
            } catch (Exception e) {
                emitReactEvent("failed-to-connect");
                Log.d("RSCWifiMgr", "Could not connect because " + e.getMessage());
            }
        }

        /**
         * Retreives the WifiConfiguration for the feeder network.
         *
         * @param feederSSID The SSID of the feeder network.
         */
        private WifiConfiguration getFeederNetworkConfiguration(String feederSSID) {
            // Returns the first saved configuration containing the feeder text, even if its SSID
            // differs from feederSSID. A null list throws, and the caller reports
            // failed-to-connect.
            for(WifiConfiguration wifiConfig: RSCWiFiManager.this.wifi.getConfiguredNetworks()) {
                if (RSCWiFiManager.this.isFeederNetwork(wifiConfig)) {
                    return wifiConfig;
                }
            }

            WifiConfiguration newWifiConfig = new WifiConfiguration();
            // A network not yet saved is treated as open, with no key management.
            newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            newWifiConfig.SSID = "\"" + feederSSID + "\"";
            newWifiConfig.networkId = RSCWiFiManager.this.wifi.addNetwork(newWifiConfig);
            return newWifiConfig;
        }

        /**
         * Checks wifi status to determine if app is connected to feeder
         * network. This process cancels itself once a connection is
         * established.
         */
        private void startSuccessfulConnectionCheckInterval(WifiConfiguration networkConfiguration) {
            // The counter restarts for each connect attempt; the first check runs after 5000 ms,
            // then every 5000 ms.
            RSCWiFiManager.this.numberOfAttemptsToConnect = 0;
            RSCWiFiManager.this.successfulConnectionCheckInterval = new Timer();
            RSCWiFiManager.this.successfulConnectionCheckInterval.schedule(new TimerTask() {
                @Override
                public void run() {
                    WifiInfo wifiInfo = RSCWiFiManager.this.wifi.getConnectionInfo();
                    if (RSCWiFiManager.this.isFeederNetwork(wifiInfo)) {
                        RSCWiFiManager.this.stopSuccessfulConnectionCheckInterval();
                        // status is read from the configuration captured before connecting, not
                        // refreshed from the system.
                        if (networkConfiguration.status == WifiConfiguration.Status.DISABLED) {
                            Log.d("RSCWifiMgr", "Could not connect to Feeder Wi-Fi Network because Android disabled the network.");
                            emitReactEvent("network-disabled");
                        } else {

                            Log.d("RSCWifiMgr", "Successfully connected to Feeder Wi-Fi Network.");
                            // The binding happens later in onAvailable, so network-connected can
                            // reach JavaScript before the process is bound.
                            bindToFeederNetwork();
                            emitReactEvent("network-connected");
                        }
                    } else if (RSCWiFiManager.this.numberOfAttemptsToConnect >= RSCWiFiManager.this.MAX_ATTEMPTS_TO_CONNECT) {
                        RSCWiFiManager.this.stopSuccessfulConnectionCheckInterval();
                        Log.d("RSCWifiMgr", "Could not connect to Feeder Wi-Fi Network because reached max number of attempts to connect.");
                        emitReactEvent("connect-timeout");
                        releaseBoundNetwork();
                        Log.d("RSCWifiMgr", "Releasing Bound Network inside unsuccessful connection");
                    } else {
                        RSCWiFiManager.this.numberOfAttemptsToConnect++;
                    }
                }
            }, 5000, 5000);

            // This runs right after scheduling, before the first check, so a binding left from an
            // earlier attempt is dropped while the new attempt is pending.
            releaseBoundNetwork();
            Log.d("RSCWifiMgr", "Releasing Bound Network if any");
        }

        /**
         * Keeps the application connected to the feeder Wi-Fi network.
         */
        private void bindToFeederNetwork() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest feederNetworkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

                if (connectivityManager != null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onAvailable(Network network) {
                            Log.d("RSCWifiMgr", "OnAvailable: " + RSCWiFiManager.this.wifi.getConnectionInfo().getSSID());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Unbinding first means that if the feeder check fails, the
                                // process uses the default network instead of an older binding.
                                RSCWiFiManager.this.connectivityManager.bindProcessToNetwork(null);
                                // The current connection tells whether the Wi-Fi network now
                                // available is the feeder.
                                if (RSCWiFiManager.this.isFeederNetwork(RSCWiFiManager.this.wifi.getConnectionInfo())) {
                                    RSCWiFiManager.this.connectivityManager.bindProcessToNetwork(network);
                                    boolean status = RSCWiFiManager.this.connectivityManager.bindProcessToNetwork(network);
                                    Log.d("RSCWifiMgr", "Successfully bound to network: " + status);
                                    Log.d("RSCWifiMgr", String.format("Bound application to use %s network", network));
                                }
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(null);
                                if (RSCWiFiManager.this.isFeederNetwork(RSCWiFiManager.this.wifi.getConnectionInfo())) {
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                            }
                        }
                    };

                    // Requests any Wi-Fi network, so onAvailable may fire again on later Wi-Fi
                    // changes until releaseBoundNetwork unregisters the callback.
                    RSCWiFiManager.this.connectivityManager.requestNetwork(feederNetworkRequest, RSCWiFiManager.this.networkCallback);
                }
            }

        }
    }

}
