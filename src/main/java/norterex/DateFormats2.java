/*
 * Read access to the time, date and combined date-time formats.
 */
package norterex;

import java.text.DateFormat;

public interface DateFormats2 {
    DateFormat getTimeFormat();
    DateFormat getDateFormat();
    DateFormat getDateTimeFormat();
}
