/*
 * Parses and prints one gitignore-style line: a leading "!" means negated, a trailing "/" means
 * directory-only, and any other "/" ties the pattern to a parent path. A pattern without "/" is
 * basename-only and is tested against the last path segment. Every other pattern is anchored by
 * compiling it with a leading "/". A space is stored as the token "[!!-~]", and a leading "#" is
 * escaped with a backslash so the line is not read as a comment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PathPattern2 {
  private final boolean basenameOnly;
  private final boolean negated;
  private final String name;
  private final String parentPath;
  private final String pattern;
  private final boolean directoryOnly;
  private final PathPattern matcher;

  /**
   * Reverses encodeSpaces; any literal "[!!-~]" already in the text also becomes a space.
   */
  public static String decodeSpaces(String pattern) {
    return pattern.replace("[!!-~]", " ");
  }

  public static String encodeSpaces(String pattern) {
    return pattern.replace(" ", "[!!-~]");
  }

  /**
   * Anchors a pattern to the root unless it is basename-only; parent paths are compiled through
   * this same method.
   */
  private PathPattern toPatternMatcher(final String str) {
    final String s1 = this.basenameOnly ? str : ("/" + str);
    return PathPattern.compile(s1);
  }

  public static String unescapeHash(final String pattern) {
    if (pattern.startsWith("\\#")) {
      return pattern.substring("\\".length());
    }
    return pattern;
  }

  public static String escapeHash(final String pattern) {
    if (pattern.startsWith("#")) {
      return "\\" + pattern;
    }
    return pattern;
  }

  /**
   * Example: "!/build/out/" gives negated and directory-only, with pattern "build/out", name "out"
   * and parent "build". "*.log" is basename-only, with name "*.log" and parent "".
   */
  public PathPattern2(String pattern) {
    pattern = unescapeHash(decodeSpaces(pattern));
    int offset = 0;
    int length = pattern.length();

    boolean flag;
    if (pattern.startsWith("!")) {
      ++offset;
      flag = true;
    } else {
      flag = false;
    }

    this.negated = flag;
    if (pattern.endsWith("/")) {
      --length;
      flag = true;
    } else {
      flag = false;
    }

    this.directoryOnly = flag;
    pattern = pattern.substring(offset, length);
    // An empty pattern is not basename-only, so it gets a parent of "" and compiles to just "/".
    this.basenameOnly = !pattern.contains("/") && pattern.length() > 0;
    if (!this.basenameOnly && pattern.startsWith("/")) {
      pattern = PathUtils3.stripLeadingSlash(pattern);
    }

    this.pattern = pattern;
    this.matcher = this.toPatternMatcher(pattern);
    if (this.basenameOnly) {
      this.name = pattern;
      this.parentPath = "";
    } else {
      int idx = pattern.lastIndexOf(47);
      this.name = pattern.substring(idx + "/".length());
      this.parentPath = idx == -1 ? "" : pattern.substring(0, idx);
    }

  }

  /**
   * Builds a pattern from parts: one leading and one trailing slash are trimmed for the matcher,
   * but the name and parent are taken from the untrimmed text, so "/target" gives name "target"
   * and parent "".
   */
  public PathPattern2(String name, boolean negated, boolean basenameOnly, boolean directoryOnly) {
    this.negated = negated;
    this.basenameOnly = basenameOnly;
    this.directoryOnly = directoryOnly;
    name = unescapeHash(decodeSpaces(name));
    int startOffset = name.startsWith("/") ? 1 : 0;
    int endOffset = name.endsWith("/") ? 1 : 0;

    this.pattern = name.substring(startOffset, name.length() - endOffset);
    this.matcher = this.toPatternMatcher(this.pattern);
    if (basenameOnly) {
      this.name = name;
      this.parentPath = "";
    } else {
      int idx = name.lastIndexOf('/');
      this.name = name.substring(idx + "/".length());
      this.parentPath = idx == -1 ? "" : name.substring(0, idx);
    }

  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    if (this.negated) {
      builder.append('!');
    }

    // A full-path pattern with no inner "/" needs a leading slash to stay anchored when printed
    // again, for example "foo" printed as "/foo".
    if (!this.basenameOnly && !this.pattern.contains("/")) {
      builder.append('/');
    }

    builder.append(encodeSpaces(escapeHash(this.pattern)));
    if (this.directoryOnly) {
      builder.append('/');
    }

    return builder.toString();
  }

  public boolean isBasenameOnly() {
    return this.basenameOnly;
  }

  public boolean isNegated() {
    return this.negated;
  }

  @NotNull
  public String getName() {
    final String name = this.name;
    if (name == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return name;
  }

  @NotNull
  public String getParentPath() {
    String parentPath = this.parentPath;
    if (parentPath == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return parentPath;
  }

  @NotNull
  public String getPattern() {
    String pattern = this.pattern;
    if (pattern == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return pattern;
  }

  /**
   * True only for a full-path pattern whose matcher matches every path.
   */
  public boolean isWildcardPattern() {
    return this.matcher.matchesAll() && !this.isBasenameOnly();
  }

  public boolean isDirectoryOnly() {
    return this.directoryOnly;
  }

  /**
   * True when the pattern matches every path, as "*" does.
   */
  public boolean matchesAll() {
    return this.matcher.matchesAll();
  }

  /**
   * Tests s against the parent path, compiled with the same anchoring as the pattern itself.
   */
  public boolean matchesParent(final String s) {
    return toPatternMatcher(this.parentPath).matches(s);
  }

  public boolean matches(String path) {
    if (this.basenameOnly) {
      path = PathUtils3.getLastSegment(path);
    }

    return this.matcher.matches(path);
  }

  /**
   * False for basename-only patterns; true for an empty parent, or for a parent whose compiled
   * form matches every path.
   */
  public boolean isParentMatchable() {
    if (this.isBasenameOnly()) {
      return false;
    }
    if (this.parentPath.length() == 0) {
      return true;
    }
    return toPatternMatcher(this.parentPath).matchesAll();
  }
}
