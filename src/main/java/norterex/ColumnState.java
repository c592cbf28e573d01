/*
 * Holds one column's visibility and two widths; ColumnStateModel reads and changes them through
 * the package-visible fields.
 */
package norterex;

public final class ColumnState {
	public boolean isVisible() {
		return this.visible;
	}

	public int getWidth( int deviceKind ) {
		Assertions.check( deviceKind == 1 || deviceKind == 2 );
		// Falls back to the other width when the requested one is unset: kind 1 with width 0 and
		// width2x 150 gives 75, and kind 2 with width 80 and width2x 0 gives 160.
		return deviceKind == 1 ? ( this.width > 0 || this.width2x <= 0 ? this.width : this.width2x / 2 ) : ( this.width2x > 0 || this.width <= 0 ? this.width2x : this.width * 2 );
	}

	public void setWidth( int width, int deviceKind ) {
		Assertions.check( width >= 0 );
		Assertions.check( deviceKind == 1 || deviceKind == 2 );
		if( deviceKind == 1 ) {
			this.width = width;
		} else {
			this.width2x = width;
		}

	}

	private ColumnState( boolean initialVisible, boolean visible, int width, int width2x ) {
		this.initialVisible = initialVisible;
		this.visible = visible;
		this.width = width;
		this.width2x = width2x;
	}

	/**
	 * The tag argument is ignored.
	 */
	ColumnState( boolean initialVisible, boolean visible, int width, int width2x, ConstructorTag tag ) {
		this( initialVisible, visible, width, width2x );
	}

	/**
	 * Visibility that is restored when no column is visible.
	 */
	final boolean initialVisible;
	boolean visible;
	int width;
	int width2x;
}
