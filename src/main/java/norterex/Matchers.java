/*
 * Decides whether a path is filtered out by include and exclude globs. matchesFile and matchesDir
 * return true when the path is not included or hits an exclude, and false when it is kept. create
 * passes each string to toPattern, which builds a GlobPattern2, and addIncludePattern sorts
 * includes into three lists by the pattern's recursive and anchored flags. With no includes at
 * all, every path counts as included and only excludes can filter it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Matchers extends EditFlag {
  @NotNull
  public static Matchers create(@Nullable List<String> includes, @Nullable List<String> excludes) {
    Matchers res = new Matchers();

    if (includes != null) {
      for (String s : includes) {
        res.addIncludePattern(s);
      }
    }

    if (excludes != null) {
      for (String s : excludes) {
        res.addExcludePattern(s);
      }
    }

    return res;
  }

  public void addIncludePattern(@NotNull final String pattern) {
    GlobPattern2 p = toPattern(pattern);
    if (p.recursive) {
      recursiveIncludes.add(p);
    } else if (p.anchored) {
      dirIncludes.add(p);
    } else {
      fileIncludes.add(p);
    }
  }

  public void addExcludePattern(@NotNull final String pattern) {
    GlobPattern2 p = toPattern(pattern);
    excludes.add(p);
  }

  /**
   * Each include pattern sits in exactly one of the three include lists.
   */
  private final List<GlobPattern2> fileIncludes = new ArrayList<GlobPattern2>();
  private final List<GlobPattern2> recursiveIncludes = new ArrayList<GlobPattern2>();
  private final List<GlobPattern2> dirIncludes = new ArrayList<GlobPattern2>();
  private final List<GlobPattern2> excludes = new ArrayList<GlobPattern2>();

  // true when the path is not included or matches an exclude pattern
  @Override
  protected boolean matchesFile(BranchBinding file, String path, boolean allEntries) {
    // If there is any recursive include, every file counts as included here without being matched;
    // excludes still apply.
    boolean rIn = false;
    if (recursiveIncludes.size() > 0) {
      rIn = true;
    }

    // Directory includes are tried only when there are no recursive includes. The path is matched
    // against the prefix with both exhaustion flags true, so with prefix "src/main" the paths
    // "src/main/A.java" and "src" match but "test/x" does not.
    boolean dIn = !rIn;
    if (dIn) {
      dIn = false;
      for (GlobPattern2 pattern : dirIncludes) {
        if (pattern.matchIterated(pattern.prefix, path, true, true)) {
          dIn = true;
          break;
        }
      }
    }

    boolean fIn = false;
    // This no-includes test ignores recursiveIncludes. File includes are tried only when nothing
    // has matched yet, and allEntries is passed as isDir.
    boolean noDirailerIncludes = dirIncludes.size() == 0 && fileIncludes.size() == 0;
    if (!noDirailerIncludes && !rIn && !dIn) {
      for (GlobPattern2 pattern : fileIncludes) {
        if (pattern.matches(path, allEntries, true, true)) {
          fIn = true;
          break;
        }
      }
    }

    boolean in = rIn || dIn || fIn;

    // An included path, or any path when there are no directory or file includes, is filtered only
    // if an exclude matches; any other path is filtered out.
    if (in || noDirailerIncludes) {
      for (GlobPattern2 pattern : excludes) {
        if (pattern.matches(path, allEntries, false, true)) {
          return true;
        }
      }
      return false;
    }

    return true;
  }

  // true when the path is not included or matches an exclude pattern
  @Override
  protected boolean matchesDir(BranchBinding dir, String path, boolean allEntries) {
    // Unlike matchesFile, recursive includes are matched against the directory path here. Each
    // later list is tried only if the earlier ones found nothing.
    boolean rIn = false;
    if (recursiveIncludes.size() > 0) {
      for (GlobPattern2 pattern : recursiveIncludes) {
        if (pattern.matches(path, allEntries, false, true)) {
          rIn = true;
          break;
        }
      }
    }

    boolean dIn = rIn;
    if (dirIncludes.size() > 0 && !dIn) {
      for (GlobPattern2 pattern : dirIncludes) {
        if (pattern.matches(path, allEntries, false, true)) {
          dIn = true;
          break;
        }
      }
    }

    boolean fIn = dIn;
    if (fileIncludes.size() != 0 && !fIn) {
      for (GlobPattern2 pattern : fileIncludes) {
        if (pattern.matches(path, allEntries, true, true)) {
          fIn = true;
          break;
        }
      }
    }

    // Here all three include lists count when deciding that there are no includes.
    boolean noDirailerIncludes = recursiveIncludes.size() == 0 && dirIncludes.size() == 0 && fileIncludes.size() == 0;
    boolean in = rIn || dIn || fIn;

    if (in || noDirailerIncludes) {
      for (GlobPattern2 pattern : excludes) {
        if (pattern.matches(path, allEntries, false, true)) {
          return true;
        }
      }
      return false;
    }

    return true;
  }

  @NotNull
  @SneakyThrows
  private GlobPattern2 toPattern(@NotNull String pattern) {
    boolean recursive = true;
    boolean dirOnly = false;
    boolean hasIterated = false;

    String segment = pattern;
    if (segment.startsWith("/")) {
      recursive = false;
      segment = segment.substring("/".length());
    }

    // A trailing slash is rejected; @SneakyThrows lets the exception escape without being
    // declared.
    if (segment.endsWith("/")) {
      dirOnly = true;
      throw new CommitParseException("Pattern \"" + segment + "\" ends with '/' but this is not allowed");
    }

    if (segment.contains("/")) {
      recursive = false;
    }

    final StringBuilder iteratedPatternBuilder = new StringBuilder();
    for (String p : segment.split("/")) {
      if (p.equals("**")) {
        hasIterated = true;
      }
      if (!hasIterated) {
        iteratedPatternBuilder.append(p).append('/');
      }
    }
    // Drops the final '/' the loop appended. When "**" is the first segment the builder stays
    // empty and the prefix is "".
    if (iteratedPatternBuilder.length() > 0) {
      iteratedPatternBuilder.deleteCharAt(iteratedPatternBuilder.length() - 1);
    }

    // hasIterated is passed as the anchored flag, and the prefix is null when the pattern has no
    // "**".
    return new GlobPattern2(segment, dirOnly, recursive, hasIterated, hasIterated ? iteratedPatternBuilder.toString() : null);
  }
}
