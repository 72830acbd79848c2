// Stand-in for React Native's DefaultHardwareBackBtnHandler (the JS engine can't run here).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
