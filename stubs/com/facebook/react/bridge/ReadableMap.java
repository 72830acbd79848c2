// Stand-in for React Native's ReadableMap (the JS engine can't run here): a JavaScript object
// handed to a module.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    /**
     * Like React Native's, a key that isn't there throws, and a value is not converted to a string.
     */
    String getString(String name);

    HashMap<String, Object> toHashMap();
}
