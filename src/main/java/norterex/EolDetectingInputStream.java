/*
 * InputStream wrapper that passes every byte it returns to a LineEndingDetector2, so the
 * line-ending answers cover only the bytes read so far.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public class EolDetectingInputStream extends InputStream {

    private final InputStream in;

    private final LineEndingDetector2 detector;

    public EolDetectingInputStream(InputStream in) {
        this.in = in;
        this.detector = new LineEndingDetector2();
    }

    @Override
    public int read() throws IOException {
        byte[] bytes = new byte[1];
        // The single-byte read goes through the array read so the byte is counted too; masking
        // keeps values 128 to 255 non-negative.
        return read(bytes, 0, bytes.length) > 0 ? bytes[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int result = in.read(bytes, off, len);
        if (result > 0) {
            detector.update(bytes, off, result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public boolean hasAnyEol() {
        return detector.hasAnyEol();
    }

    public boolean isMixed() {
        return detector.isMixed();
    }

    public EolStyle getEolStats() {
        return detector.detectEol();
    }
}
