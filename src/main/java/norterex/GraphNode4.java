/*
 * Holds the per-commit state that TopoFilter uses. It keeps the original parent links and
 * children, plus a collapsed parentNodes/childNodes view that finalization rewrites. It also keeps
 * the refs still pending display and the ownership data that decides when a commit is determined.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GraphNode4 {
  final TextSource2 commit;
  final List parentLinks;
  final List children = new ArrayList();
  final List childNodes = new ArrayList();
  final List parentNodes = new ArrayList();
  final List pending = new ArrayList();
  final Set unresolvedParents = new HashSet();
  int order = -1;
  GraphNode4 owner;
  MergeLevel mergeLevel;
  boolean matches;
  boolean reportable;
  LogRow revision;
  LogRow builtRevision;
  boolean finalized;
  boolean ready;
  boolean queued;

  public GraphNode4(TextSource2 commit) {
    this.commit = commit;
    parentLinks = new ArrayList(1);
  }

  @Override
  public String toString() {
    return (reportable ? "*" : " ") + " " + (matches ? "m" : " ") + " " + commit;
  }

  /**
   * Parents must be linked in index order, after order is set. The first parent inherits this
   * node's merge level, and each later one gets that level extended by this order. A parent
   * belongs to whichever child offers the lexicographically greater level, so ownership, and the
   * unresolvedParents entry, can move from an earlier child to this one.
   */
  public void linkParent(GraphNode4 parent, int index) {
    Assertions.check(parentLinks.size() == index);
    Assertions.check(order != -1);
    parentLinks.add(new ParentLink(parent, index));
    parentNodes.add(parent);
    parent.children.add(this);
    parent.childNodes.add(this);

    MergeLevel mergeLevel4 = index == 0 ? Assertions.checkNotNull(mergeLevel) : MergeLevel.append(mergeLevel, order);
    if (parent.owner == null) {
      Assertions.check(parent.mergeLevel == null);
      parent.owner = this;
      parent.mergeLevel = mergeLevel4;
      unresolvedParents.add(parent);
    } else {
      if (MergeLevel.isLexicographicallyGreater(mergeLevel4, parent.mergeLevel)) {
        parent.owner.unresolvedParents.remove(parent);
        parent.owner = this;
        parent.mergeLevel = mergeLevel4;
        unresolvedParents.add(parent);
      }
    }
  }
}
