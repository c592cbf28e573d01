/*
 * Adapts SVNKit debug logging to a print stream. Each message becomes one line holding the
 * wall-clock time, the milliseconds since the base time, and the thread name with its identity
 * hash. Any Basic authorization value in the message is masked first. A null stream makes every
 * log call a no-op, and the stream factories then return null.
 */
package norterex;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

public class TimestampedDebugLog extends SVNDebugLogAdapter {
    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final PrintStream myLog;
    private final long myBaseTime;

    public TimestampedDebugLog(PrintStream log, long baseTime) {
        myLog = log;
        myBaseTime = baseTime;
    }

    public void log(SVNLogType logType, Throwable th, Level level) {
        // A throwable without a message logs the text null, followed by its stack trace.
        writeLine(th.getMessage(), th);
    }

    public void log(SVNLogType logType, String message, Level level) {
        writeLine(message, null);
    }

    public void log(SVNLogType logType, String message, byte[] data) {
        if (myLog == null)
            return;
        // Data is decoded with the platform default charset, and CR and LF become spaces, so the
        // dump stays on one line.
        writeLine(message + ": '" + (new String(data).replace('\n', ' ').replace('\r', ' ')) + "'", null);
    }

    @Override
    @Nullable
    public OutputStream createInputLogStream() {
        if (myLog != null)
            return super.createInputLogStream();
        return null;
    }

    @Override
    @Nullable
    public OutputStream createOutputLogStream() {
        if (myLog != null)
            return super.createOutputLogStream();
        return null;
    }

    public void writeLine(String line, Throwable th) {
        if (myLog == null)
            return;
        line = maskCredentials(line);
        long now = System.currentTimeMillis();
        // The elapsed time is left-padded with spaces to nine characters: 1234 becomes five spaces
        // then 1234. Longer values are kept whole.
        String deltaPart = padAt(String.valueOf(now - myBaseTime), 9, 0, ' ');
        myLog.println(TIMESTAMP_FORMAT.format(new Date(now)) + ' ' + deltaPart + " [" + Thread.currentThread().getName() + identityTag(Thread.currentThread()) + "] " + line);
        if (th != null)
            th.printStackTrace(myLog);
        myLog.flush();
    }

    /**
     * Looks for the first "authorization:" in any case. If the trimmed text after it starts with
     * "basic", every character after "basic" and its spaces, up to the next space or line end,
     * becomes X. For example, "Authorization: Basic abc123 x" becomes "Authorization: Basic XXXXXX
     * x". Other schemes, an empty value and null lines are returned unchanged.
     */
    private static String maskCredentials(String thisLine) {
        String thisLineLowercase;
        String what = "authorization:";
        String marker = "basic";
        int pos;

        thisLineLowercase = thisLine != null ? thisLine.toLowerCase() : "";
        pos = thisLineLowercase.contains(what) ? thisLineLowercase.indexOf(what) : -1;
        if (pos == -1)
            return thisLine;

        pos += what.length();
        if (!thisLineLowercase.substring(pos).trim().startsWith(marker))
            return thisLine;

        pos = thisLineLowercase.indexOf(marker, pos) + marker.length();
        while (pos < thisLineLowercase.length() && thisLineLowercase.charAt(pos) == ' ')
            pos++;
        if (pos == thisLineLowercase.length())
            return thisLine;

        // the credentials run up to the next space or to the end of the line
        int spacePos = thisLineLowercase.indexOf(' ', pos);
        int blockEnd = (spacePos != -1 ? spacePos : thisLineLowercase.length()) - 1;
        String newLine = thisLine.substring(0, pos) +
                padRight("", blockEnd - pos + 1, 'X') +
                thisLine.substring(blockEnd + 1);

        return newLine;
    }

    private static String padRight(String s, int n, char c) {
        if (s.length() == n)
            return s;
        StringBuffer sb = new StringBuffer(n);
        sb.append(s);
        return padRight(sb, n, c).toString();
    }

    private static String padAt(String s, int n, int i, char c) {
        if (s.length() == n)
            return s;
        StringBuffer sb = new StringBuffer(n);
        sb.append(s);
        return padAt(sb, n, i, c).toString();
    }

    private static StringBuffer padRight(StringBuffer sb, int n, char c) {
        return padAt(sb, n, -1, c);
    }

    /**
     * A negative or past-the-end index appends the fill; otherwise the fill is inserted at that
     * index, pushing existing text right. Text already n long or longer is left as is.
     */
    private static StringBuffer padAt(StringBuffer sb, int n, int at, char c) {
        sb.ensureCapacity(n);
        if (at < 0 || at >= sb.length())
            while (sb.length() < n)
                sb.append(c);
        else
            while (sb.length() < n)
                sb.insert(at, c);
        return sb;
    }

    private static String identityTag(Object object) {
        // The identity hash tells apart threads that share a name.
        return "@" + Integer.toHexString(System.identityHashCode(object)).toUpperCase();
    }
}
