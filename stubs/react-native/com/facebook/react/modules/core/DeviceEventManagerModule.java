// Stand-in for React Native's DeviceEventManagerModule (see README: stubs/): only the emitter that
// hands events to JavaScript.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
