// Stand-in for React Native's ReactInstanceManager (the JS engine can't run here). It creates a
// context with the packages' native modules when the first root view starts, tells the listeners
// registered by then, keeps the resumed activity, forwards activity results to the modules'
// listeners, and treats every back press as one JavaScript did not handle.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private ReactApplicationContext currentContext;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    void attachRootView(ReactRootView rootView) {
        if (currentContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.setNativeModules(modules);
        currentContext = context;
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        if (currentContext != null) {
            currentContext.setCurrentActivity(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (currentContext != null && currentContext.getCurrentActivity() == activity) {
            currentContext.setCurrentActivity(null);
        }
    }

    /**
     * JavaScript would get the press first; without it the press goes back to the activity.
     */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentContext != null) {
            currentContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The developer menu needs the JS tooling, which isn't here.
     */
    public void showDevOptionsDialog() {
    }
}
