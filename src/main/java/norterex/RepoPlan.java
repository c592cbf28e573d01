/*
 * Per-repository plan holding the list passed in as refs, which PullCoordinator fills with remote
 * URLs, and an optional chosen remote. The one-argument constructor leaves the remote null, so it
 * reaches a request as a null remote, the same value used when fetching from all remotes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoPlan {
	final List refs;
	private final RemoteUrlEntry plan;

	public RepoPlan(@NotNull List refs) {
		if (refs == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.refs = refs;
			this.plan = null;
		}
	}

	public RepoPlan(@Nullable RemoteUrlEntry plan, @NotNull List refs) {
		if (refs == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else {
			this.plan = plan;
			this.refs = refs;
		}
	}

	@Nullable
	public RemoteUrlEntry getPlan() {
		return this.plan;
	}
}
