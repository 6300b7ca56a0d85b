// Stand-in for React Native's Callback (see README: stubs/).
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
