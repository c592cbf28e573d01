/*
 * java.util.logging handler that prints formatted records to the console, choosing stdout or
 * stderr by the record's level.
 */
package norterex;

import java.io.PrintStream;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class ConsoleLogHandler extends Handler {
    public ConsoleLogHandler() {
        super();
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) return;
        String msg;
        try {
            // A formatter must be set; any formatting failure, including a missing formatter, goes
            // to the ErrorManager and the record is dropped.
            msg = getFormatter().format(record);
        } catch (Exception e) {
            reportError(null, e, ErrorManager.FORMAT_FAILURE);
            return;
        }
        // Levels above INFO go to stderr.
        PrintStream out = record.getLevel().intValue() > Level.INFO.intValue() ? System.err : System.out;
        // print rather than println, because line endings come from the formatter.
        out.print(msg);
    }

    @Override
    public void flush() {
        System.out.flush();
        System.err.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
