/*
 * Matches slash-separated paths against a glob split into segments, each segment compiled by
 * PathPattern and cached by its pattern string. Non-recursive patterns compare segment by segment,
 * either from split arrays where "**" can absorb any number of path segments, or with paired
 * iterators. Recursive patterns succeed when any single path segment matches the whole glob. The
 * flags dirsAllowed and iterateAll decide the result when the path runs out before the pattern, or
 * the pattern before the path.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class GlobPattern2 {
  private final String glob;
  private final boolean dirOnly;
  /**
   * Read by Matchers to choose the include list a pattern goes into.
   */
  final boolean recursive;
  final boolean anchored;
  /**
   * Maps a segment pattern string to its compiled PathPattern; it gains one entry per distinct
   * segment and is never cleared.
   */
  private final Map matcherCache;
  /**
   * Leading segments before the first "**", as built by Matchers.toPattern, or null when there is
   * none.
   */
  final String prefix;

  GlobPattern2(String glob, boolean dirOnly, boolean deep, boolean hasSlashes, String slashPrefix) {
    this.glob = glob;
    this.dirOnly = dirOnly;
    this.recursive = deep;
    this.anchored = hasSlashes;
    this.prefix = slashPrefix;

    this.matcherCache = new LinkedHashMap();
  }

  public boolean matches(String fileName, boolean isDir, boolean dirsAllowed, boolean iterateAll) {
    // A dirOnly pattern rejects a file before any segment is compared.
    if (this.dirOnly && !isDir) {
      return false;
    } else if (!this.recursive) {
      if (this.anchored) {
        return this.matchPath(this.glob, fileName, dirsAllowed, iterateAll);
      } else {
        return this.matchIterated(this.glob, fileName, dirsAllowed, iterateAll);
      }
    } else {
      // Recursive mode expects dirsAllowed false and iterateAll true, and the assertions state
      // that precondition.
      Diagnostics.assertTrue(!dirsAllowed);
      Diagnostics.assertTrue(iterateAll);
      Iterable segments = PathUtils3.getSegments(fileName);

      // Example: glob "*.txt" against "a/b/c.txt" tries "a", then "b", then "c.txt", and succeeds
      // on the last.
      for (Object segment : segments) {
        String currSegment = (String) segment;
        if (this.matchSegment(this.glob, currSegment)) {
          return true;
        }
      }

      return false;
    }
  }

  private boolean matchPath(String pattern, String path, boolean dirsAllowed, boolean iterateAll) {
    String[] patternSegments = pattern.split("/");
    String[] pathSegments = path.split("/");
    return this.matchParts(patternSegments, 0, patternSegments.length, pathSegments, 0, pathSegments.length, dirsAllowed, iterateAll);
  }

  private boolean matchParts(String[] pattern, int pOffset, int pLimit, String[] path, int sOffset, int sLimit, boolean dirsAllowed, boolean iterateAll) {
    // pLimit and sLimit are remaining counts, not end indexes. If the pattern runs out while path
    // remains, the result is iterateAll. If the path runs out while pattern remains, the result is
    // dirsAllowed, so a directory can match a prefix of a longer pattern.
    if (pLimit == 0 || sLimit == 0) {
      if (pLimit == sLimit) {
        return true;
      }

      if (pLimit == 0) {
        return iterateAll;
      }

      if (sLimit == 0) {
        return dirsAllowed;
      }
    }

    if (pattern[pOffset].equals("**")) {
      for (int offset = 0; offset <= sLimit; ++offset) {
        if (this.matchParts(pattern, pOffset + 1, pLimit - 1, path, sOffset + offset, sLimit - offset, dirsAllowed, iterateAll)) {
          return true;
        }
      }
    } else if (this.matchSegment(pattern[pOffset], path[sOffset])) {
      return this.matchParts(pattern, pOffset + 1, pLimit - 1, path, sOffset + 1, sLimit - 1, dirsAllowed, iterateAll);
    }

    return false;
  }

  /**
   * Uses the same exhaustion rules as matchParts but walks segments in lockstep with no special
   * "**" handling. It is package-visible so Matchers can test a path against a pattern's prefix.
   */
  final boolean matchIterated(String pattern, String path, boolean dirsAllowed, boolean iterateAll) {
    Iterable<String> patternSegments = PathUtils3.getSegments(pattern);
    Iterable<String> pathSegments = PathUtils3.getSegments(path);

    Iterator<String> iter1 = patternSegments.iterator();
    Iterator<String> iter2 = pathSegments.iterator();

    while (true) {
      boolean hasPattern = iter1.hasNext();
      boolean hasPath = iter2.hasNext();
      if (!(hasPattern || hasPath)) {
        return true;
      }

      if (!hasPattern) {
        return iterateAll;
      }
      if (!hasPath) {
        return dirsAllowed;
      }

      if (!this.matchSegment(iter1.next(), iter2.next())) {
        return false;
      }
    }
  }

  private boolean matchSegment(String pattern, String filename) {
    PathPattern matcher = this.matcherFor(pattern);
    return matcher.matches(filename);
  }

  private PathPattern matcherFor(String pattern) {
    PathPattern matcher = (PathPattern) this.matcherCache.get(pattern);
    if (matcher != null) {
      return matcher;
    }
    // Each distinct segment string is compiled only once per instance.
    matcher = PathPattern.compile(pattern);
    this.matcherCache.put(pattern, matcher);
    return matcher;
  }

  @Override
  public String toString() {
    return "Pattern{" + "glob='" + this.glob + '\'' + ", dirOnly=" + this.dirOnly + ", recursive=" + this.recursive + '}';
  }
}
