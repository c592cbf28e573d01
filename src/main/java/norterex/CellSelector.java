/*
 * Finds the highest-scoring cells of an alignment score matrix within optional row and column
 * bounds, and limits the traceback. Bounds are positions in the sequences, while the matrix has an
 * extra leading row and column, hence the +1 offsets. A null bound means the full range.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class CellSelector implements AlignmentResult {
   private final Integer minRow;
   private final Integer maxRow;
   private final Integer minColumn;
   private final Integer maxColumn;
   private final boolean onlyPositive;

   public CellSelector(Integer minRow, Integer maxRow, Integer minColumn, Integer maxColumn, boolean onlyPositive) {
      this.minRow = minRow;
      this.maxRow = maxRow;
      this.minColumn = minColumn;
      this.maxColumn = maxColumn;
      this.onlyPositive = onlyPositive;
   }

   @Override
   public List findBestCells(int[][] s) {
      // Example: minRow 2 starts the scan at matrix row 3; null starts it at row 1, skipping
      // border row 0.
      int startIndex1 = this.minRow == null ? 1 : 1 + this.minRow;
      Assert.check(1 <= startIndex1 && startIndex1 <= s.length);
      int endIndex1 = this.maxRow == null ? s.length - 1 : 1 + this.maxRow;
      Assert.check(0 <= endIndex1 && endIndex1 <= s.length);
      int startIndex2 = this.minColumn == null ? 1 : 1 + this.minColumn;
      Assert.check(1 <= startIndex2 && startIndex2 <= s[0].length);
      // Without maxColumn, the end column comes from the length of row endIndex1.
      int endIndex2 = this.maxColumn == null ? s[endIndex1].length - 1 : 1 + this.maxColumn;
      Assert.check(0 <= endIndex2 && endIndex2 <= s[0].length);
      List<Cell> cells = new ArrayList();
      int max = Integer.MIN_VALUE;

      // collect all cells holding the maximum score
      for(int i = startIndex1; i <= endIndex1; ++i) {
         for(int j = startIndex2; j <= endIndex2; ++j) {
            int sv = s[i][j];
            // Equal scores are kept, so all tied cells are collected in row-major order; a higher
            // score discards the earlier cells.
            if (sv >= max) {
               if (sv > max) {
                  cells.clear();
               }

               max = sv;
               cells.add(new Cell(i, j));
            }
         }
      }

      return cells;
   }

   @Override
   public byte traceBack(int rowIndex, int columnIndex, int t, byte b) {
      // Returning 0 stops the traceback. With onlyPositive and a minRow, that happens once
      // rowIndex is at most minRow; otherwise it happens when the cell score is 0.
      if (this.onlyPositive && this.minRow != null && rowIndex <= this.minRow) {
         return 0;
      } else {
         return t == 0 ? 0 : b;
      }
   }
}
