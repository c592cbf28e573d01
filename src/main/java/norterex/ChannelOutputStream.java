package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

/**
 * Stream over a channel that may be non-blocking: a write returns only when all bytes were
 * taken, polling every 0.05 s while the channel takes none. Closing the stream leaves the channel
 * open.
 */
public final class ChannelOutputStream extends OutputStream {
    @NotNull
    private final WritableByteChannel channel;

    public ChannelOutputStream(@NotNull WritableByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        while (buffer.hasRemaining()) {
            if (channel.write(buffer) == 0) {
                ThreadUtils.sleepSeconds(0.05);
            }
        }
    }
}
