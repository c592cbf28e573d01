package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * getFilterType is null when unset, TRUE or FALSE when the text attribute is set explicitly.
 */
public interface BlobSource {
  @Nullable
  ContentSource2 openReader(@Nullable Logger2 debugLogger);

  TriState getFilterType();

  boolean needsConversion();
}
