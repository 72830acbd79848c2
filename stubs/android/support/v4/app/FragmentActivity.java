// Stand-in: Glide 3 checks for the old support library's FragmentActivity, which this AndroidX app doesn't have.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
