/*
 * Finds where a commit's first-parent chain meets the first-parent chain of a head commit. Two
 * lists grow in turn: visited starts at the head and linear starts at the searched commit. Each is
 * extended by loading the first parent of its last element through a RevWalk. visited is a field,
 * so head ancestors loaded in one search are reused by later calls on the same finder.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public class CommitPathFinder {

  private final GitSvnRepository context;
  private final List visited;

  public CommitPathFinder(GitSvnRepository context, RevCommit head) {
    this.context = context;
    visited = new ArrayList();
    visited.add(head);
  }

  @NotNull
  public CommitPath findCommitPath(RevCommit commit) {
    // A commit already on the head chain yields an empty path that stops at that commit.
    if (isVisited(commit)) {
      return new CommitPath(Collections.emptyList(), commit);
    }
    final RevWalk rw = new RevWalk(context.getRepository());
    try {
      return searchPath(rw, commit);
    } finally {
      JGitCloser.closeWalk(rw);
    }
  }

  private List getVisited() {
    return visited;
  }

  private boolean isVisited(RevCommit candidate) {
    if (containsCommit(candidate, getVisited())) {
      return true;
    } else {
      return false;
    }
  }

  private boolean containsCommit(RevCommit commit, List start) {
    final int index = indexOfCommit(commit, start);
    return index != -1;
  }

  private int indexOfCommit(RevCommit commit, List categories) {
    for (int i = 0; i < categories.size(); i++) {
      // Compares object ids, so commits loaded by different walks still match.
      if (((ObjectId) categories.get(i)).toObjectId().equals(commit.getId())) {
        return i;
      }
    }
    return -1;
  }

  private CommitPath searchPath(RevWalk rw, RevCommit commit) {
    final List linear = new ArrayList();
    linear.add(commit);

    while (true) {
      // linear grows while it has parents and is no longer than visited, or once visited has hit a
      // root; otherwise visited grows. Example: H's parent is A, A's parent is B (a root), and C's
      // parent is B. Searching from C, linear gains B, visited gains A, then A's parent B is found
      // at index 1 of linear, giving path [C] that stops at B.
      if (hasParents(linear) && (linear.size() <= getVisited().size() || !hasParents(getVisited()))) {

        final RevCommit candidate = loadParent(rw, linear);
        if (isVisited(candidate)) {
          return new CommitPath(linear, candidate);
        }
        linear.add(candidate);

      } else {

        // Both chains reached a root without meeting, so there is no stop commit.
        if (!hasParents(getVisited())) {
          return new CommitPath(linear, null);
        }

        final RevCommit parent = loadParent(rw, getVisited());
        final int parentIndex = indexOfCommit(parent, linear);
        if (parentIndex != -1) {
          // subList is a view of linear holding the commits before the meeting point.
          return new CommitPath(linear.subList(0, parentIndex), (RevCommit) linear.get(parentIndex));
        } else {
          visited.add(parent);
        }
      }
    }
  }

  private boolean hasParents(List index) {
    Diagnostics.assertTrue(index.size() != 0);
    final RevCommit commit = lastCommit(index);
    return commit.getParentCount() > 0;
  }

  private RevCommit lastCommit(List commits) {
    return toRevCommit((ObjectId) commits.get(commits.size() - 1));
  }

  private RevCommit toRevCommit(ObjectId objectId) {
    if (objectId instanceof RevCommit) {
      return (RevCommit) objectId;
    }
    return context.getCommit(CommitHash.fromId(objectId));
  }

  @SneakyThrows
  private RevCommit loadParent(RevWalk rw, List commits) {
    // Only the first parent is followed. parseBody loads the parent's data so that its own parents
    // can be read on the next round.
    final RevCommit candidate = lastCommit(commits).getParent(0);
    try {
      rw.parseBody(candidate);
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
    return candidate;
  }

}
