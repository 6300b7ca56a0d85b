// Stand-in for React Native's NativeModule (see README: stubs/).
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
