// Stand-in for androidx.percentlayout's PercentLayoutHelper (not served here): the percent a
// child asks for (app:layout_widthPercent, declared in res/values/attrs_percent.xml), and the
// measuring step that turns it into the child's width.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import digit.android.app.R;

public class PercentLayoutHelper {
    public static class PercentLayoutInfo {
        /** Fraction of the parent's width (0.85 for "85%"); below 0 means none. */
        public float widthPercent = -1f;
    }

    /** Null when the child's XML names no percent, as in the real library. */
    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.layout_widthPercent});
        try {
            float widthPercent = array.getFraction(0, 1, 1, -1f);
            if (widthPercent < 0) {
                return null;
            }
            PercentLayoutInfo info = new PercentLayoutInfo();
            info.widthPercent = widthPercent;
            return info;
        } finally {
            array.recycle();
        }
    }

    /** Sets each percent child's width from the width the parent is offered. */
    static void adjustChildren(ViewGroup host, int widthMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec)
                - host.getPaddingLeft() - host.getPaddingRight();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentRelativeLayout.LayoutParams) {
                PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) params).getPercentLayoutInfo();
                if (info != null && info.widthPercent >= 0) {
                    params.width = Math.round(widthHint * info.widthPercent);
                }
            }
        }
    }
}
