// Stand-in for React Native's ReactActivity (the JS engine can't run here): an AppCompatActivity
// whose subclass drives the instance manager itself.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public abstract class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
