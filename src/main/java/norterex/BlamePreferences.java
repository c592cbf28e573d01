/*
 * Holds the blame-view options as booleans plus an optional charset name, and persists them
 * through the `writeTo`/`readFrom` pair of `Persistable`. `readFrom` reads each key with the
 * current field value as its fallback, so a store missing a key keeps that field's value.
 * `getCharset` turns the stored name into a `Charset` on each call and falls back to the platform
 * default.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlamePreferences implements Persistable {
  
  private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.preferences");
  
  private boolean followRenames = true;
  
  private boolean extendLineToBlock = true;
  
  private boolean optimizeCreationOrigins = true;
  
  private boolean ignoreWhitespaceOnlyChanges = true;
  
  private boolean showLineNumbers = true;
  
  private boolean highlightBlameChanges = false;
  
  private boolean highlightOriginChanges = false;
  
  private boolean preferSimpleBlamePerspective = true;
  
  private boolean lineHistoryVisible = false;
  
  /**
   * Charset name, where null means the JVM default charset; `setEncoding` does not check it, so an
   * unsupported name only surfaces in `getCharset`.
   */
  private String encoding;
  
  public boolean isFollowRenames() {
    return followRenames;
  }
  
  public void setFollowRenames(boolean followRenames) {
    this.followRenames = followRenames;
  }
  
  public boolean isExtendLineToBlock() {
    return extendLineToBlock;
  }
  
  public void setExtendLineToBlock(boolean extendLineToBlock) {
    this.extendLineToBlock = extendLineToBlock;
  }
  
  public boolean isOptimizeCreationOrigins() {
    return optimizeCreationOrigins;
  }
  
  public void setOptimizeCreationOrigins(boolean optimizeCreationOrigins) {
    this.optimizeCreationOrigins = optimizeCreationOrigins;
  }
  
  public boolean isIgnoreWhitespaceOnlyChanges() {
    return ignoreWhitespaceOnlyChanges;
  }
  
  public void setIgnoreWhitespaceOnlyChanges(boolean ignoreWhitespaceOnlyChanges) {
    this.ignoreWhitespaceOnlyChanges = ignoreWhitespaceOnlyChanges;
  }
  
  public boolean isShowLineNumbers() {
    return showLineNumbers;
  }
  
  public void setShowLineNumbers(boolean showLineNumbers) {
    this.showLineNumbers = showLineNumbers;
  }
  
  public boolean isHighlightBlameChanges() {
    return highlightBlameChanges;
  }
  
  public void setHighlightBlameChanges(boolean highlightBlameChanges) {
    this.highlightBlameChanges = highlightBlameChanges;
  }
  
  public boolean isHighlightOriginChanges() {
    return highlightOriginChanges;
  }
  
  public void setHighlightOriginChanges(boolean highlightOriginChanges) {
    this.highlightOriginChanges = highlightOriginChanges;
  }
  
  public boolean isPreferSimpleBlamePerspective() {
    return preferSimpleBlamePerspective;
  }
  
  public void setPreferSimpleBlamePerspective(boolean preferSimpleBlamePerspective) {
    this.preferSimpleBlamePerspective = preferSimpleBlamePerspective;
  }
  
  public boolean isLineHistoryVisible() {
    return lineHistoryVisible;
  }
  
  public void setLineHistoryVisible(boolean lineHistoryVisible) {
    this.lineHistoryVisible = lineHistoryVisible;
  }
  
  @Nullable
  public String getEncoding() {
    return encoding;
  }
  
  public void setEncoding(@Nullable String encoding) {
    this.encoding = encoding;
  }
  
  /**
   * Resolves the name on every call: an `encoding` of "UTF-8" yields that charset, and null yields
   * `Charset.defaultCharset()`.
   */
  public Charset getCharset() {
    try {
      return encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
    } catch (UnsupportedCharsetException e) {
      // Clears the unsupported name so later calls and the next `writeTo` no longer carry it; the
      // error is logged and the default charset is returned instead of an exception.
      encoding = null;
      LOG.error(e.getMessage(), e);
      return Charset.defaultCharset();
    }
  }
  
  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    // Enforces the `@NotNull` contract at runtime with an `IllegalArgumentException` naming
    // argument 0.
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // These key strings must match those in `readFrom` exactly; if one side is renamed, that
    // option falls back to its in-memory value on load.
    writer.putBoolean("followRenames", followRenames);
    writer.putBoolean("extendLineToBlock", extendLineToBlock);
    writer.putBoolean("optimizeCreationOrigins", optimizeCreationOrigins);
    writer.putBoolean("ignoreWhitespaceOnlyChanges", ignoreWhitespaceOnlyChanges);
    writer.putBoolean("showLineNumbers", showLineNumbers);
    writer.putBoolean("highlightBlameChanges", highlightBlameChanges);
    writer.putBoolean("highlightOriginChanges", highlightOriginChanges);
    writer.putBoolean("preferSimpleBlamePerspective", preferSimpleBlamePerspective);
    writer.putBoolean("lineHistoryVisible", lineHistoryVisible);
    // A null encoding is handed to the writer as is.
    writer.putString("encoding", encoding);
  }
  
  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Each field's current value is the default, so on a store with no keys, `followRenames` stays
    // true and `highlightBlameChanges` stays false.
    followRenames = reader.getBoolean("followRenames", followRenames);
    extendLineToBlock = reader.getBoolean("extendLineToBlock", extendLineToBlock);
    optimizeCreationOrigins = reader.getBoolean("optimizeCreationOrigins",
        optimizeCreationOrigins);
    ignoreWhitespaceOnlyChanges = reader.getBoolean("ignoreWhitespaceOnlyChanges",
        ignoreWhitespaceOnlyChanges);
    showLineNumbers = reader.getBoolean("showLineNumbers", showLineNumbers);
    highlightBlameChanges = reader.getBoolean("highlightBlameChanges", highlightBlameChanges);
    highlightOriginChanges = reader.getBoolean("highlightOriginChanges", highlightOriginChanges);
    preferSimpleBlamePerspective = reader.getBoolean("preferSimpleBlamePerspective",
        preferSimpleBlamePerspective);
    lineHistoryVisible = reader.getBoolean("lineHistoryVisible", lineHistoryVisible);
    // A missing key leaves the current encoding, which may be null.
    encoding = reader.getString("encoding", encoding);
  }
  
}
