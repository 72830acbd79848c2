// Stand-in for React Native's WritableMap (the JS engine can't run here): an object a module
// hands back to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
