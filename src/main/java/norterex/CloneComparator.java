/*
 * Orders clone tasks by directory through Comparisons.compareNullable; SvnCloneManager uses it to
 * sort active clones for its status text.
 */
package norterex;

import java.util.Comparator;

class CloneComparator implements Comparator {
   final SvnCloneManager cloneManager;

   CloneComparator(SvnCloneManager cloneManager) {
      super();
      this.cloneManager = cloneManager;
   }

   public int compareClones(CloneTask2 a, CloneTask2 b) {
      return Comparisons.compareNullable(a.getDirectory(), b.getDirectory());
   }

   @Override
   public int compare(Object a, Object b) {
      return this.compareClones((CloneTask2)a, (CloneTask2)b);
   }
}
