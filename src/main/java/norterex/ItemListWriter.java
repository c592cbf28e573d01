/*
 * Writes a line list with the separator between lines but not after the last, so an empty list
 * writes nothing.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public final class ItemListWriter {
	public static void writeItems(@NotNull LineList lines, @NotNull Writer writer, @NotNull LineSeparator separator)
			throws IOException {
		int length= lines.size();
		for (int i= 0; i < length; i++) {
			writer.write(lines.getLine(i));
			if (i < length - 1) {
				separator.writeTo(writer);
			}
		}
	}
}
