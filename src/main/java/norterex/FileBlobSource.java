/*
 * Reads a working-tree file for hashing, with settings from an attribute lookup. The attribute
 * result is fetched once and cached. Its first element is the filter type, its second a filter
 * name that makes openReader build a filtered reader through the CleanFilterFactory, and its third
 * the conversion flag.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

final class FileBlobSource implements BlobSource {
  final Path file;
  final UnixPath path;
  final CleanFilterFactory filterRegistry;
  final PathAttributesSource attributeSource;
  /**
   * Filled on first use and never refreshed, so later attribute changes are not seen.
   */
  private AttributeResult cachedAttributes;

  FileBlobSource(Path file, UnixPath path, CleanFilterFactory filterRegistry, PathAttributesSource attributeSource) {
    this.file = file;
    this.path = path;
    this.filterRegistry = filterRegistry;
    this.attributeSource = attributeSource;
  }

  @Override
  public SizedContentSource openReader(@Nullable Logger2 debugLogger) {
    // A null path or anything that is not a regular file gives null, which filterAndConsume treats
    // as no content.
    if (this.file != null && this.file.toFile().isFile()) {
      AttributeResult info = this.loadAttributes();
      String filter = (String) info.getSecond();
      if (debugLogger != null) {
        debugLogger.trace(this.path + ": createReader: filter=" + filter);
      }

      return (filter != null
          ? this.filterRegistry.createFilteredContentReader(this.path, this.file.toFile(), filter, debugLogger)
          : new FileContentSource(this.file.toFile()));
    } else {
      if (debugLogger != null) {
        debugLogger.trace(this.path + ": createReader: no file");
      }

      return null;
    }
  }

  @Override
  public TriState getFilterType() {
    AttributeResult attributes = this.loadAttributes();
    return (TriState) attributes.getFirst();
  }

  @Override
  public boolean needsConversion() {
    AttributeResult attributes = this.loadAttributes();
    return (Boolean) attributes.getThird();
  }

  private AttributeResult loadAttributes() {
    if (this.cachedAttributes == null) {
      if (this.attributeSource == null) {
        // Without an attribute source every setting is off: no filter type, no filter name and no
        // conversion.
        this.cachedAttributes = new AttributeResult(null, null, Boolean.FALSE);
      } else {
        this.cachedAttributes = this.attributeSource.getAttributes(this.path);
      }
    }

    return this.cachedAttributes;
  }
}
