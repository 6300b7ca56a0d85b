/*
 * Binds the app's whole process to a Wi-Fi network on request from JavaScript. startBoundlistener
 * asks ConnectivityManager for a Wi-Fi network, and each time one becomes available it clears the
 * process binding and binds to the new network. removeBoundandCallbacks unregisters that request
 * and clears the binding. Both methods share the connectivityManager and networkCallback fields.
 * connectivityManager is set only by startBoundlistener, so calling removeBoundandCallbacks first
 * finds nothing to release.
 */
package net.rensatix.selretra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RSCWiFiConnectionHandler extends ReactContextBaseJavaModule{

    Context mContext;
    ConnectivityManager connectivityManager;

    public RSCWiFiConnectionHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext=reactContext;
        Log.d("ConnectionHandler","Creating the connection handler!");
    }

    /**
     * Holds the callback of the latest request, so that a new start or a removal can unregister
     * it. It is null until the first start.
     */
    ConnectivityManager.NetworkCallback networkCallback;
    
    @ReactMethod
    public void startBoundlistener() {



        connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unregistering the previous callback first keeps repeated starts from stacking requests,
        // each of which would rebind the process.
        unregisterNetworkCallback(networkCallback);
        Log.d("ConnectionHandler","triggered bound listener");


        // The request is limited to Wi-Fi transport, so only Wi-Fi networks reach onAvailable.
        NetworkRequest request = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();

        networkCallback=new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {



                Log.d("ConnectionHandler","AVAIL ******************************************************************************");


                 // The old binding is cleared before the newly available network is bound.
                 releaseNetworkRoute();
                 createNetworkRoute(network);


            }
        };

        // The request stays active until its callback is unregistered, so onAvailable can fire
        // again for later Wi-Fi networks.
        connectivityManager.requestNetwork(request,networkCallback);
    }

    @ReactMethod
    public void removeBoundandCallbacks() {
        Log.d("ConnectionHandler","Killing the bound");
        unregisterNetworkCallback(networkCallback);
        releaseNetworkRoute();
    }

    /**
     * Returns the SSID only when the supplicant has completed association; otherwise it returns an
     * empty string.
     */
    private String getNetworkSSID(Context context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return wifiInfo.getSSID();
        }
        return "";
    }


    /**
     * Clears the process binding with bindProcessToNetwork on API 23+ and setProcessDefaultNetwork
     * on API 21–22. Below API 21, or before connectivityManager is set, it does nothing and
     * returns false.
     */
    private Boolean releaseNetworkRoute() {

        boolean success = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                success =   connectivityManager.bindProcessToNetwork(null);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                success =   ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }


        return success;
    }

    /**
     * Uses the same version split as releaseNetworkRoute but has no null check. It is reached only
     * from onAvailable, after startBoundlistener has set connectivityManager.
     */
    private Boolean createNetworkRoute(Network network) {

        Log.d("ConnectionHandler","Create Network route");

        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            success =   connectivityManager.bindProcessToNetwork(network);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            success = ConnectivityManager.setProcessDefaultNetwork(network);
        }

        return success;
    }

    /**
     * An exception from unregistering, such as for a callback the manager does not hold, is
     * printed and swallowed so that removal can go on.
     */
    private void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {

        if (callback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch(Exception exception) {
                System.err.println(exception);
            }
        }
    }

    @Override
    public String getName() {
        // JavaScript must use this exact name, whose casing differs from the class name.
        return "RSCWifiConnectionHandler";
    }

}
