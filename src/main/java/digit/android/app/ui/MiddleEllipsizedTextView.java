/*
 * Extends a Roboto text view with a way to rebuild its text line by line and shorten only the
 * final line in its middle. getEllipsisedText measures with the view's own paint, width and
 * current line count, so its result reflects the view only after layout.
 */
package digit.android.app.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.devspark.robototextview.widget.RobotoTextView;

public class MiddleEllipsizedTextView extends RobotoTextView {
    public MiddleEllipsizedTextView(Context context) {
        super(context);
    }

    public MiddleEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each line but the last takes as many characters as breakText fits in the width, cut back to
     * a newline or space. For example, with room for 10 characters and 2 lines, "hello world
     * again" yields "hello " and then a middle-ellipsized "world again".
     */
    public String getEllipsisedText() {
        final String oText = getText().toString();
        final int maxLines = getLineCount();
        final int width = getWidth();
        final int strLen = oText.length();
        final TextUtils.TruncateAt location = TextUtils.TruncateAt.MIDDLE;

        TextPaint p = getPaint();
        StringBuffer sb = new StringBuffer();
        int startPos = 0;
        for (int i = 0; i < maxLines - 1; i++) {
            int breakPos = p.breakText(oText, startPos, strLen, true, width, null);
            // The rest fits in one line, so it is appended whole and the loop stops.
            if (breakPos >= strLen - startPos) {
                sb.append(oText.substring(startPos));
                break;
            }
            final int endPos = startPos + breakPos;
            // A newline before the break point ends the line there, and the newline is kept in the
            // output.
            int lastSpace = oText.indexOf('\n', startPos);
            if (lastSpace >= 0 && lastSpace < endPos) {
                sb.append(oText.substring(startPos, lastSpace + 1));
            } else {
                // Without a newline the line ends after the last space before the break point;
                // with no space either, the word is split at the break point.
                lastSpace = oText.lastIndexOf(' ', endPos - 1);
                if (lastSpace >= startPos) {
                    sb.append(oText.substring(startPos, lastSpace + 1));
                } else {
                    sb.append(oText.substring(startPos, endPos));
                    startPos = endPos;
                    continue;
                }
            }
            startPos = lastSpace + 1;
        }
        // Whatever remains becomes the last line, shortened in the middle to fit the width.
        if (startPos < strLen) { // Leftovers for last line
            sb.append(TextUtils.ellipsize(oText.subSequence(startPos, strLen), p, width, location));
        }

        return sb.toString();
    }
}
