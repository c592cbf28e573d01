/*
 * Builds a FileBlobSource for a path under a root directory, skipping files above a size limit.
 * The HierarchicalRules given to create serve as the attribute source, and they reach each source
 * only when useAttributes is set.
 */
package norterex;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileBlobSourceFactory {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.core.status");
  private final PathAttributesSource attributeSource;
  private final CleanFilterFactory filterRegistry;
  private final File root;
  /**
   * Files longer than this many bytes get no source.
   */
  private final long maxFileSize;
  private final boolean useAttributes;

  public static FileBlobSourceFactory create(@NotNull File root, @NotNull HierarchicalRules rules, long maxFileSize, boolean useAttributes, CleanFilterFactory filterRegistry) {
    return new FileBlobSourceFactory(rules, filterRegistry, root, maxFileSize, useAttributes);
  }

  @NotNull
  public static BlobSource createReader(@NotNull UnixPath key, @Nullable Path file, @Nullable PathAttributesSource attributeSource, CleanFilterFactory filterRegistry) {
    FileBlobSource source = new FileBlobSource(file, key, filterRegistry, attributeSource);
    if (source == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return source;
    }
  }

  private FileBlobSourceFactory(PathAttributesSource attributeSource,
                         CleanFilterFactory filterRegistry, File root, long maxFileSize, boolean useAttributes) {
    this.attributeSource = attributeSource;
    this.filterRegistry = filterRegistry;
    this.root = root;
    this.maxFileSize = maxFileSize;
    this.useAttributes = useAttributes;
  }

  @Nullable
  public BlobSource getReader(@NotNull UnixPath key) {
    // File.length() returns 0 for a missing file, so missing paths pass the limit and get a source
    // whose openReader returns null.
    File file = new File(this.root, key.withoutLeadingSlash());
    long length = file.length();
    if (length > this.maxFileSize) {
      return null;
    } else {
      try {
        // Paths the file system cannot represent fail in toPath; the error is logged and no source
        // is returned.
        return createReader(key, file.toPath(), this.useAttributes ? this.attributeSource : null, this.filterRegistry);
      } catch (InvalidPathException ex) {
        log.error(ex.getMessage());
        return null;
      }
    }
  }
}
