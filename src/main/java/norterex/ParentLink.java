/*
 * One parent of a node, with its position among the node's parents and whether propagateMatch
 * chose it as primary. Equality and hash use only the parent's identity.
 */
package norterex;

class ParentLink {
  final GraphNode4 parent;
  final int index;
  boolean primary;

  public ParentLink(GraphNode4 parent, int index) {
    this.parent = parent;
    this.index = index;
  }

  @Override
  public int hashCode() {
    return parent.hashCode();
  }

  @Override
  public boolean equals(Object x) {
    if (x.getClass() != ParentLink.class) {
      return false;
    }
    ParentLink l = (ParentLink) x;
    return parent == l.parent;
  }
}
