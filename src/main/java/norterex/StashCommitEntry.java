/*
 * Event entry that hands its common fields to LinkedEvent and carries one StashCommitData, exposed
 * as the HasTargetRef target.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashCommitEntry extends LinkedEvent implements HasTargetRef {

	private final StashCommitData commit;

	public StashCommitEntry(@NotNull RepositoryId2 repository, long id, long localId, @NotNull TextSource2 served,
			@NotNull Date date, @NotNull String author, @NotNull VersionRef target, @NotNull String tag,
			@NotNull StashCommitData commit, @Nullable AbstractRevision parent) {

		super(repository, id, localId, served, date, author, target, tag, parent);

		this.commit = commit;
	}

	/**
	 * Returns the exact instance given to the constructor, typed as StashCommitData.
	 */
	@Override
	@NotNull
	public StashCommitData getTargetRef() {
		return commit;
	}

}
