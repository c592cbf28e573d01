/*
 * Chooses the traceback start cells in a score matrix and filters the direction of each traceback
 * step.
 */
package norterex;

import java.util.List;

public interface AlignmentResult {
   List findBestCells(int[][] scores);

   byte traceBack(int rowIndex, int columnIndex, int score, byte direction);
}
