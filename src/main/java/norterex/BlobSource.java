/*
 * Supplies a file's content reader together with its filter type and conversion flag.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface BlobSource {
  @Nullable
  SizedContentSource openReader(@Nullable Logger2 debugLogger);

  TriState getFilterType();

  boolean needsConversion();
}
