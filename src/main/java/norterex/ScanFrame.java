/*
 * One directory level on the scan stack: its path, collector node, depth level, and the names
 * already seen in it, used to drop duplicates.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

final class ScanFrame {
   public final UnixPath path;
   public final MatchCollector node;
   public final DepthLevel status;
   public final Set seenNames = new HashSet();

   public ScanFrame(UnixPath p_path, MatchCollector p_node, DepthLevel p_status) {
      this.path = p_path;
      this.node = p_node;
      this.status = p_status;
   }
}
