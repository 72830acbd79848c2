/*
 * Null-safe emptiness checks for strings.
 */
package digit.android.app.base.util;

public class Strings {
    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String s) {
        // Whitespace counts as content: " " is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
