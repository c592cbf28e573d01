/*
 * Parses a gitignore line into a PathPattern2, or returns null for blank, comment or badly dotted
 * lines; refresh rebuilds the text from the pattern.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitIgnoreFile extends IgnoreFileBase {
  public GitIgnoreFile() {
  }

  public GitIgnoreFile(PathPattern2 pattern) {
    super(pattern);
    // Re-parsing replaces the pattern set by super, and sets it to null if the text fails
    // isValidPattern.
    setText(pattern.toString());
  }

  @Override
  @Nullable
  protected PathPattern2 parseLine(@NotNull String line) {
    line = line.trim();
    if (!isValidPattern(line))
      return null;
    return new PathPattern2(line);
  }

  @Override
  public void refresh() {
    text = pattern.toString();
  }

  private boolean isValidPattern(String s) {
    if (s.length() <= 0 || s.startsWith("#"))
      return false;
    int slashCount = PathUtils3.countSegments(s);
    for (Iterator it = PathUtils3.getSegments(s).iterator(); it.hasNext();) {
      String segment = (String)it.next();
      if (--slashCount > 0 && ".".equals(segment))
        return false;
    }
    return true;
  }
}
