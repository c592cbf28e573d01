/*
 * Segment for a '?' wildcard: it consumes exactly one character, refuses a '/' unless the glob
 * lets wildcards cross separators, and then matches its trailing text.
 */
package norterex;

class SingleCharPart extends PatternPart {
  final GlobMatcher globMatcher;

  SingleCharPart(GlobMatcher glob, String test) {
    super(glob, test);
    globMatcher = glob;
  }

  @Override
  public int matchEnd(String path, int pos) {
    // For example, for path "ab" at position 2 the position becomes 3, which is past the length of
    // 2, so the match fails with -1.
    pos++;
    if (path.length() < pos) return -1;
    if (!globMatcher.starMatchesSeparator && path.charAt(pos - 1) == '/') return -1;
    return super.matchEnd(path, pos);
  }

  @Override
  public String toString() {
    return "?" + text;
  }
}
