package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file as the file list of a commit shows it: the entry of a diff between a commit and its
 * parents, with the range the diff was computed for.
 */
public final class ListedFileEntry extends AbstractRepoNode implements RangeDiffEntry {
	private final TextSource2 firstRef;
	private final List<TextSource2> sources;
	private final TextSource2 secondRef;
	private final RevisionRange range;

	public ListedFileEntry(@NotNull RepositoryRoot source, @NotNull UnixPath path, @NotNull EntryKind kind,
			TextSource2 firstRef, @NotNull List<TextSource2> sources, @NotNull DiffChangeType status,
			TextSource2 secondRef, @NotNull RevisionRange range, @Nullable RenameCopyEntry rce) {
		super(source, path, kind, status, rce);
		this.firstRef = firstRef;
		this.sources = sources;
		this.secondRef = secondRef;
		this.range = range;
	}

	@Override
	@NotNull
	public List<TextSource2> getSources() {
		return sources;
	}

	@Override
	@NotNull
	public RevisionRange getRange() {
		return range;
	}

	@Override
	public TextSource2 getFirstRef() {
		return firstRef;
	}

	@Override
	public TextSource2 getSecondRef() {
		return secondRef;
	}
}
