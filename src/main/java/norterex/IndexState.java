/*
 * Holds the merged lines together with a writer factory and a line separator, and turns them into
 * bytes for the index. The constructor tests once whether the factory's encoding writes CR LF
 * without zero bytes. ConflictFileWriter reads that flag before it rejects mixed endings or
 * inserts CR bytes.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public final class IndexState {
    @NotNull
    private final LineList lines;
    @NotNull
    private final WriterFactory writerFactory;
    @NotNull
    private final LineSeparator config;
    /**
     * True only when encoding CR LF gave no zero byte and no IOException. UTF-8 gives the bytes 0D
     * 0A, so the flag is true; UTF-16LE gives 0D 00 0A 00, so it is false.
     */
    final boolean lineEndingsUniform;

    public IndexState(@NotNull LineList lines, @NotNull WriterFactory writerFactory, @NotNull LineSeparator config) {
        if (lines == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (writerFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.lines = lines;
            this.writerFactory = writerFactory;
            this.config = config;
            boolean uniform = true;

            // An encoding that writes zero bytes for CR LF cannot be converted byte by byte.
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Writer writer = writerFactory.createWriter(stream);
                writer.write("\r\n");
                writer.flush();
                byte[] bytes = stream.toByteArray();

                for (byte value : bytes) {
                    if (value == 0) {
                        uniform = false;
                        break;
                    }
                }
            } catch (IOException ex) {
                // A writer that cannot be created or written to is treated as not uniform, which
                // turns off byte-wise CRLF conversion later.
                uniform = false;
            }

            this.lineEndingsUniform = uniform;
        }
    }

    /**
     * Each call builds a new buffered writer over a new buffer, so repeated calls encode the same
     * lines again independently.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Writer writer = new BufferedWriter(this.writerFactory.createWriter(stream));
        Throwable t = null;

        try {
            // The lines are written with the configured separator.
            ItemListWriter.writeItems(this.lines, writer, this.config);
        } catch (Throwable ex) {
            t = ex;
            throw ex;
        } finally {
            if (writer != null) {
                // A close error is added as suppressed if writing already failed; otherwise it is
                // thrown.
                if (t != null) {
                    try {
                        writer.close();
                    } catch (Throwable closeEx) {
                        t.addSuppressed(closeEx);
                    }
                } else {
                    writer.close();
                }
            }

        }

        // The bytes are read only after the writer is closed, so buffered characters have reached
        // the stream.
        return stream.toByteArray();
    }
}
