/*
 * Numeric keypad laid out as a fixed grid of 4 rows by 3 columns, whose key height can be changed
 * at runtime. getHeight reports the row count times the current key height.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class DigitNumericKeyboard extends Keyboard {

    private int mNumberOfRows = 4;
    private int mNumberOfColumns = 3;

    public DigitNumericKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    public int getHeight() {
        return super.getKeyHeight() * mNumberOfRows;
    }

    public void changeKeyHeight(int height) {
        int index = 0;

        for (Keyboard.Key key : super.getKeys()) {
            key.height = height;
            // Integer division gives each key's row, so keys must be listed row by row. For
            // example, key index 7 with height 120 is in row 2, at y = 240.
            key.y = index / mNumberOfColumns * height;
            index++;
        }

        super.setKeyHeight(height);
        super.getNearestKeys(0, 0);
    }
}
