/*
 * Holds one message as a type byte plus a payload. The payload can be decoded as ASCII text, as a
 * key:value property list or as a 4-byte integer.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Packet
{
	public final byte type;
	private final byte[] data;

	public Packet(byte type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		// Writes the type character, the payload length and the text on separate lines; for
		// example, type 'o' with payload "hi" gives o, 2, hi.
		result.append((char) type);
		result.append('\n');
		result.append(data.length);
		result.append('\n');
		result.append(asString());
		return result.toString();
	}

	/**
	 * Reads the packet as a textual property list with key:value entries.
	 *
	 * @return set of properties
	 * @throws IOException a line has no colon or a key occurs twice
	 */
	public Map parseProperties() throws IOException
	{
		String content = asString();
		Map properties = new HashMap();
		for (String line : (Iterable<String>) TextUtils.tokenize(content, "\n")) {
			int colon = line.indexOf(':');
			if (colon < 0)
				throw new IOException("no colon found in line " + line);
			// Only the first colon splits the line, so "a: b:c" gives key "a" and value "b:c"; the
			// value is trimmed but the key is not.
			String key = line.substring(0, colon);
			String value = line.substring(colon + 1).trim();
			String old = (String) properties.put(key, value);
			if (old != null)
				throw new IOException("duplicate entry for key " + key + ":\n" + old + "\nand " + value);
		}
		return properties;
	}

	public int asInt() throws IOException {
		if (data.length != 4)
			throw new IOException();
		// Decodes big-endian. The first byte keeps its sign while the others are masked to 0–255,
		// so the bytes FF FF FF FE give -2. Any other payload length throws an IOException with no
		// message.
		return (data[0]) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
	}

	public void writeTo(@NotNull OutputStream stream) throws IOException
	{
		stream.write(data);
	}

	private String asString()
	{
		// Bytes above 127 are not valid US-ASCII and decode to the replacement character.
		return new String(data, StandardCharsets.US_ASCII);
	}

	int size()
	{
		return data.length;
	}
}
