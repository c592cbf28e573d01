/*
 * Passes every write through to the wrapped stream after logging a debug line with the label and a
 * two-characters-per-byte preview of the bytes. It also logs a start line when constructed and a
 * stop line on close.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream that logs data written to it and passes them to the wrapped
 * stream.
 */
public class DumpOutputStream extends OutputStream {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();
    private final OutputStream out;
    private final String label;
    private final LogSink trace;

    public DumpOutputStream(OutputStream out, String label, long revision, LogSink trace) {
        this.out = out;
        this.label = label;
        this.trace = trace;
        trace.debug("Start dumping " + label + " near r" + revision);
    }

    @Override
    public void write(int b) throws IOException {
        // Single bytes go through the array path, so every write is logged the same way.
        write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The preview is logged before the write, so it appears even if the wrapped stream then
        // throws.
        trace.debug("Dumping " + label + ": " + hexPreview(b, off, len));
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        trace.debug("Stop dumping " + label);
        out.close();
    }

    private static String hexPreview(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            byte bt = b[i + off];
            // Each byte yields two characters, so the preview is twice len long. NUL, CR, LF and
            // '$' show as hex, e.g. LF (10) as "0a" and '$' as "24". Any other byte shows as "..".
            sb.append(isPrintable(bt) ? ".." : toHexPair(bt));
        }
        return sb.toString();
    }

    private static boolean isPrintable(byte bt) {
        return bt != 0 && bt != 13 && bt != 10 && bt != '$';
    }

    private static String toHexPair(int value) {
        char[] buf = new char[2];
        // Only those four bytes reach here, and all are non-negative, so value >> 4 stays within
        // 0..15.
        buf[0] = DIGITS[value >> 4];
        buf[1] = DIGITS[value & 0xf];
        return new String(buf);
    }
}
