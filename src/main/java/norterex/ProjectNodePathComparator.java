package norterex;

import java.util.Comparator;

/**
 * Orders the file entries of a node by path, parents first; a shared singleton with no state.
 */
public class ProjectNodePathComparator implements Comparator {
   public static final ProjectNodePathComparator INSTANCE = new ProjectNodePathComparator();

   private ProjectNodePathComparator() {
   }

   public int compareEntries(DatedProjectNode first, DatedProjectNode second) {
      return PathComparator.PARENT_FIRST.compareKeys(first.getModelPath(), second.getModelPath());
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareEntries((DatedProjectNode)first, (DatedProjectNode)second);
   }
}
