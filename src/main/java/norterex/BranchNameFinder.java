/*
 * Resolves a revision to one branch title. The head branch wins if it points at the revision.
 * Otherwise the result is the single matching local or remote-tracking ref, with a local branch
 * preferred over a remote one.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchNameFinder {
  @Nullable
  public static String findBranchName(@NotNull TextSource2 revision, @NotNull RefSource refs) {
    BranchName headBranchName = refs.getHead();
    TextSource2 headRev = headBranchName != null ? refs.getCommit(headBranchName) : null;
    if (headBranchName != null && Objects.equals(headRev, revision)) {
      return headBranchName.getTitle();
    }

    BranchName best = null;
    for (BranchName branch : refs.branchNames()) {
      if ((branch.isBranch() || branch.isRemoteTracking(false)) && Objects.equals(refs.getCommit(branch), revision)) {
        if (best == null) {
          best = branch;
        }
        else if (!best.isBranch() || branch.isBranch()) {
          // a preferred branch wins over a plain one; two equal candidates make the name ambiguous
          if (best.isBranch() || !branch.isBranch()) {
            // Reached when both refs are local or both are remote-tracking, for example two local
            // branches on the same commit. The search stops here and returns null, even if later
            // refs would also match.
            best = null;
            break;
          }
          best = branch;
        }
      }
    }

    return best != null ? best.getTitle() : null;
  }
}
