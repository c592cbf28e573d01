package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

/**
 * Collects written content in memory and moves it to a temporary file once it grows past a limit;
 * the content is read back as bytes while in memory, else as a stream. discard frees the buffer
 * and deletes the file.
 */
public class ContentBuffer extends OutputStream {
    private static final int MEMORY_LIMIT = 1024 * 1024;

    private ByteArrayOutputStream memory = new ByteArrayOutputStream();
    private File file;
    private OutputStream fileStream;
    private long size;

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(@NotNull byte[] bytes, int offset, int length) throws IOException {
        if (memory != null && memory.size() + length > MEMORY_LIMIT) {
            file = FileUtils3.createTempFile();
            fileStream = new FileOutputStream(file);
            memory.writeTo(fileStream);
            memory = null;
        }
        if (memory != null) {
            memory.write(bytes, offset, length);
        } else {
            fileStream.write(bytes, offset, length);
        }
        size += length;
    }

    @Override
    public void flush() throws IOException {
        if (fileStream != null) {
            fileStream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (fileStream != null) {
            fileStream.close();
        }
    }

    public long getSize() {
        return size;
    }

    public boolean isInMemory() {
        return memory != null;
    }

    /**
     * The content; only while it is held in memory.
     */
    @NotNull
    public byte[] getBytes() {
        Assertions.check(memory != null);
        return memory.toByteArray();
    }

    /**
     * Reads the content back; with disposeOnClose, closing the stream discards the buffer.
     */
    @NotNull
    @SneakyThrows
    public InputStream openStream(boolean disposeOnClose) {
        close();
        InputStream stream = memory != null ? new ByteArrayInputStream(memory.toByteArray()) : new FileInputStream(file);
        if (!disposeOnClose) {
            return stream;
        }
        return new FilterInputStream(stream) {
            @Override
            public void close() throws IOException {
                super.close();
                discard();
            }
        };
    }

    public void discard() {
        FileUtils3.closeQuietly(fileStream);
        fileStream = null;
        if (file != null) {
            file.delete();
            file = null;
        }
        memory = new ByteArrayOutputStream();
        size = 0;
    }
}
