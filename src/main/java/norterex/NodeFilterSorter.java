/*
 * Supplies filtered child lists and a node ordering for the repository tree through ChildLister,
 * whose getChildren and compare delegate to filterChildren and compareNodes. Subclasses decide
 * through accepts which repositories stay visible.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeFilterSorter implements ChildLister {
  protected abstract boolean accepts(Object o);

  protected NodeFilterSorter() {
    super();
  }

  public List filterChildren(final RepositoryTreeNode node) {
    final List list2;
    // Only nodes with a file root are filtered: a child stays when it has a repository and accepts
    // approves it. Other nodes return their children list unchanged.
    if (node.getFileRoot() != null) {
      final List list = new ArrayList();
      for (final RepositoryTreeNode child : (List<RepositoryTreeNode>) node.getChildren()) {
        final Object repository = child.getRepository();
        if (repository == null || !this.accepts(repository)) continue;
        list.add(child);
      }
      list2 = list;
    } else {
      list2 = node.getChildren();
    }
    return list2;
  }

  public int compareNodes(final RepositoryTreeNode node, final RepositoryTreeNode otherNode) {
    final RepositoryNode4 resource = node.getResource();
    final RepositoryNode4 otherResource = otherNode.getResource();
    int i;
    // Both nodes must agree on having a resource: resource nodes compare by NodeComparator, plain
    // nodes by name, and a mixed pair fails the assertion.
    if (resource != null) {
      i = NodeComparator.INSTANCE.compare(resource, Assertions.checkNotNull(otherResource));
    } else {
      Assertions.check(otherResource == null);
      i = PathNameProvider.compare(node.getName(), otherNode.getName());
    }
    return i;
  }

  @Override
  public List getChildren(final Object o) {
    // The cast is unchecked, so any argument that is not a RepositoryTreeNode throws
    // ClassCastException.
    return this.filterChildren((RepositoryTreeNode) o);
  }

  @Override
  public int compare(final Object o, final Object o2) {
    return this.compareNodes((RepositoryTreeNode) o, (RepositoryTreeNode) o2);
  }
}
