/*
 * Comparator that can also return the list of children of a node.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

public interface ChildLister extends Comparator {
  List getChildren(Object node);
}
