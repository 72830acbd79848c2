// Stand-in for React Native's BaseActivityEventListener (the JS engine can't run here): an
// activity-event listener that ignores what it doesn't override.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public class BaseActivityEventListener implements ActivityEventListener {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
