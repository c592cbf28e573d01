/*
 * Table column showing, as a relative string, the parent directory of the file
 * FileNameColumn.resolveFile picks for each entry under the view options; a file with no parent
 * fails checkNotNull.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RelativeDirectoryColumnFormatter extends LabelColumn {
	private final FilesViewModel options;

	public RelativeDirectoryColumnFormatter( @NotNull FilesViewModel options ) {
		super( "Relative Directory" );
		this.options = options;
		setTooltipSource( TextTruncator.END );
	}

	protected String computeLabel( @NotNull Object entry ) {
		return Assertions.checkNotNull( FileNameColumn.resolveFile( (CommitContext) entry, options ).getParent() ).toRelativeString();
	}
}
