// Stand-in for React Native's ReactApplication (see README: stubs/).
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
