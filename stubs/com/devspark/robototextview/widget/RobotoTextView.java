// Stand-in: RobotoTextView (not served here), a TextView in the Roboto typeface. DigitToolbar only
// sets its text and visibility; the (Context, AttributeSet) constructor lets layouts inflate it.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
