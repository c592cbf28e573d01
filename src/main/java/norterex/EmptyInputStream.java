package norterex;

import java.io.InputStream;

/**
 * An input stream without any bytes, e.g. as the standard input of a process that reads none.
 */
public final class EmptyInputStream extends InputStream {
    public static final EmptyInputStream INSTANCE = new EmptyInputStream();

    private EmptyInputStream() {
    }

    @Override
    public int read() {
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return len == 0 ? 0 : -1;
    }

    @Override
    public int available() {
        return 0;
    }
}
