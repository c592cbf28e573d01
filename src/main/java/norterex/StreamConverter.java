/*
 * Converts content streams: applyFilter yields a LoadResult or null, and openFilteredStream wraps
 * the original bytes for an EOL value and attributes.
 */
package norterex;

import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StreamConverter {
  @Nullable
  LoadResult applyFilter(@NotNull String s, @NotNull List list, @NotNull InputStream is, @NotNull String streamEncoding, long offset);

  InputStream openFilteredStream(String eolValue, List attributes, @NotNull byte[] originalBytes);
}
