/*
 * Holds a history node's id, its parent ids and a limit, where -1 marks an unlimited node. Nodes
 * are built only through create, which checks the limit rules, while the constructor checks that
 * the parents are distinct; sameAs compares all three fields.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class HistoryNode {





  static HistoryNode create(HashedObjectId node, HashedObjectId[] parents, long limit, boolean unlimited) {
    // Limit 5 with unlimited set passes this check but fails the next one, which needs limit -1.
    Assertions.check(limit >= 0 || limit == -1 && unlimited);
    // An unlimited node must have no parents.
    Assertions.check(!unlimited || parents.length == 0 && limit == -1);
    return new HistoryNode(node, parents, limit);
  }

  static boolean sameAs(HistoryNode u, HistoryNode s) {
    return Objects.equals(u.node, s.node) && u.limit == s.limit && Arrays.equals(u.parents, s.parents);
  }

  private HistoryNode(HashedObjectId node, HashedObjectId[] parents,
      long limit) {
    // parents must be distinct
    if(parents.length>1){
      // Three or more parents go through a set, whose add returns false on a repeat; exactly two
      // are compared directly.
      if(parents.length>2) {
        Set<HashedObjectId> seen = new HashSet<>();

            for (HashedObjectId p : parents)
              Assertions.check(seen.add(p));



      }
      else
        Assertions.check(!Objects.equals(parents[0], parents[1]));
    }




    this.node = node;
    this.parents = parents;
    this.limit = limit;
  }


  @Override
  public String toString() {
    return node.toString();
  }


  public HashedObjectId getNode() {
    return node;
  }


  public HashedObjectId[] getParents() {
    return parents;
  }


  public long getLimit() {
    return limit;
  }


  public boolean isUnlimited() {
    // Create ties limit -1 to the unlimited flag, so this matches the flag it was given.
    return limit == -1;
  }


  private final HashedObjectId node;
  private final HashedObjectId[] parents;



  private final long      limit;
}
