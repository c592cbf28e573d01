package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link InputStreamSource} over bytes held in memory, from a given offset to the end.
 */
public final class ByteArrayInputSource implements InputStreamSource {

	@NotNull private final byte[] data;
	private final int offset;

	public ByteArrayInputSource(@NotNull byte[] data) {
		this(data, 0);
	}

	public ByteArrayInputSource(@NotNull byte[] data, int offset) {
		if (offset < 0 || offset > data.length) {
			throw new IllegalArgumentException("offset " + offset + " outside 0.." + data.length);
		}
		this.data = data;
		this.offset = offset;
	}

	@Override
	@NotNull
	public InputStream createStream() {
		return new ByteArrayInputStream(data, offset, data.length - offset);
	}

	@Override
	public String toString() {
		return "<" + (data.length - offset) + " bytes>";
	}
}
