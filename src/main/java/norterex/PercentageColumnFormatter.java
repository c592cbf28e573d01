/*
 * Table column titled "Renamed Path" whose label is the relative path of the entry's
 * getSelection() result plus its score, such as "src/A.java (87%)". Entries without one get a null
 * label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PercentageColumnFormatter extends LabelColumn<CommitContext> {
	public PercentageColumnFormatter() {
		super( "Renamed Path" );
		setTooltipSource( TextTruncator.END );
	}

	@Nullable
	protected String computeLabel( @NotNull CommitContext entry ) {
		RenameCopyEntry comparator = entry.getSelection();
		if ( comparator == null ) {
			return null;
		}
		String argumentPath = PathUtils2.toRelativeString( comparator.getPath() );
		return argumentPath + " (" + comparator.getScore() + "%)";
	}
}
