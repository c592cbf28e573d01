/*
 * Result of a commit path search: the commits walked from the start commit, and the commit where
 * the walk stopped, which is null when there is none.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitPath {

  private final List commits;
  private RevCommit stopCommit;

  public CommitPath(@NotNull List commits, @Nullable RevCommit stopCommit) {
    this.commits = commits;
    this.stopCommit = stopCommit;
  }

  @NotNull
  public List getCommits() {
    return commits;
  }
}
