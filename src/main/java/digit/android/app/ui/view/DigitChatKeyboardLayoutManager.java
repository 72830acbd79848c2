/*
 * Holds, for the whole process, the sizes the chat screen needs to lay out its custom keypad: the
 * visible height while the soft keyboard is up, the keyboard's height, the status bar height, and
 * the measured heights of an example title and button. storeKeyboardLayoutHeights measures the
 * keyboard heights and saves them to Prefs. The getters fall back to Prefs while the in-memory
 * value is still 0, so the sizes are available after a restart.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;

/**
 * Keeps track of chat custom keyboard height, keyboard layout height and status bar height
 * to lay out example titles and buttons
 */
public class DigitChatKeyboardLayoutManager {

    /**
     * 0 means not yet known; the matching getter then reads Prefs.
     */
    private int heightForViewWhenSoftKeyboardIsShown = 0;
    private int heightForDigitCustomKeyboard = 0;
    private int statusBarHeightDp = 0;
    private float statusBarHeightPx = 0;

    private static DigitChatKeyboardLayoutManager mInstance;

    public static DigitChatKeyboardLayoutManager getInstance() {
        if (mInstance == null) {
            mInstance = new DigitChatKeyboardLayoutManager();
        }

        return mInstance;
    }

    /**
     * Call this while the soft keyboard is open, so the visible frame ends above it. Example:
     * screen height 1920 and frame bottom 1100 give a padding of 820, which becomes the custom
     * keyboard height; with frame top 63 the view height is 1037. A padding of 100 px or less is
     * ignored and keeps the earlier values.
     */
    public void storeKeyboardLayoutHeights(View rootView, Display display) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        Point screenSize = new Point();
        display.getSize(screenSize);

        int screenHeight = screenSize.y;

        if (r.bottom != screenHeight) {
            final int padding = screenHeight - r.bottom;
            if (padding > 100) {
                heightForViewWhenSoftKeyboardIsShown = r.bottom - r.top;
                heightForDigitCustomKeyboard = padding;

                Prefs.put(R.string.CHAT_LAYOUT_HEIGHT, heightForViewWhenSoftKeyboardIsShown);
                Prefs.put(R.string.CUSTOM_KEYBOARD_HEIGHT, heightForDigitCustomKeyboard);
            }
        }
    }

    public int getHeightForViewWhenSoftKeyboardIsShown(){
        // If Prefs also yields 0, the field stays 0 and the next call reads Prefs again.
        if (heightForViewWhenSoftKeyboardIsShown == 0){
            heightForViewWhenSoftKeyboardIsShown = Prefs.getInt(R.string.CHAT_LAYOUT_HEIGHT);
        }
        return heightForViewWhenSoftKeyboardIsShown;
    }

    public int getHeightForDigitCustomKeyboard(){
        if (heightForDigitCustomKeyboard == 0){
            heightForDigitCustomKeyboard = Prefs.getInt(R.string.CUSTOM_KEYBOARD_HEIGHT);
        }
        return heightForDigitCustomKeyboard;
    }

    /**
     * Returns {titleHeight, buttonHeight} in pixels. Both come from throwaway views themed like
     * the chat example title and button, measured with UNSPECIFIED specs so that each reports its
     * natural size. The title is measured without any text.
     */
    public int[] calcHeightForChatBubbles(Context context) {
        Resources resources = context.getResources();

        // measure heights of text view and button to determine line height and reserve space
        ContextThemeWrapper titleWrapContext = new ContextThemeWrapper(context, R.style.chatExampleTitle);
        TextView exampleTitle = new TextView(titleWrapContext, null, 0);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.topMargin = l.bottomMargin = resources.getDimensionPixelSize(R.dimen.customKeypadTitleMargin);
        l.rightMargin = l.leftMargin = resources.getDimensionPixelSize(R.dimen.exampleTitleMargin);
        exampleTitle.setLayoutParams(l);
        exampleTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int titleHeight = exampleTitle.getMeasuredHeight();

        // measure button
        ContextThemeWrapper exampleItemContext = new ContextThemeWrapper(context, R.style.chatExampleButton);
        AppCompatButton exampleButton = new AppCompatButton(exampleItemContext, null, 0);
        l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.bottomMargin = resources.getDimensionPixelSize(R.dimen.customKeypadMargin);
        l.leftMargin = resources.getDimensionPixelSize(R.dimen.exampleButtonHMargin);
        exampleButton.setLayoutParams(l);
        exampleButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.chatExampleRowLayout);
        LinearLayout exampleRow = new LinearLayout(themeWrapper, null, 0);
        exampleRow.setLayoutParams(l);
        String buttonTitle = "Savings";
        exampleButton.setText(buttonTitle);
        exampleRow.addView(exampleButton);

        // This reads the size from the measure call made above. Setting text and adding the button
        // to the row afterwards do not measure it again.
        int buttonHeight = exampleButton.getMeasuredHeight();

        return new int[]{titleHeight, buttonHeight};
    }

    public int getStatusBarHeightDp(Context context) {
        // Reads the system dimension "status_bar_height", in dp, and caches it. A non-fatal
        // event is logged when the dimension is missing.
        if (statusBarHeightDp == 0) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                // getDimension returns pixels and dividing by density gives dp; for example, 72 px
                // at density 3.0 gives 24 dp.
                statusBarHeightDp = Math.round(context.getResources().getDimension(id)
                        / context.getResources().getDisplayMetrics().density);
            } else {
                DigitAnalytics.getInstance().logNonFatal("Issue finding toolbar height - falling back to default toolbar height");
                // The 24 dp value is cached like a found one, so the non-fatal event is logged
                // only once per process.
                statusBarHeightDp = 24;
            }

        }

        return statusBarHeightDp;
    }

    public float getStatusBarHeightPx(Context context) {
        if (statusBarHeightPx == 0){
            // Cached after the first nonzero result. It starts from the rounded dp value, so it
            // may differ slightly from the raw system dimension.
            statusBarHeightPx = Views.dp2px(context, getStatusBarHeightDp(context));
        }
        return statusBarHeightPx;
    }
}
