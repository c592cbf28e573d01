/*
 * Gathers the distinct non-null keys of the given models into a new set. Each model is cast to
 * LogNode, and models with a null key add nothing.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitCollector {
  @NotNull
  public static Set collectCommits(@NotNull Collection models) {
    Set commits = new HashSet();
    for (Object model : models) {
      LogNode m = (LogNode) model;
      TextSource2 commit = m.getKey();
      if (commit != null) {
        commits.add(commit);
      }
    }
    return commits;
  }
}
