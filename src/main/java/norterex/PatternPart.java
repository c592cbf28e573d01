/*
 * Path segment whose text is matched at the given position by delegating to the glob's
 * matchLiteralAt; it prints as its bare text.
 */
package norterex;

class PatternPart extends PathPart {

  final GlobMatcher pathPattern;

  public PatternPart(GlobMatcher glob, String test) {
    super(test);
    pathPattern = glob;
  }

  @Override
  public int matchEnd(String path, int pos) {
    return pathPattern.matchLiteralAt(text, path, pos);
  }

  @Override
  public String toString() {
    return text;
  }
}
