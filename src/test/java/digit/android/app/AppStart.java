/*
 * Launches AppActivity with a launcher intent, optionally naming a fragment through the
 * fragmentToLoad system property. If that activity finishes after starting another one, it builds
 * the next activity instead. It then runs the main looper for three seconds so the first API
 * answers from the local server can arrive. It draws the window's decor view into
 * target/start/screen.png and prints the activity's simple name with the text of each visible,
 * non-empty TextView. The StandIn rule points the API host property at the local server before the
 * launch.
 */
package digit.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import digit.android.app.ui.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches AppActivity as the launcher does (with -DfragmentToLoad=... as the
 * React side does), against the API stand-in on this machine, follows a hand-over to another
 * activity, then saves a screenshot and prints the screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        // With an empty default, a missing property means the intent carries no fragment extra at
        // all.
        String fragmentToLoad = System.getProperty("fragmentToLoad", "");
        if (!fragmentToLoad.isEmpty()) {
            intent.putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, fragmentToLoad);
        }
        Activity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hand-over is followed: a finishing activity with a started intent is replaced
        // by that intent's class, built with the same intent so its extras reach it.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // lets the screen's first API calls answer
        long end = System.currentTimeMillis() + 3000;
        // The condition ignores the app's state, so this always waits the full three seconds,
        // idling the main looper all the while, well inside await's ten-second limit.
        StandIn.await(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        // Width and height come from the decor view laid out by setup(); createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (screenshot " + out.getAbsolutePath() + ")\n" + text);
    }

    /**
     * Depth-first walk in child order: a hidden view drops its whole subtree, and a TextView with
     * text is printed without looking further down.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
