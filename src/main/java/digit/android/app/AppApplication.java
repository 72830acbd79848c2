/*
 * Application entry point that also hosts React Native. onCreate records the instance, lets
 * BaseApplication store the application context, then starts Bugsnag and the Facebook SDK. The
 * React host registers RNDigitPackage as its only package. The static version getters read this
 * app's PackageInfo through the stored context, so they work only after onCreate has run.
 */
package digit.android.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bugsnag.android.Bugsnag;
import com.facebook.FacebookSdk;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import digit.android.app.react.RNDigitPackage;

import java.util.Collections;
import java.util.List;

public class AppApplication extends BaseApplication implements ReactApplication {
    private static AppApplication instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new RNDigitPackage());
        }
    };

    @Override
    public void onCreate() {
        // Set before super.onCreate so that getApplication already returns this instance while the
        // base class runs.
        instance = this;
        super.onCreate();
        // both read their keys from the manifest
        Bugsnag.init(this);
        FacebookSdk.sdkInitialize(this);
    }

    public static Application getApplication() {
        return instance;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // 0 here, and an empty string in getAppVersion, stand for package info that could not be
        // read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
