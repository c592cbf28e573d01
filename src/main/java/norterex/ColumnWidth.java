/*
 * Persistable width pair for one column id, written under the keys "id", "width" and "width2x".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ColumnWidth implements Persistable {
	public ColumnWidth() {
	}

	public ColumnWidth( @NotNull String id, int width, int width2x ) {
		this.id = id;
		this.width = width;
		this.width2x = width2x;
	}

	@Override
	public String toString() {
		// Gives for example "Name: 80/160".
		return this.id + ": " + this.width + "/" + this.width2x;
	}

	public String getId() {
		return this.id;
	}

	public int getWidth() {
		return this.width;
	}

	public int getWidth2x() {
		return this.width2x;
	}

	@Override
	public void writeTo( @NotNull ValueWriter writer ) {
		writer.putString( "id", this.id );
		writer.putInt( "width", this.width );
		writer.putInt( "width2x", this.width2x );
	}

	@Override
	public void readFrom( @NotNull ValueReader reader ) throws DataException {
		// Current values serve as defaults. A no-arg instance read without "id" therefore keeps a
		// null id, and the read fails with ReportedError.
		this.id = reader.getString( "id", this.id );
		this.width = reader.getInt( "width", this.width );
		this.width2x = reader.getInt( "width2x", this.width2x );
		if( this.id == null ) {
			throw new ReportedError( "missing id" );
		}
	}

	private String id;
	private int width;
	private int width2x;
}
