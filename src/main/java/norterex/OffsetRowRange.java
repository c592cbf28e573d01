/*
 * Passes a grid through with the same range and size, but getRow answers null for any row that is
 * not an AbstractNode, such as a revision header, so the graph layout only sees graph rows.
 */
package norterex;

class OffsetRowRange implements CellGrid {
  final CellGrid rowsDelegate;
  final BlameCellPainter outer;

  OffsetRowRange (BlameCellPainter outer,CellGrid rowsDelegate) {
    this.outer= outer;
    this.rowsDelegate= rowsDelegate;
  }

  public int getFirstRowIndex() {
    return rowsDelegate.getFirstRowIndex();
  }

  public int getLastRowIndex() {
    return rowsDelegate.getLastRowIndex();
  }

  public int getSize() {
    return rowsDelegate.getSize();
  }

  public AbstractNode getRow(int index) {
    KeyedNode seed= rowsDelegate.getRow(index);
    return (seed instanceof AbstractNode ? (AbstractNode)seed : null);
  }
}
