package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The last request to open a repository location in the log view: where, at which commit and with
 * which options.
 */
final class OpenRequest {

	@NotNull
	final RepositoryLocation location;
	@Nullable
	final TextSource2 commit;
	@NotNull
	final OpenOptions options;

	OpenRequest(@NotNull RepositoryLocation location, @Nullable TextSource2 commit, @NotNull OpenOptions options) {
		this.location = location;
		this.commit = commit;
		this.options = options;
	}
}
