/*
 * Table column labelled "Modification" that shows and sorts each entry's change. FileState2
 * entries defer to StateColumn for both text and order. Every other entry is cast to
 * AbstractRepoNode and uses its DiffChangeType, labelled by statusText and ordered by ordinal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ModificationColumnFormatter extends TextColumn {
	@NotNull
	public static String statusText( DiffChangeType status ) {
		if ( status == DiffChangeType.NEW ) {
			return "Unmodified";
		} else if ( status == DiffChangeType.MODIFIED_IN_INDEX ) {
			return "Modified";
		} else if ( status == DiffChangeType.ADDED ) {
			return "Added";
		} else if ( status == DiffChangeType.DELETED ) {
			return "Deleted";
		} else if ( status == DiffChangeType.REMOVED ) {
			return "Renamed";
		} else if ( status == DiffChangeType.RENAMED ) {
			return "Renamed-modified";
		} else if ( status == DiffChangeType.COPIED ) {
			return "Copied";
		} else if ( status == DiffChangeType.MODIFIED ) {
			return "Mode-modified";
		} else {
			throw new RegistrationException( String.valueOf( status ) );
		}
	}

	public ModificationColumnFormatter() {
		super( "Modification" );
	}

	/**
	 * Mixed pairs put the FileState2 entry first by passing -1 or 1 to applyOrder, which then
	 * applies the ascending flag; same-kind pairs compare within their kind.
	 */
	public int compareEntries( @NotNull CommitContext entry1, @NotNull CommitContext entry2, boolean ascending ) {
		if ( entry1 instanceof FileState2 ) {
			FileState2 status1 = (FileState2)entry1;
			if ( entry2 instanceof FileState2 ) {
				return StateColumn.compare( status1, (FileState2)entry2, ascending );
			} else {
				return Comparisons.applyOrder( -1, ascending );
			}
		} else {
			if ( entry2 instanceof FileState2 ) {
				return Comparisons.applyOrder( 1, ascending );
			} else {
				// Non-FileState2 entries are assumed to be log entries (AbstractRepoNode); a null order is handled
				// by compareNullable.
				return Comparisons.applyOrder( Comparisons.compareNullable( ( (AbstractRepoNode)entry1 ).getFileStatus().getOrdinal(), ( (AbstractRepoNode)entry2 ).getFileStatus().getOrdinal() ), ascending );
			}
		}
	}

	public String textOf( @NotNull CommitContext entry ) {
		if ( entry instanceof FileState2 ) {
			return StateColumn.describe( (FileState2)entry );
		} else {
			return statusText( ( (AbstractRepoNode)entry ).getFileStatus() );
		}
	}

	@Override
	public String computeText( @NotNull Object entry ) {
		return textOf( (CommitContext)entry );
	}

	@Override
	public int compareWithOrder( @NotNull Object entry1, @NotNull Object entry2, boolean ascending ) {
		return compareEntries( (CommitContext)entry1, (CommitContext)entry2, ascending );
	}
}
