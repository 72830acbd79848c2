package digit.android.app.base.util;

import android.content.Context;
import android.util.TypedValue;

public class Views {
    public static float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
