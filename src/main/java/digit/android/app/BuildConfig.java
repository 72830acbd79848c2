package digit.android.app;

/**
 * What the Android build would generate for this app's release variant.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "digit.android.app";
    public static final String BUILD_TYPE = "release";
    // placeholder: the real API key is not part of this project
    public static final String DIGIT_API_KEY = "placeholder-api-key";
    public static final boolean PROD_ENV = true;
    public static final boolean DEBUG_ENV = false;
}
