/*
 * Presents any DateFormat as a SimpleDateFormat: format and parse go to the wrapped instance under
 * this object's lock, so concurrent callers are serialized.
 */
package norterex;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

class DelegatingDateFormat extends SimpleDateFormat {
    private final DateFormat delegate;

    public DelegatingDateFormat(DateFormat delegate) {
        this.delegate = delegate;
    }

    public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return this.delegate.format(date, toAppendTo, pos);
    }

    public synchronized Date parse(String text, ParsePosition pos) {
        return this.delegate.parse(text, pos);
    }
}
