/*
 * Immutable input to HistoryUpdater.updateForNewLog: a repository snapshot, a repository handle
 * and an optional LogMarker state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogUpdateRequest {
	private final GitRepoSnapshot repo;
	private final GitRepositoryHandle refs;
	private final LogMarker state;

	public LogUpdateRequest(
		@NotNull GitRepoSnapshot repo,
		@NotNull GitRepositoryHandle refs,
		@Nullable LogMarker state) {
		// Both required values are checked here and the fields are final, so the null checks in
		// the getters below cannot fire.
		if (repo == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (refs == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.repo = repo;
		this.refs = refs;
		this.state = state;
	}

	@NotNull
	public GitRepoSnapshot getRepo() {
		GitRepoSnapshot result = this.repo;
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}

	@NotNull
	public GitRepositoryHandle getRefs() {
		GitRepositoryHandle result = this.refs;
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}

	@Nullable
	public LogMarker getState() {
		// May be null, as the constructor allows.
		return this.state;
	}
}
