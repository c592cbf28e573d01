/*
 * Starts a rebase through the client's rebase command after deciding whether merges need
 * preserving. If a property disables preservation, the flag is cleared before anything else.
 * Otherwise the commits that CommitReachability2 yields for upstream and branchish are checked.
 * Preservation is dropped when none of them has two or more parents. The other methods read rebase
 * state files from the git directory.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseSupport {
  private static final boolean noAutoFlag = new DisablePreserveMergesProp().getValue();

  public static void rebase(
    @Nullable Pathed upstream,
    @Nullable TextSource2 stopAt,
    @NotNull Pathed branchish,
    boolean preserveMerges,
    @NotNull CommandListener options,
    @NotNull ClientEnvironment context,
    @NotNull ProgressMonitor monitor,
    @NotNull CancelToken cb
  ) throws NorteRexException {
    if (noAutoFlag) {
      preserveMerges = false;
    }

    // The commit walk runs only when preservation was requested, so plain rebases skip it.
    if (preserveMerges) {
      List<GitCommitInfo> commits = collectCommits(upstream, stopAt, branchish, context, cb);
      if (commits != null) {
        boolean hasMerges = false;
        for (GitCommitInfo commit : commits) {
          // Any commit with two or more parents counts as a merge.
          if (commit.getParents().size() >= 2) {
            hasMerges = true;
          }
        }

        if (!hasMerges) {
          preserveMerges = false;
        }
      }
    }

    context.getGitRebaseCommand().rebase(upstream, stopAt, branchish, preserveMerges, options, false, monitor);
  }

  @Nullable
  public static TextSource2 getRebaseHead(GitRepositoryHandle repository) {
    // Reads rebase-merge/amend in the git directory as a ref file; the result may be null.
    return readRebaseRef(repository, "rebase-merge");
  }

  @Nullable
  public static String getRebaseMessage(GitRepositoryHandle repository) {
    return TextFiles.readText(new File(repository.getGitDir(), "rebase-merge/message"));
  }

  @Nullable
  private static TextSource2 readRebaseRef(GitRepositoryHandle repo, String dirName) {
    return GitRepositoryHandle.resolveRefFile(new File(repo.getGitDir(), dirName + "/amend"), repo.getRepository());
  }

  private static List<GitCommitInfo> collectCommits(
    @Nullable Pathed upstream,
    @Nullable TextSource2 stopAt,
    @NotNull Pathed branchish,
    @NotNull ClientEnvironment context,
    CancelToken cb
  ) {
    GitRepositoryHandle repo = context.getGitRepo();
    CommitReachability2 from = CommitReachability2.create(repo);
    if (upstream != null) {
      from.addTo(repo.resolve(upstream));
    }
    else {
      // Without an explicit upstream, the repository's own upstream is used.
      from.addTo(repo.resolveUpstream());
    }
    from.addFrom(repo.resolve(branchish));

    List<TextSource2> rawCommits = new ArrayList<>();
    from.collectCommitsAll(null, rawCommits, null, cb);

    List<GitCommitInfo> result = new ArrayList<>();
    for (TextSource2 commitId : rawCommits) {
      // Collection stops at stopAt, which is excluded. For example, raw commits [A, B, C, D] with
      // stopAt C keep [A, B].
      if (Objects.equals(stopAt, commitId)) {
        break;
      }

      result.add(repo.getCommitInfo(commitId));
    }

    // The kept commits are returned in reverse of the order they were collected, so [A, B] becomes
    // [B, A].
    Collections.reverse(result);
    return result;
  }
}
