// Stand-in for React Native's Promise (see README: stubs/).
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(Throwable throwable);
}
