package norterex;

/**
 * The rows a row painter works on, with the number of graph columns and levels they span.
 */
public interface CellGrid {
    int getLastRowIndex();

    /**
     * The row at the index; its type depends on the view the grid belongs to.
     */
    KeyedNode getRow(int index);

    int getFirstRowIndex();

    int getSize();
}
