// Stand-in for RobotoTextView (not served here): a TextView. The app sets its own typeface on
// every text view (base.util.Views), so no Roboto face is loaded here.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
