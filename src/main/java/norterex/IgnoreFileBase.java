/*
 * Holds one ignore-file line as raw text plus its parsed pattern, with subclasses supplying
 * parseLine and refresh; setText keeps the two in step, and equalsPattern compares rules by their
 * pattern text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IgnoreFileBase implements ConfigEntry {
  protected PathPattern2 pattern;
  protected String text;

  public abstract void refresh();
  @Nullable protected abstract PathPattern2 parseLine(@NotNull String line);
  protected IgnoreFileBase() {
    pattern = null;
  }

  public IgnoreFileBase(PathPattern2 pattern) {
    this.pattern = pattern;
  }

  @Override
  public String toString() {
    return getText();
  }

  public byte[] getBytes(PathEncoder pathEncoder) throws GitException {
    return pathEncoder.encode(getText());
  }

  @NotNull
  public String getText() {
    if (text == null)
      return "";
    return text;
  }

  public void setText(@NotNull String text) {
    // Parsing runs before the text is stored, so a rejected line keeps its text but gets a null
    // pattern.
    pattern = parseLine(text);
    this.text = text;
  }

  @Nullable
  public PathPattern2 getPattern() {
    return pattern;
  }

  public boolean equalsPattern(@NotNull IgnoreFileBase gitIgnoreFile) {
    PathPattern2 pattern2 = gitIgnoreFile.getPattern();
    // Two null patterns count as equal, for example two comment lines in GitIgnoreFile.
    if (pattern == null)
      return pattern2 == null;
    else {
      if (pattern2 == null)
        return false;
      return pattern.toString().equals(pattern2.toString());
    }
  }
}
