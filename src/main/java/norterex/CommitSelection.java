/*
 * Reduces a collection of tree nodes to the LocalChange each one carries, plus the set of their
 * file statuses, and answers set questions about those statuses. Construction makes one pass over
 * the nodes. Nodes without a change are skipped, so size and every set query count only nodes that
 * carry one. EMPTY is a shared instance built from an empty list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSelection implements ItemSource3 {

  public static final CommitSelection EMPTY = new CommitSelection(Collections.emptyList());
  private final Set<FileStatus> ids;
  private final List<LocalChange> heads;
  private final RepositoryTreeNode single;

  public CommitSelection(
    @NotNull
    Collection nodes
  ) {
    if (nodes == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else {
      this.ids = new HashSet<>();
      this.heads = new ArrayList<>();
      // single is set whenever exactly one node was given, even if that node carries no change.
      this.single = nodes.size() == 1 ? (RepositoryTreeNode) nodes.iterator().next() : null;
      for (RepositoryTreeNode node : (Collection<RepositoryTreeNode>) nodes) {
        LocalChange change = (LocalChange)node.getRepository();
        if (change != null) {
          heads.add(change);
          FileStatus status = change.getFileStatus();
          ids.add(status);
        }
      }

    }
  }

  @Nullable
  public LocalChange getSingle() {
    // Gives a change only when exactly one node was given and it carried a change. Example: with
    // two nodes of which only one has a change, this returns null while isSingle is true.
    return this.single == null ? null : (this.heads.size() != 1 ? null : this.heads.get(0));
  }

  @Override
  @NotNull
  public List getChildItems() {
    // The returned view is read-only but still backed by heads.
    List result = Collections.unmodifiableList(this.heads);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }

  public boolean isSingle() {
    return this.heads.size() == 1;
  }

  public int size() {
    return this.heads.size();
  }

  /**
   * All three set queries return false when the selection has no changes, so an empty selection is
   * neither a subset of a set nor disjoint from it.
   */
  public boolean containsAny(Set statuses) {
    if (heads.isEmpty()) {
      return false;
    } else {
      for (FileStatus status : (Set<FileStatus>)statuses) {
        if (ids.contains(status)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Statuses are compared as a set, so two changes with the same status count once. A selection
   * whose only status is in statuses is a subset.
   */
  public boolean isSubsetOf(Set statuses) {
    if (heads.isEmpty()) {
      return false;
    } else {
      for (FileStatus status : ids) {
        if (!statuses.contains(status)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * True only when no status of the selection appears in statuses.
   */
  public boolean isDisjointFrom(Set statuses) {
    if (heads.isEmpty()) {
      return false;
    } else {
      for (FileStatus status : ids) {
        if (statuses.contains(status)) {
          return false;
        }
      }
      return true;
    }
  }
}
