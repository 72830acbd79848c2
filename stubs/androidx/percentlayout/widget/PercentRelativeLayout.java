// Stand-in: androidx.percentlayout's PercentRelativeLayout (not served here). Only the
// (Context, AttributeSet) constructor that ProfileHeader calls; children without percent
// attributes are laid out as in a RelativeLayout, as the real class does.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
