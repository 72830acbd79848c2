// Stand-in for ViewPropertyObjectAnimator (the served one needs support-library classes at run
// time): animates the width percent of a view inside a PercentRelativeLayout, from its current
// percent to the one asked for, laying the view out again at each step.
package com.bartoszlipinski.viewpropertyobjectanimator;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

public class ViewPropertyObjectAnimator {
    private static final Property<View, Float> WIDTH_PERCENT = new Property<View, Float>(Float.class, "widthPercent") {
        @Override
        public Float get(View view) {
            return info(view).widthPercent;
        }

        @Override
        public void set(View view, Float value) {
            info(view).widthPercent = value;
            view.requestLayout();
        }
    };

    private final View view;
    private float widthPercent;

    private ViewPropertyObjectAnimator(View view) {
        this.view = view;
    }

    public static ViewPropertyObjectAnimator animate(View view) {
        return new ViewPropertyObjectAnimator(view);
    }

    public ViewPropertyObjectAnimator widthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
        return this;
    }

    public ObjectAnimator get() {
        return ObjectAnimator.ofFloat(view, WIDTH_PERCENT, WIDTH_PERCENT.get(view), widthPercent);
    }

    private static PercentLayoutHelper.PercentLayoutInfo info(View view) {
        return ((PercentRelativeLayout.LayoutParams) view.getLayoutParams()).getPercentLayoutInfo();
    }
}
