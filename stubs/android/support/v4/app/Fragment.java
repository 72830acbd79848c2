// Stand-in: Glide 3 refers to the old support library's Fragment, which this AndroidX app doesn't have.
package android.support.v4.app;

public class Fragment {
}
