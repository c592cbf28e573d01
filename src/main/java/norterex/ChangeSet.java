/*
 * Collects the project nodes behind a collection of tree nodes, in input order, together with the
 * set of their distinct file statuses, and answers selection queries from those two collections.
 * Nodes with no repository are dropped while the constructor runs. The status queries all return
 * false when no items were collected. The object is not changed after construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A selection of changed items and their states.
 */
public final class ChangeSet implements SelectionState, ItemSource3 {
  /** An empty change set. */
  public static final ChangeSet EMPTY = new ChangeSet(Collections.emptyList());

  /**
   * Distinct statuses only, so three modified items add one entry; getCount counts items, not
   * states.
   */
  private final Set states;
  private final List items;

  /**
   * The sole input node, kept even when it has no repository, so a single node can still leave
   * items empty.
   */
  private final RepositoryTreeNode single;

  /**
   * Construct a change set from a collection of tree nodes. Nodes
   * without an item are skipped.
   *
   * @param repos the tree nodes to collect the items from.
   */
  public ChangeSet(@NotNull Collection repos) {
    states = new HashSet();
    items = new ArrayList();

    single = repos.size() == 1 ? (RepositoryTreeNode)repos.iterator().next() : null;

    for (Iterator i = repos.iterator(); i.hasNext();) {
      RepositoryTreeNode entity = (RepositoryTreeNode)i.next();
      // Nodes whose repository is null are skipped and add neither an item nor a state.
      ProjectNode ch = (ProjectNode)entity.getRepository();
      if (ch == null) {
        continue;
      }
      items.add(ch);
      states.add(ch.getFileStatus());
    }
  }

  @Nullable
  public ProjectNode getOnlyItem() {
    if (single == null) {
      return null;
    }
    // Both checks are needed: one input node without a repository gives a non-null single but an
    // empty items list, so the result is null.
    if (items.size() != 1) {
      return null;
    }
    return (ProjectNode)items.get(0);
  }

  @Override
  @NotNull
  public List getChildItems() {
    List list = Collections.unmodifiableList(items);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return list;
  }

  @Override
  public boolean isSingle() {
    return items.size() == 1;
  }

  @Override
  public boolean hasAllPaths(Set set) {
    if (items.isEmpty()) {
      return false;
    }
    // Returns true as soon as any status in the argument set was collected: states {TRACKED} with
    // argument {TRACKED, IGNORED} gives true.
    for (Iterator i = set.iterator(); i.hasNext();) {
      FileStatus6 state = (FileStatus6)i.next();
      if (states.contains(state)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when every collected status is in the argument set; with no items it is false even
   * for an empty argument set.
   */
  public boolean allStatesIn(Set set) {
    if (items.isEmpty()) {
      return false;
    }
    for (Iterator i = states.iterator(); i.hasNext();) {
      FileStatus6 state = (FileStatus6)i.next();
      if (!set.contains(state)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean hasAnyPath(Set set) {
    if (items.isEmpty()) {
      return false;
    }
    // Returns true only when none of the collected statuses is in the argument set: states
    // {TRACKED} with argument {IGNORED} gives true.
    for (Iterator i = states.iterator(); i.hasNext();) {
      FileStatus6 state = (FileStatus6)i.next();
      if (set.contains(state)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  @Nullable
  public RepoItem getItem() {
    // Same rule as getOnlyItem: the item only when there was exactly one input node and it had a
    // repository.
    return getOnlyItem();
  }
}
