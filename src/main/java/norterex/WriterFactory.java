/*
 * Creates a character Writer that writes to the given byte stream; creation may fail with an
 * IOException.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public interface WriterFactory {

	@NotNull Writer createWriter(@NotNull OutputStream out) throws IOException;

}
