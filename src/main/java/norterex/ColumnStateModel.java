/*
 * Tracks each table column's state in a LinkedHashMap whose iteration order is the column order.
 * applySettings reorders and overwrites states from a ColumnSettings, matching columns by title.
 * setVisibleColumns rebuilds the order with the chosen columns first. getColumnWidths produces the
 * width entries that ColumnSettings stores.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ColumnStateModel {
	public void addColumn( @NotNull TableModel column, boolean visible ) {
		// A new column is appended at the end; re-adding an existing key keeps its position and
		// replaces its state with zero widths.
		this.states.put( column, new ColumnState( visible, visible, 0, 0, ( ConstructorTag ) null ) );
	}

	public void addColumn( @NotNull TableModel column, boolean visible, int width ) {
		this.states.put( column, new ColumnState( visible, visible, width, 0, ( ConstructorTag ) null ) );
	}

	/**
	 * Example: columns A, B, C and settings names C, X, A give the order C, A, B. B's state is
	 * unchanged, X's state goes aside, and C and A take their visibility and widths from the
	 * settings.
	 */
	public void applySettings( @NotNull ColumnSettings settings ) {
		this.hiddenStates.clear();
		Map columnsById = new LinkedHashMap();
		Iterator columnIterator = this.states.keySet().iterator();

		while( columnIterator.hasNext() ) {
			TableModel column = ( TableModel ) columnIterator.next();
			columnsById.put( column.getColumnTitle(), column );
		}

		LinkedHashMap newStates = new LinkedHashMap();
		Iterator nameIterator = settings.getColumnNames().iterator();

		while( nameIterator.hasNext() ) {
			String id = ( String ) nameIterator.next();
			TableModel column = ( TableModel ) columnsById.remove( id );
			// settings of columns unknown to this model are kept separately
			boolean hidden = column == null;
			// States put aside count as initially visible.
			boolean initialVisible = hidden || ( ( ColumnState ) this.states.get( column ) ).initialVisible;
			boolean visible = settings.isColumnVisible( id );
			ColumnWidth columnWidth = settings.findColumnWidth( id );
			ColumnState newState = new ColumnState( initialVisible, visible, columnWidth != null ? columnWidth.getWidth() : 0, columnWidth != null ? columnWidth.getWidth2x() : 0, ( ConstructorTag ) null );
			if( hidden ) {
				this.hiddenStates.put( id, newState );
			} else {
				newStates.put( column, newState );
			}
		}

		// Columns not named in the settings keep their old state and follow the named ones, in
		// their earlier order.
		Iterator remainingIterator = columnsById.keySet().iterator();

		while( remainingIterator.hasNext() ) {
			String id = ( String ) remainingIterator.next();
			TableModel column = ( TableModel ) columnsById.get( id );
			newStates.put( column, this.states.get( column ) );
		}

		this.states.clear();
		this.states.putAll( newStates );
	}

	@NotNull
	public Collection getColumnKeys() {
		return Collections.unmodifiableCollection( this.states.keySet() );
	}

	@NotNull
	public List getVisibleColumns() {
		ArrayList result = new ArrayList();
		Iterator iterator = this.states.keySet().iterator();

		TableModel column;
		while( iterator.hasNext() ) {
			column = ( TableModel ) iterator.next();
			if( ( ( ColumnState ) this.states.get( column ) ).visible ) {
				result.add( column );
			}
		}

		// When no column is visible, each state is reset to its initial visibility as a side
		// effect, so this getter can change the model.
		if( result.isEmpty() ) {
			iterator = this.states.keySet().iterator();

			while( iterator.hasNext() ) {
				column = ( TableModel ) iterator.next();
				ColumnState state = ( ColumnState ) this.states.get( column );
				state.visible = state.initialVisible;
				if( state.visible ) {
					result.add( column );
				}
			}
		}

		return result;
	}

	public void setVisibleColumns( @NotNull List columns ) {
		LinkedHashMap newStates = new LinkedHashMap();
		Iterator iterator = columns.iterator();

		while( iterator.hasNext() ) {
			TableModel column = ( TableModel ) iterator.next();
			// Removing from the map moves the column to the front in list order; unknown columns
			// and repeats in the list are skipped because remove returns null.
			ColumnState state = ( ColumnState ) this.states.remove( column );
			if( state != null ) {
				state.visible = true;
				newStates.put( column, state );
			}
		}

		iterator = this.states.keySet().iterator();

		// Leftover columns are hidden and follow in their earlier order.
		while( iterator.hasNext() ) {
			TableModel column = ( TableModel ) iterator.next();
			ColumnState state = ( ColumnState ) this.states.get( column );
			state.visible = false;
			newStates.put( column, state );
		}

		this.states.clear();
		this.states.putAll( newStates );
	}

	public int getColumnCount() {
		return this.states.size();
	}

	public int getVisibleCount() {
		int count = 0;
		Iterator iterator = this.states.values().iterator();

		while( iterator.hasNext() ) {
			ColumnState state = ( ColumnState ) iterator.next();
			if( state.isVisible() ) {
				++count;
			}
		}

		return count;
	}

	public int getHiddenCount() {
		// Counts only columns in the model, not the states put aside for unknown titles.
		return this.states.size() - this.getVisibleCount();
	}

	@NotNull
	public ColumnState getState( @NotNull TableModel column ) {
		return ( ColumnState ) this.states.get( column );
	}

	@NotNull
	public List getColumnWidths() {
		ArrayList list = new ArrayList( this.states.size() );
		Iterator iterator = this.states.keySet().iterator();

		while( iterator.hasNext() ) {
			TableModel column = ( TableModel ) iterator.next();
			ColumnState state = ( ColumnState ) this.states.get( column );
			// Columns with no positive width are left out; ids are column titles, which
			// applySettings uses to match entries back to columns.
			if( state.width > 0 || state.width2x > 0 ) {
				list.add( new ColumnWidth( column.getColumnTitle(), state.width, state.width2x ) );
			}
		}

		return list;
	}

	private final Map states = new LinkedHashMap();
	private final Map hiddenStates = new LinkedHashMap();
}
