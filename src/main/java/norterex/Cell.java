/*
 * Row and column of one score-matrix cell, as returned by CellSelector.findBestCells.
 */
package norterex;

public class Cell {
   public final int row;
   public final int column;

   public Cell(int row, int column) {
      this.row = row;
      this.column = column;
   }
}
