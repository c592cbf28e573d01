/*
 * Formats a record as a single entry. The entry is the prefix, the log context, the date and time
 * in parentheses, the thread name in brackets, the level, the logger name right-aligned in 20
 * columns, " - ", the message, any stack trace, and finally the system line separator.
 */
package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogRecordFormatter extends Formatter {
    /**
     * The Date and SimpleDateFormat are reused for every record; format is synchronized so that
     * concurrent calls do not share them at the same time.
     */
    private final Date date = new Date();
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final String prefix;

    public LogRecordFormatter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public synchronized String format(LogRecord record) {
        date.setTime(record.getMillis());
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        LogContextFormat.append(LoggerFactory.getContext(), false, sb);
        sb.append(" (");
        sb.append(dateFormat.format(date));
        sb.append(") [");
        // The name of the thread running format, not a value read from the record.
        sb.append(Thread.currentThread().getName());
        sb.append("] ");
        sb.append(record.getLevel().getName());
        sb.append(" ");
        appendPadded(record.getLoggerName(), 20, sb);
        sb.append(" - ");
        // The raw message is used; no parameters are substituted into it.
        sb.append(record.getMessage());
        Throwable t = record.getThrown();
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Starts the stack trace on the line after the message.
            pw.println();
            t.printStackTrace(pw);
            pw.close();
            sb.append(sw.toString());
        }
        sb.append(SystemProps.lineSeparator);
        return sb.toString();
    }

    // Right-aligns the text in a column of the given width.
    private void appendPadded(String s, int target, StringBuilder sb) {
        s = TextUtils.nullToEmpty(s);
        int l = s.length();
        // For example, "app" (3 characters) gets 17 spaces first; names of 20 or more characters
        // are appended without padding or truncation.
        for (int i = l; i < target; i++) {
            sb.append(' ');
        }
        sb.append(s);
    }
}
