// Stand-in for the CircularReveal library's ViewAnimationUtils (not served here), a backport of
// the framework's circular reveal: on API 21+ it hands on to android.view.ViewAnimationUtils.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {
    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }

    private ViewAnimationUtils() {
    }
}
