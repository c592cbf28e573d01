/*
 * Grid view of one paint pass: the first and last row indexes being painted and the list of all
 * rows.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class GraphRowContext implements CellGrid
{
    final int firstRow;
    final int lastRow;
    final List rows;
	final GraphPanel panel;

	/**
	 * Keeps the list it is given, so getRow and getSize reflect that list as it is when they are
	 * called.
	 */
	GraphRowContext( GraphPanel panel, int firstRow, int lastRow, List rows)
	{
		this.panel = panel;

        this.firstRow = firstRow;
        this.lastRow = lastRow;

        this.rows = rows;
	}

    @Override
    public int getFirstRowIndex()
    {
        return this.firstRow;
    }

    @Override
    public int getLastRowIndex()
    {
        return this.lastRow;
    }

    @Override
    public int getSize()
    {
        return this.rows.size();
    }

    @Override
	@Nullable
    public KeyedNode getRow(int index)
    {
        // An index outside the list makes List.get throw IndexOutOfBoundsException.
        return (KeyedNode)this.rows.get(index);
    }
}
