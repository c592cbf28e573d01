/*
 * Holds one table's column layout: ordered column names, the visible subset, sort orders and
 * per-column widths. It persists them through the Persistable writeTo/readFrom pair. Both name
 * collections are stored as single tab-joined strings, so names must not contain tabs. Sort orders
 * and widths are written as lists of their own persistable objects. Setters replace whole
 * collections, and readFrom drops width entries where both widths are zero or less.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColumnSettings implements Persistable {
	/**
	 * Binds type names to factories; the entries given without a class reuse the ColumnSettings
	 * and ColumnWidth constructors under extra names.
	 */
	public static void register( DefaultRegistry registry ) {
		registry.register( "QColumnSettings", ColumnSettings.class, ColumnSettings::new );

		registry.register( "LargeTreeUiSettings", ColumnSettings::new );

		registry.register( "TableUiSettings", ColumnSettings::new );

		registry.register( "TableColumnSortOrder", SortOrderSpec.class, SortOrderSpec::new );

		registry.register( "ColumnWidth", ColumnWidth.class, ColumnWidth::new );

		registry.register( "TableColumnWidth", ColumnWidth::new );
	}

	boolean isColumnVisible( @NotNull String columnName ) {
		return visibleColumnNames.contains( columnName );
	}

	/**
	 * Scans the widths in list order and returns the first whose id equals the name, so with
	 * duplicate ids the earliest wins; returns null when none matches or the list is empty.
	 */
	@Nullable
	public ColumnWidth findColumnWidth( @NotNull String columnName ) {
		Iterator iterator = columnWidths.iterator();

		ColumnWidth width;

		do {
			if( !iterator.hasNext() ) {
				return null;
			}

			width = ( ColumnWidth ) iterator.next();
		} while( !width.getId().equals( columnName ) );

		return width;
	}

	@NotNull
	Set getColumnNames() {
		return Collections.unmodifiableSet( columnNames );
	}

	@NotNull
	public List getSortOrders() {
		return Collections.unmodifiableList( sortOrders );
	}

	/**
	 * Visible names must be a subset of all names. A null sortOrders keeps the current sort
	 * orders, while widths are always replaced.
	 */
	public void setColumns( @NotNull List columnNames, @NotNull List visibleColumnNames, @Nullable List sortOrders, @NotNull List columnWidths ) {
		Assertions.check( columnNames.containsAll( visibleColumnNames ) );
		this.columnNames.clear();
		this.columnNames.addAll( columnNames );
		this.visibleColumnNames.clear();
		this.visibleColumnNames.addAll( visibleColumnNames );
		this.setColumnWidths( columnWidths );
		if( sortOrders != null ) {
			this.setSortOrders( sortOrders );
		}
	}

	public void setColumnWidths( @NotNull List columnWidths ) {
		this.columnWidths.clear();
		this.columnWidths.addAll( columnWidths );
	}

	public void setSortOrders( @NotNull List sortOrders ) {
		this.sortOrders.clear();
		this.sortOrders.addAll( sortOrders );
	}

	/**
	 * Puts a tab between names and none at the end, so ["A","B"] gives "A\tB" and an empty
	 * collection gives an empty string.
	 */
	@NotNull
	private static String joinNames( @NotNull Collection names ) {
		StringBuilder sb = new StringBuilder();
		Iterator iterator = names.iterator();

		while( iterator.hasNext() ) {
			String name = ( String ) iterator.next();
			Assertions.check( !name.contains( "\t" ) );
			sb.append( name );
			if( iterator.hasNext() ) {
				sb.append( "\t" );
			}
		}

		return sb.toString();
	}

	private static void readNames( @NotNull String s, @NotNull Collection target ) {
		target.clear();
		target.addAll( TextUtils.splitWithDelimiters( s, "\t", false ) );
	}

	@Override
	public void writeTo( @NotNull ValueWriter writer ) throws DataException {
		writer.putString( "columnNames", joinNames( this.columnNames ) );
		// The visible set is a HashSet with no stable order, so it is sorted first to make the
		// written string repeatable.
		writer.putString( "visibleColumnNames", joinNames( CollectionUtils.naturalSortedCopy( this.visibleColumnNames ) ) );
		writer.putList( "sortOrders", this.sortOrders );
		writer.putList( "columnWidths", this.columnWidths );
	}

	@Override
	public void readFrom( @NotNull ValueReader reader ) throws DataException {
		// The current names serve as the default, so a missing key re-reads the existing list.
		readNames( reader.getString( "columnNames", joinNames( this.columnNames ) ), this.columnNames );
		readNames( reader.getString( "visibleColumnNames", joinNames( this.visibleColumnNames ) ), this.visibleColumnNames );
		// When the visible names come back empty, the "visibleColumns" collection is read instead;
		// sort orders fall back to "sortOrder" the same way.
		if( this.visibleColumnNames.isEmpty() ) {
			reader.getCollection( "visibleColumns", this.visibleColumnNames );
		}

		reader.getList( "sortOrders", this.sortOrders );
		if( this.sortOrders.isEmpty() ) {
			reader.getList( "sortOrder", this.sortOrders );
		}

		reader.getList( "columnWidths", this.columnWidths );
		Iterator i = this.columnWidths.iterator();

		while( i.hasNext() ) {
			ColumnWidth width = ( ColumnWidth ) i.next();
			// Entries with no positive value in either width are removed, matching
			// ColumnStateModel.getColumnWidths, which only emits entries with a positive width.
			if( width.getWidth() <= 0 && width.getWidth2x() <= 0 ) {
				i.remove();
			}
		}
	}

	/**
	 * Insertion-ordered so the column order survives a write and read; the set also drops
	 * duplicate names.
	 */
	private final Set columnNames = new LinkedHashSet();
	private final Set visibleColumnNames = new HashSet();
	private final List sortOrders = new ArrayList();
	private final List columnWidths = new ArrayList();
}
