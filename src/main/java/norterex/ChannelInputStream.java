/*
 * Turns a non-blocking byte channel into a blocking InputStream that reads one byte at a time.
 * While the channel has nothing ready it polls every 50 ms, and it returns -1 once the channel
 * reports end of stream.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

final class ChannelInputStream extends InputStream {
	@Override
	public int read () throws IOException {
		int read;
		for (;;) {
			read = channel.read(buffer);
			if (read < 0) {
				return -1;
			} else if (read == 0) {
				ThreadUtils.sleepSeconds(0.05);
			} else {
				break;
			}
		}

		buffer.flip();
		Assertions.check(buffer.hasRemaining());
		// Masking with 0xff turns the signed byte into 0..255, so a 0xFF byte gives 255 and is not
		// mistaken for the -1 end-of-stream value.
		int result = buffer.get() & 0xff;
		buffer.clear();

		return result;
	}


	ChannelInputStream (ReadableByteChannel channel) {
		this.channel = channel;
	}

	// ---

	final ReadableByteChannel channel;
	private final ByteBuffer buffer = ByteBuffer.allocate(1);
}
