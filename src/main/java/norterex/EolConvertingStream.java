/*
 * Wraps an input stream so that reads return its bytes with line endings translated by SVNKit's
 * translator stream. Every read and close is passed straight to that translator.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.internal.wc.admin.SVNTranslatorInputStream;

public class EolConvertingStream extends InputStream {
    private final SVNTranslatorInputStream translator;

    public EolConvertingStream(final InputStream in, EolStyle eolStyle) {
        // LF selects LF bytes; any other style, null included, selects CRLF bytes, and no keyword
        // map is given.
        translator = new SVNTranslatorInputStream(in, (eolStyle == EolStyle.LF
                ? SVNProperty.EOL_LF_BYTES
                : SVNProperty.EOL_CRLF_BYTES), true, null, true);
    }

    @Override
    public int read() throws IOException {
        return translator.read();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return translator.read(buf);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        return translator.read(buf, offset, len);
    }

    @Override
    public void close() throws IOException {
        translator.close();
    }
}
