// Stand-in for React Native's Promise (the JS engine can't run here): how a module settles the
// JavaScript promise of a call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
