// Stand-in for React Native's ReactApplication (the JS engine can't run here): the members this app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
