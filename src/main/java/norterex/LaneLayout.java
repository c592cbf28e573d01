/*
 * The result of one layout pass: the number of numbered lanes, the branch-to-lane map, and the
 * rows whose labels matched.
 */
package norterex;

import java.util.List;
import java.util.Map;

class LaneLayout {
   final int laneCount;
   final Map laneMap;
   final List rows;

   public LaneLayout(int laneCount, Map laneMap, List rows) {
      this.laneCount = laneCount;
      this.laneMap = laneMap;
      this.rows = rows;
   }
}
