/*
 * Builds the four native modules, each bound to the React context passed in, whenever React Native
 * asks the package for them.
 */
package net.rensatix.selretra;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the app's native modules to React Native.
 */
public class SelreTraPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates new module objects tied to the given context, so a second context
        // never shares module instances with the first.
        return Arrays.<NativeModule>asList(
                new RNTCPClient(reactContext),
                new RSCUtilities(reactContext),
                new RSCWiFiConnectionHandler(reactContext),
                new RSCWiFiManager(reactContext));
    }
}
