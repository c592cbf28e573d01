/*
 * Opens a Reader over an InputStreamSource; implementations must not return null and may fail with
 * IOException.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

public interface ReaderFactory {
  @NotNull
  Reader createReader(@NotNull InputStreamSource in) throws IOException;
}
