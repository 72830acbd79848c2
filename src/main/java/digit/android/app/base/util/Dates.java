/*
 * Turns epoch milliseconds into display text.
 */
package digit.android.app.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dates {
    /**
     * A full date with an ordinal day, from epoch milliseconds: "May 1st, 2016".
     */
    public static String fullWithOrdinal(Long millis) {
        Date date = new Date(millis);
        // Calendar and both formatters use the default time zone, so the day chosen for the suffix
        // matches the day printed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String suffix;
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. For example, 22 gives "nd",
        // 21 gives "st" and 13 gives "th".
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else if (day % 10 == 1) {
            suffix = "st";
        } else if (day % 10 == 2) {
            suffix = "nd";
        } else if (day % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        // The output is built around the suffix: "May 1" + "st" + ", 2016".
        return new SimpleDateFormat("MMMM d", Locale.US).format(date) + suffix
                + new SimpleDateFormat(", yyyy", Locale.US).format(date);
    }
}
