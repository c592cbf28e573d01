/*
 * Finds commits that reflogs mention but that the head and refs do not point to.
 * collectUnreachable puts the head commit and each other ref's commit into reachableIds. It then
 * takes the reflog commits from findReflogCommits, keeps those that still parse, and subtracts
 * reachableIds. getUnreachableIds hands out a copy of the result.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public class ReflogCommitTracker {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.log.graph.cache");

  // Commits the head and the refs point to
  private final Set reachableIds = new HashSet<>();

  /**
   * Replaced by a fresh set on each collectUnreachable call.
   */
  private Set unreachableIds = new HashSet<>();

  @NotNull
  public Set getUnreachableIds() {
    // Callers get a copy, so changes they make do not affect the tracker.
    Set set = new HashSet<>(unreachableIds);
    if (set == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return set;
  }

  void collectUnreachable(@NotNull GitRepositoryHandle repo) {
    if (repo == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    // get all branch/internal refs
    var headCommit = repo.resolveHead();
    if (headCommit != null) {
      reachableIds.add(headCommit);
    }
    var jgit = repo.getRepository();
    var filter = RefSource.open(jgit, false);
    for (BranchName branch : (List<BranchName>) BranchRefs2.listOtherRefs(filter)) {
      reachableIds.add(NullChecks.checkNotNull(filter.getCommit(branch)));
    }

    // iterate reflogs and collect all oids
    Set reflogCommits = findReflogCommits(repo);

    unreachableIds = new HashSet<>();
    for (TextSource2 commitId : (Set<TextSource2>) reflogCommits) {
      // A RevWalk is opened and closed for each candidate only to check that the commit can be
      // parsed.
      try (var walk = new RevWalk(repo.getRepository())) {
        try {
          var oid = ObjectIds.toObjectId(commitId);
          walk.parseCommit(oid);
        } catch (IOException e) {
          // reflog head missing -> skip it
          log.warn("Reflog head '" + commitId + "' not found.");
          continue;
        }
      }

      unreachableIds.add(commitId);
    }
    // Example: reflogs yield A, B and C, A no longer parses, and B is the head. A is skipped
    // above, B is removed here, and {C} is left.
    unreachableIds.removeAll(reachableIds);
  }

  @SneakyThrows
  private static Set findReflogCommits(GitRepositoryHandle repo) {
    var jgit = repo.getRepository();
    Set<TextSource2> result = new HashSet<>();
    try {
      for (String ref : jgit.getAllRefs().keySet()) {
        // Meta refs and refs/stash contribute nothing, and a reflog entry whose new id is zero is
        // ignored.
        if (BranchName.isMeta(BranchName.of(ref)) || ref.equals("refs/stash")) {
          continue;
        }
        for (ReflogEntry entry : (List<ReflogEntry>) GitRepository2.reflogEntries(ref, new GitRepository2(jgit))) {
          var newId = entry.getNewId();
          if (newId.equals(ObjectId.zeroId())) {
            continue;
          }
          result.add(ObjectIds.wrapId(newId));
        }
      }
    } catch (IllegalArgumentException e) {
      throw new NorteRexException(e);
    }

    // filter all reachable commits
    for (TextSource2 commitId : new HashSet<>(result)) {
      try {
        result.removeAll(repo.getCommitState(commitId).getReachable());
      } catch (NorteRexException ignored) {}
    }
    return result;
  }
}
