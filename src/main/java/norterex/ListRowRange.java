package norterex;

import java.util.List;

class ListRowRange implements CellGrid {
  private final int size;
  final List rows;
  final BlameCellPainter outer;

  ListRowRange (BlameCellPainter outer,List rows) {
    this.outer= outer;
    this.rows= rows;
    this.size= rows.size();
  }

  /**
   * The range starts at 0 and getLastRowIndex() is the last index, inclusive; e.g. 3 rows
   * give 0..2.
   */
  public int getFirstRowIndex() {
    return 0;
  }

  public int getLastRowIndex() {
    return size-1;
  }

  public AbstractNode getRow(int index) {
    return (AbstractNode)rows.get(index);
  }

  public int getSize() {
    return size;
  }
}
