// Stand-in for React Native's WritableMap (see README: stubs/).
package com.facebook.react.bridge;

public interface WritableMap {

    void putString(String key, String value);
}
