package digit.android.app.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Views {
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives every text view in the tree the app's sans-serif face, keeping each one's bold or
     * italic style, and returns the root.
     */
    public static View setAppDefaultTypeface(View root) {
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            Typeface current = textView.getTypeface();
            textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, current == null ? Typeface.NORMAL : current.getStyle()));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAppDefaultTypeface(group.getChildAt(i));
            }
        }
        return root;
    }
}
