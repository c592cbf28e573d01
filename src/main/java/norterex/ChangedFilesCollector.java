/*
 * Collects the model paths of nodes stamped newer than the baseline that the previous call
 * returned, and optionally the paths of their entries. The baseline is kept between calls.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChangedFilesCollector {
   /**
    * This baseline starts at ZERO, so the first call compares every node against the lowest stamp.
    */
   private Level2 state;

   public ChangedFilesCollector() {
      this.state = Level2.ZERO;
   }

   public Set collectChangedFiles(TreeController session, boolean strict, final boolean includeEntries) {
      final HashSet paths = new HashSet();
      // The stamp returned by the traversal becomes the new baseline. A node is reported again
      // only after it is invalidated and stamped afresh.
      this.state = session.traverse(UnixPath.ROOT, (repository, entries, childStates, parentState) -> {
         paths.add(repository.getModelPath());
         if (includeEntries) {
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
               DatedProjectNode entry = (DatedProjectNode)iterator.next();
               paths.add(entry.getModelPath());
            }
         }

         // Returning true lets the traversal descend into this node's children.
         return true;
      }, this.state, strict, false);
      return paths;
   }
}
