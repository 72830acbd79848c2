package digit.android.app.base.util;

import java.util.Set;

public class Sets {
    /**
     * True when the set holds the string in any letter case ("login" matches "Login").
     */
    public static boolean containsLowerCaseString(Set<String> set, String string) {
        for (String element : set) {
            if (string.equalsIgnoreCase(element)) {
                return true;
            }
        }
        return false;
    }
}
