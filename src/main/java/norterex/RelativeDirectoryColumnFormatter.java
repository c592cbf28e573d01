package norterex;

import org.jetbrains.annotations.NotNull;

final class RelativeDirectoryColumnFormatter extends LabelColumn<CommitContext> {
	private final FilesViewModel options;

	public RelativeDirectoryColumnFormatter( @NotNull FilesViewModel options ) {
		super( "Relative Directory" );
		this.options = options;
		setTooltipSource( TextTruncator.END );
	}

	protected String labelOf( @NotNull CommitContext entry ) {
		// Throws if the looked-up entry has no repository path, so every row must resolve to one.
		return Assertions.checkNotNull( EntryLookup.find( entry, options ).getRepoPath() ).toRelativeString();
	}
}
