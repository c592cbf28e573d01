package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Filter of the paths an svn-remote's "skip" setting lists: a path matching one of those patterns
 * is filtered out.
 */
public class SkipPathMatcher extends Matchers {
  public SkipPathMatcher(@Nullable List<String> skipPaths) {
    if (skipPaths != null) {
      for (String s : skipPaths) {
        addExcludePattern(s);
      }
    }
  }
}
