/*
 * Glob path segment that looks for its fixed text at or after a position and returns the end of
 * the match. Unless acrossSlash is set, the text must begin before the next '/'.
 */
package norterex;

class LiteralPart extends PathPart {
  private final String prefix;
  private final boolean acrossSlash;
  final GlobMatcher pathPattern;

  LiteralPart(GlobMatcher glob, String test, String prefix, boolean acrossSlash) {
    super(test);
    pathPattern = glob;
    this.prefix = prefix;
    this.acrossSlash = acrossSlash;
  }

  @Override
  public int matchEnd(String path, int pos) {
    // Empty text matches immediately and consumes nothing.
    if (text.length() == 0) return pos;
    int maxPos = Integer.MAX_VALUE;
    if (!acrossSlash) {
      int sep = path.indexOf('/', pos);
      if (sep >= 0) {
        maxPos = sep;
      }
    }
    int endPos = pathPattern.indexAfterLiteral(text, path, pos);
    // Subtracting the text length from the returned end position gives the start of the found
    // text, and a start beyond the next slash is rejected.
    if (endPos - text.length() > maxPos) return -1;
    return endPos;
  }

  @Override
  public boolean matchesTail(String path, int pos) {
    // Ignores pos and checks only whether the whole path ends with the text.
    return path.endsWith(text);
  }

  @Override
  public String toString() {
    return prefix + text;
  }
}
