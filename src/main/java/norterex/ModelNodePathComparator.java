/*
 * Orders tree nodes by their paths using the parent-first order, so a parent sorts before its
 * descendants. A single shared instance is used.
 */
package norterex;

import java.util.Comparator;

public class ModelNodePathComparator implements Comparator {
   public static final ModelNodePathComparator INSTANCE = new ModelNodePathComparator();

   private ModelNodePathComparator() {
   }

   public int compareNodes(ModelNode2 first, ModelNode2 second) {
      return PathComparator.PARENT_FIRST.compareKeys(first.getPath(), second.getPath());
   }

   @Override
   public int compare(Object first, Object second) {
      // This is a raw Comparator, so any argument that is not a ModelNode2 throws
      // ClassCastException.
      return this.compareNodes((ModelNode2)first, (ModelNode2)second);
   }
}
